package ru.dortaria.engster.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes training tab state changes from its child controllers to the registered listeners.
 */
public class Globals {

    private static final List<TrainigTabControllerStateChangeListener> listeners = new ArrayList<>();

    public static void addTrainingTabStateChangeListener(TrainigTabControllerStateChangeListener listener) {
        listeners.add(listener);
    }

    public static void removeTrainingTabStateChangeListener(TrainigTabControllerStateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Iterates over a copy, so a listener may unregister while it is being called.
     */
    public static void trainigTabStateChanged(int state) {
        for (TrainigTabControllerStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.stateChanged(state);
        }
    }
}
