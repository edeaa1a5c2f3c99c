/*
 * Takes request messages from the Presenter's model layer and runs the matching loader on a
 * background thread named "Api". init has to run before handleMessage, because it creates the
 * Handler that every message is posted to. handleMessage reads the message code, casts the
 * attached object to the model type that loader expects, and posts a new loader runnable. Codes
 * not listed in the switch are silently ignored.
 */
package ru.dortaria.engster.remote;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.dortaria.engster.remote.models.AddCardTranslation;
import ru.dortaria.engster.remote.models.AddCards;
import ru.dortaria.engster.remote.models.GeneralLexisRequest;
import ru.dortaria.engster.remote.models.GetCards;
import ru.dortaria.engster.remote.models.GetUserLangsRequest;
import ru.dortaria.engster.remote.models.LangActivateRequest;
import ru.dortaria.engster.remote.models.TranslateWord;
import ru.dortaria.engster.remote.runnables.AddCardLoader;
import ru.dortaria.engster.remote.runnables.GenLexisLoader;
import ru.dortaria.engster.remote.runnables.LangActivateLoader;
import ru.dortaria.engster.remote.runnables.SetCardsLoader;
import ru.dortaria.engster.remote.runnables.TranslateWordRunnable;
import ru.dortaria.engster.remote.runnables.UserCardsLoader;
import ru.dortaria.engster.remote.runnables.UserLangsLoader;

@Presenter.ModelLayer(nameInt = 1)
public class RemoteLayer implements Presenter.ModelLayerInterface {

    private Handler handlerApi;


    @Override
    public Object getStatus() {
        return null;
    }

    @Override
    public void init(Context context) {
        // The API thread runs one step below the main thread's priority, but never below 1. For
        // example, a main priority of 5 gives 4, while a main priority of 1 stays 1.
        int priority = Looper.getMainLooper().getThread().getPriority();
        if (priority - 1 >= 1) {
            priority -= 1;
        }
        handlerApi = createAndStart("Api", priority);
    }

    /**
     * The thread is started before getLooper is called, so the Handler is bound to a looper that
     * is already prepared. Everything posted to it then runs in order on that single thread.
     */
    private static Handler createAndStart(String name, int priority) {
        HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.setPriority(priority);
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    @Override
    public boolean handleMessage(Message msg) {

        // The code picks the loader and the payload is cast without a check. An object of the
        // wrong model type for its code throws ClassCastException on the caller's thread, before
        // anything is posted.
        int code = msg.what;
        Object request = msg.obj;

        // Dispatch each request code to its loader on the API thread
        switch (code) {
            case 270:
                handlerApi.post(new TranslateWordRunnable((TranslateWord) request));
                break;
            case 285:
                handlerApi.post(new AddCardLoader((AddCardTranslation) request));
                break;
            case 315:
                handlerApi.post(new GenLexisLoader((GeneralLexisRequest) request));
                break;
            case 210:
                handlerApi.post(new UserCardsLoader((GetCards) request));
                break;
            // Codes 225, 240 and 300 all go to SetCardsLoader with an AddCards payload, so they
            // differ only in the code carried with the request.
            case 225:
                handlerApi.post(new SetCardsLoader((AddCards) request));
                break;
            case 240:
                handlerApi.post(new SetCardsLoader((AddCards) request));
                break;
            case 160:
                handlerApi.post(new LangActivateLoader((LangActivateRequest) request));
                break;
            case 300:
                handlerApi.post(new SetCardsLoader((AddCards) request));
                break;
            case 180:
                handlerApi.post(new UserLangsLoader((GetUserLangsRequest) request));
                break;
        }

        // Returns false for every code, including the ones that were dispatched.
        return false;
    }

}
