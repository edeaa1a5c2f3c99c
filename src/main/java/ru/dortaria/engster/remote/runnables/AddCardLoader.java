/*
 * Posts a card-translation add, then fetches all cards, merges them into the sync manager and
 * refills the training cache before sending the add request as the response.
 */
package ru.dortaria.engster.remote.runnables;

import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.Requester;
import ru.dortaria.engster.remote.models.AddCardTranslation;
import ru.dortaria.engster.remote.models.GetCards;
import ru.dortaria.engster.remote.runnables.base.BaseLoader;
import ru.dortaria.engster.utils.TrainingManager;

public class AddCardLoader extends BaseLoader {

    private final AddCardTranslation request;

    public AddCardLoader(AddCardTranslation addCards) {
        this.request = addCards;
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
            onError(request);
        }

    }
}
