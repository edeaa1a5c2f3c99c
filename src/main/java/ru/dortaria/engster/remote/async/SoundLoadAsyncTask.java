/*
 * Downloads a card's sound on a background thread. Back on the main thread, it tells the delegate
 * whether the download worked, and on success it also broadcasts the loaded sound to notification
 * listeners.
 */
package ru.dortaria.engster.remote.async;

import android.os.AsyncTask;

import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CDSoundEntity;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.NSNotificationCenter;
import ru.dortaria.engster.logic.NetworkManager;

public class SoundLoadAsyncTask extends AsyncTask<Void, Float, CDSoundEntity> {

    private CDCardEntity card;
    private NetworkManager.CDSoundDownloaderInterface delegate;

    public SoundLoadAsyncTask(CDCardEntity card, NetworkManager.CDSoundDownloaderInterface delegate) {
        this.card = card;
        this.delegate = delegate;
    }

    @Override
    protected CDSoundEntity doInBackground(Void... params) {
        // Only the card's sound field is used, and a null result is what tells onPostExecute that
        // the download failed.
        CDSoundEntity cdSound = AppManager.defaultManager().networkManager.downloadSound(card.sound);
        return cdSound;
    }

    @Override
    protected void onPostExecute(CDSoundEntity cdSound) {
        super.onPostExecute(cdSound);
        // AsyncTask calls this on the main thread, so the delegate callbacks can touch the UI.
        if (cdSound != null) {
            delegate.cdSoundDownloadedSuccess(card, cdSound);
            // Posted after the delegate callback, and observers find the entity under the
            // "cdSound" key.
            NSNotificationCenter.defaultCenter().postNotification("cdSoundLoaded", null, NSNotificationCenter.defaultCenter().quickDic("cdSound", cdSound));
        } else {
            delegate.cdSoundDownloadingFailed();
        }
    }
}
