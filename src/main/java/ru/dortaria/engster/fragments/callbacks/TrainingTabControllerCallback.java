/*
 * Exposes a single integer state value through getState to whoever holds the callback.
 */
package ru.dortaria.engster.fragments.callbacks;

public interface TrainingTabControllerCallback {

    int getState();
}
