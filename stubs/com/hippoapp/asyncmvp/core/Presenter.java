package com.hippoapp.asyncmvp.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AsyncMvp library's presenter (no registry serves the library), written from the
 * app's callers. It is the app's message bus: view messages reach every subscribed
 * {@link Handler.Callback} on the looper of the thread that subscribed it; model messages reach
 * every model layer on a thread of its own, off the main thread.
 */
public final class Presenter {

    public interface ModelLayerInterface extends Handler.Callback {
        Object getStatus();

        void init(Context context);
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ModelLayer {
        int nameInt();
    }

    private static volatile Presenter inst;

    private final List<Handler> modelHandlers = new ArrayList<Handler>();
    private final Map<Handler.Callback, Handler> viewHandlers = new LinkedHashMap<Handler.Callback, Handler>();

    private Presenter(List<ModelLayerInterface> layers) {
        for (ModelLayerInterface layer : layers) {
            HandlerThread thread = new HandlerThread("ModelLayer-" + layer.getClass().getSimpleName());
            thread.start();
            modelHandlers.add(new Handler(thread.getLooper(), layer));
        }
    }

    static void init(List<ModelLayerInterface> layers) {
        inst = new Presenter(layers);
    }

    public static Presenter getInst() {
        return inst;
    }

    public void sendModelMessage(int what, Object obj) {
        for (Handler handler : modelHandlers) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    public void sendViewMessage(int what) {
        sendViewMessage(what, null);
    }

    public void sendViewMessage(int what, Object obj) {
        List<Handler> handlers;
        synchronized (viewHandlers) {
            handlers = new ArrayList<Handler>(viewHandlers.values());
        }
        for (Handler handler : handlers) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    public void subscribe(final Handler.Callback callback) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Handler handler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // a message already queued for a callback that has unsubscribed since is dropped
                synchronized (viewHandlers) {
                    if (!viewHandlers.containsKey(callback)) {
                        return true;
                    }
                }
                return callback.handleMessage(msg);
            }
        });
        synchronized (viewHandlers) {
            viewHandlers.put(callback, handler);
        }
    }

    public void unsubscribe(Handler.Callback callback) {
        synchronized (viewHandlers) {
            viewHandlers.remove(callback);
        }
    }
}
