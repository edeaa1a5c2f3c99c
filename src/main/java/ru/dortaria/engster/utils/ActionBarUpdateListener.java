package ru.dortaria.engster.utils;

/**
 * Host of the screens that show or hide the back arrow of the action bar.
 */
public interface ActionBarUpdateListener {

    void onUpdateActionBarBackButton(boolean display);

}
