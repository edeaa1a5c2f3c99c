/*
 * Posts a general-lexis request and sends it on as the response once the post returns.
 */
package ru.dortaria.engster.remote.runnables;

import java.io.IOException;

import org.json.JSONException;

import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.Requester;
import ru.dortaria.engster.remote.models.GeneralLexisRequest;
import ru.dortaria.engster.remote.runnables.base.BaseLoader;

public class GenLexisLoader extends BaseLoader {
    private final GeneralLexisRequest request;

    public GenLexisLoader(GeneralLexisRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            Requester.executePostRequest(request);
            RemoteManager.sendResponse(request);
        } catch (IOException e) {
            e.printStackTrace();
            onError(request);
        } catch (JSONException e) {
            e.printStackTrace();
            onError(request);
        }
    }
}
