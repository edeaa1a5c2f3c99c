package ru.dortaria.engster.remote.runnables.base;

import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.models.base.BaseRequest;
import ru.dortaria.engster.remote.models.base.BaseRequestCollection;

/**
 * Base of the remote loaders, which run on the layer's thread. A failed request is reported under
 * its error code.
 */
public abstract class BaseLoader implements Runnable {

    protected void onError(BaseRequest request) {
        RemoteManager.sendError(request);
    }

    protected void onError(BaseRequestCollection request) {
        RemoteManager.sendError(request);
    }
}
