/*
 * Static entry points that pass a request object through the Presenter singleton. send hands it to
 * the model side under its request code, and sendResponse and sendError hand the same object to
 * the view side under its response or error code. subscribe and unsubscribe register view
 * callbacks. The BaseRequest and BaseRequestCollection overloads behave the same way.
 */
package ru.dortaria.engster.remote;

import android.os.Handler;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.dortaria.engster.remote.models.base.BaseRequest;
import ru.dortaria.engster.remote.models.base.BaseRequestCollection;

public class RemoteManager {

    public static void send(BaseRequest request) {
        Presenter.getInst().sendModelMessage(request.getRequestCode(), request);
    }

    public static void send(BaseRequestCollection request) {
        Presenter.getInst().sendModelMessage(request.getRequestCode(), request);
    }

    /**
     * The same request object that went out is sent back, so it carries its own result to the
     * view.
     */
    public static void sendResponse(BaseRequest request) {
        Presenter.getInst().sendViewMessage(request.getResponseCode(), request);
    }

    public static void sendResponse(BaseRequestCollection request) {
        Presenter.getInst().sendViewMessage(request.getResponseCode(), request);
    }

    public static void sendError(BaseRequest request) {
        Presenter.getInst().sendViewMessage(request.getErrorCode(), request);
    }

    public static void sendError(BaseRequestCollection request) {
        Presenter.getInst().sendViewMessage(request.getErrorCode(), request);
    }

    public static void subscribe(Handler.Callback callback) {
        Presenter.getInst().subscribe(callback);
    }

    public static void unsubscribe(Handler.Callback callback) {
        Presenter.getInst().unsubscribe(callback);
    }

}
