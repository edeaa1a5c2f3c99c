package ru.dortaria.engster.network;

import android.util.SparseArray;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Iterator;

import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.network.models.CardList;

/**
 * Loads the user's cards and merges them into the local ones by remote id.
 */
public class GetCardsRequest extends GsonRequest<CardList> {

    /**
     * @param listener      to handle successful response from server
     * @param errorListener to handle error response from server
     */
    public GetCardsRequest(Response.Listener<CardList> listener, Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_GET_CARDS, CardList.class, true, listener, errorListener);
    }

    @Override
    protected void onPostParse(CardList response) {
        ArrayList<CDCardEntity> cards = response.getCards();
        Iterator<CDCardEntity> cardsIterator = cards.iterator();
        SparseArray<CDCardEntity> cardSparseArray = new SparseArray<>();
        while (cardsIterator.hasNext()) {
            CDCardEntity card = cardsIterator.next();
            // Cards are keyed by remote_id. When ids repeat, the later card replaces the earlier
            // one.
            cardSparseArray.put(card.remote_id, card);
        }
        // The merge runs during parsing, before the listener receives the response.
        AppManager.defaultManager().syncManager.mergeCards(cardSparseArray);
    }
}
