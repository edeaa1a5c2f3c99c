/*
 * Asks the server by POST to translate a word into Russian, then completes the parsed
 * TranslateWord with what the reply may lack. getParams sends the word, the source language and a
 * direction built from it. onPostParse stores the report flag and the original word on the model,
 * and fills in the direction when the server returned none.
 */
package ru.dortaria.engster.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Locale;
import java.util.Map;

import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.network.models.TranslateWord;

public class TranslateWordRequest extends GsonRequest<TranslateWord> {

    private String word;
    private String translateDirection;
    private boolean reportBadTranslation;

    public TranslateWordRequest(String word, String translateDirection, boolean reportBadTranslation, Response.Listener<TranslateWord> listener, Response.ErrorListener errorListener) {
        super(Method.POST, NetworkManager.URL_TRANSLATE, TranslateWord.class, true, listener, errorListener);
        this.word = word;
        this.translateDirection = translateDirection;
        this.reportBadTranslation = reportBadTranslation;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("text", word);
        params.put("lang", translateDirection.toLowerCase(Locale.getDefault()));
        params.put("direction", translateDirection.toLowerCase(Locale.getDefault()) + "2ru");
        return params;
    }

    @Override
    protected void onPostParse(TranslateWord translateWord) {
        super.onPostParse(translateWord);
        translateWord.setReportBadTranslations(reportBadTranslation);
        String direction = translateWord.getDirection();
        // An empty or missing direction is replaced by translateDirection as passed, followed by
        // "2ru".
        if (TextUtils.isEmpty(direction)) {
            translateWord.setDirection(translateDirection + "2ru");
        }
        translateWord.setOriginWord(word);
    }
}
