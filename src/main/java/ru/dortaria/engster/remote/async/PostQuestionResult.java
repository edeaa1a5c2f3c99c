/*
 * Sends a question's result to the server on an AsyncTask background thread, using the shared
 * network manager, and uses the integer that call returns as the task result.
 */
package ru.dortaria.engster.remote.async;

import android.os.AsyncTask;

import ru.dortaria.engster.database.CDQuestion;
import ru.dortaria.engster.logic.AppManager;

public class PostQuestionResult extends AsyncTask<Void, Float, Integer> {

    private final CDQuestion question;

    public PostQuestionResult(CDQuestion question) {
        this.question = question;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // The network call blocks, so it runs in doInBackground and not on the main thread.
        int error = AppManager.defaultManager().networkManager.postQuestionResult(question);
        return error;
    }
}
