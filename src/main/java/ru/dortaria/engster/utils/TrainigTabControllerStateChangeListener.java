package ru.dortaria.engster.utils;

/**
 * Receives the state codes of the training tab sent through Globals.
 */
public interface TrainigTabControllerStateChangeListener {

    void stateChanged(int state);

}
