/*
 * Posts a card-list request and sends it as the response; unlike the add and activation loaders,
 * it neither merges cards nor refills the training cache.
 */
package ru.dortaria.engster.remote.runnables;

import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.Requester;
import ru.dortaria.engster.remote.models.GetCards;
import ru.dortaria.engster.remote.runnables.base.BaseLoader;

public class UserCardsLoader extends BaseLoader {
    private final GetCards request;

    public UserCardsLoader(GetCards request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            Requester.executePostRequest(request);
            RemoteManager.sendResponse(request);
        } catch (Exception e){
            onError(request);
            e.printStackTrace();
        }
    }
}
