package com.hippoapp.asyncmvp.core;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AsyncMvp library's application class (no registry serves the library), written
 * from the app's callers: on create it hands the model layers of {@link #getInterfaces()} to the
 * {@link Presenter}, the app's message bus.
 */
public abstract class AsyncApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Presenter.init(getInterfaces());
    }

    protected List<Presenter.ModelLayerInterface> getInterfaces() {
        return new ArrayList<Presenter.ModelLayerInterface>();
    }
}
