/*
 * Removes a card through the shared sync manager on an AsyncTask background thread. The task
 * reports no progress and returns no value.
 */
package ru.dortaria.engster.remote.async;

import android.os.AsyncTask;

import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.logic.AppManager;

public class RemoveCard extends AsyncTask<Void, Void, Void> {

    private final CDCardEntity card;

    public RemoveCard(CDCardEntity card) {
        this.card = card;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs off the main thread, and nothing is delivered back to the caller when it finishes.
        AppManager.defaultManager().syncManager.rmCard(card);
        return null;
    }
}
