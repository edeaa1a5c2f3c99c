/*
 * Posts a word translation and, when the request's sound value is non-empty after the post,
 * downloads it through the network manager and attaches the result before sending the request as
 * the response.
 */
package ru.dortaria.engster.remote.runnables;

import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONException;

import ru.dortaria.engster.database.CDSoundEntity;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.remote.RemoteManager;
import ru.dortaria.engster.remote.Requester;
import ru.dortaria.engster.remote.models.TranslateWord;
import ru.dortaria.engster.remote.runnables.base.BaseLoader;

public class TranslateWordRunnable extends BaseLoader {
    private final TranslateWord request;

    public TranslateWordRunnable(TranslateWord translate) {
        super();
        this.request = translate;
    }

    @Override
    public void run() {
        try {

            Requester.executePostRequest(request);

            // TextUtils.isEmpty is true for both null and empty strings, so neither triggers a
            // download.
            if(!TextUtils.isEmpty(request.getSound())) {
                CDSoundEntity soundEntity = AppManager.defaultManager().networkManager.downloadSound(request.getSound());
                request.setSoundEntity(soundEntity);
            }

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
