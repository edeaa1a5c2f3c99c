/*
 * Posts a language activation, then fetches all cards, merges them, refills the training cache and
 * only then sends the activation request as the response.
 */
package ru.dortaria.engster.remote.runnables;

import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.Requester;
import ru.dortaria.engster.remote.models.GetCards;
import ru.dortaria.engster.remote.models.LangActivateRequest;
import ru.dortaria.engster.remote.runnables.base.BaseLoader;
import ru.dortaria.engster.utils.TrainingManager;

public class LangActivateLoader extends BaseLoader {
    private LangActivateRequest request;

    public LangActivateLoader(LangActivateRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            Requester.executePostRequest(request);
            GetCards getCards = new GetCards();
            Requester.executePostRequest(getCards);
            AppManager.defaultManager().syncManager.mergeCards(getCards.getCards());
            TrainingManager.getInstance().fillCardCache();
            RemoteManager.sendResponse(request);
        } catch (Exception e) {
            e.printStackTrace();
            onError(request);
        }
    }
}
