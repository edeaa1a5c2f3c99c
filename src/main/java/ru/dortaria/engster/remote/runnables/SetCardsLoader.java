/*
 * Posts each card of an AddCards batch in turn, then fetches all cards, merges them and refills
 * the training cache before sending the batch as the response.
 */
package ru.dortaria.engster.remote.runnables;

import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.Requester;
import ru.dortaria.engster.remote.StatusFailException;
import ru.dortaria.engster.remote.models.AddCard;
import ru.dortaria.engster.remote.models.AddCards;
import ru.dortaria.engster.remote.models.GetCards;
import ru.dortaria.engster.remote.runnables.base.BaseLoader;
import ru.dortaria.engster.utils.FileUtils;
import ru.dortaria.engster.utils.TrainingManager;

public class SetCardsLoader extends BaseLoader {

    private final AddCards request;

    public SetCardsLoader(AddCards addCards) {
        this.request = addCards;
    }

    @Override
    public void run() {
        // Declared outside the try so the catch can report how far the batch got.
        int addedCount = 0;
        try {
            FileUtils.write("Before add cards to server");
            int size = request.getCount();
            for (int i = 0; i < size; i++) {
                AddCard addCard = request.getItem(i);
                Requester.executePostRequest(addCard);
                addedCount++;
            }
            GetCards getCards = new GetCards();
            Requester.executePostRequest(getCards);
            AppManager.defaultManager().syncManager.mergeCards(getCards.getCards());
            TrainingManager.getInstance().fillCardCache();
            FileUtils.write("Cards added to server");
            RemoteManager.sendResponse(request);
        } catch (Exception e) {
            // Only a StatusFailException puts a server Error on the batch; other exceptions leave
            // it unchanged.
            if(e instanceof StatusFailException){
                request.setError(((StatusFailException) e).getError());
            }
            // With five cards and the third post throwing, this records two; a failure in the
            // refresh after all posts records the full size.
            request.setAddedCardsCount(addedCount);
            e.printStackTrace();
            FileUtils.write("Error add cards to server: " + e.getMessage());
            onError(request);
        }

    }
}
