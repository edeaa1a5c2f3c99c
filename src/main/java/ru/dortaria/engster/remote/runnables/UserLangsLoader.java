/*
 * Runs a user-languages request through the GET path of Requester and sends it as the response;
 * any exception prints a trace and reports onError on the request.
 */
package ru.dortaria.engster.remote.runnables;

import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.Requester;
import ru.dortaria.engster.remote.models.GetUserLangsRequest;
import ru.dortaria.engster.remote.runnables.base.BaseLoader;

public class UserLangsLoader extends BaseLoader {
    private GetUserLangsRequest request;

    public UserLangsLoader(GetUserLangsRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            Requester.executeGetRequest(request);
            RemoteManager.sendResponse(request);
        } catch (Exception e) {
            e.printStackTrace();
            onError(request);
        }
    }
}
