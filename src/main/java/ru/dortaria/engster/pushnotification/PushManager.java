/*
 * Single shared holder for the Google Cloud Messaging registration id. The instance is built
 * eagerly when the class loads and takes the messaging client plus the id cached in Settings under
 * googlePushID. registerId asks GCM for a token and caches it only when it is non-empty.
 * registerAsync runs that work in an AsyncTask and reports the outcome through the runnables it is
 * given.
 */
package ru.dortaria.engster.pushnotification;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.utils.Settings;

public class PushManager {

    private GoogleCloudMessaging gcm;
    private String  googleId;

    private final static PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * App.instance must already be set when the class first loads, because the constructor reads
     * its context.
     */
    protected PushManager() {
        gcm = GoogleCloudMessaging.getInstance(App.instance.getApplicationContext());
        googleId = Settings.getInstance().getString("googlePushID");
    }

    public void init() {
    }

    /**
     * Any exception from the registration call is caught and yields "", which registerId counts as
     * failure.
     */
    public String getToken(){
        String s = "";
        try{
            s = gcm.register(AppManager.Push.getGoogleProjectNumber());
        }catch(Exception e){}
        return s;
    }

    /**
     * Stores the outcome in googleId even on failure. After a failed call it holds "", while
     * Settings keeps the last good token.
     */
    public boolean registerId(){
        googleId = getToken();
        if(!TextUtils.isEmpty(googleId)){
            Settings.getInstance().put("googlePushID", googleId);
            return true;
        }else{
            return false;
        }
    }

    public void registerAsync(final Runnable onSuccess, final Runnable onFail){
        AsyncTask<Void, Float, Boolean> asyncTask = new AsyncTask<Void, Float, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return registerId();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Either runnable may be null. They run from onPostExecute, on the UI thread.
                if(result){
                    if(onSuccess!=null)onSuccess.run();
                }else{
                    if(!result && onFail!=null){
                        onFail.run();
                    }
                }
            }
        };
        asyncTask.execute();
    }
}
