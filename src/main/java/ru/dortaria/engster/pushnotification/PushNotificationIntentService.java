/*
 * Handles push messages delivered through PushBroadcastReceiver. For a regular GCM message it
 * reads the word fields from the intent extras and picks a localized phrase from the word's script
 * and language code. It then posts one notification that opens RootActivity with those fields as
 * extras. While the service is alive, it also listens for broadcasts on INTENT_FILTER and forwards
 * their extras to RootActivity in a new task.
 */
package ru.dortaria.engster.pushnotification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.Map;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.utils.Log;
import ru.dortaria.engster.utils.Utils;

public class PushNotificationIntentService extends IntentService {

    /**
     * Serves as both the notification id and the PendingIntent request code, so each new push
     * replaces the previous notification instead of stacking.
     */
    public static final int NOTIFICATION_ID = 2;
    public static final String SERVICE_NAME = "GcmIntentService";
    public static final String NOTIFICATION_TAG = "ru.dortaria.engster.notification.dailyquestion";
    public static final String INTENT_FILTER = "ru.dortaria.engster.android.pushclicked";


    public PushNotificationIntentService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // A missing type returns here. Any other non-message type falls through both branches, and
        // nothing is shown.
        if (messageType == null || messageType.length() == 0) {
            return;

        } else if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {

            // rq is marked as push-origin with NO_ERROR, then filled from the message extras.
            NetworkManager.ResponseQuestion rq = new NetworkManager.ResponseQuestion();
            rq.push = true;
            rq.error = NetworkManager.NO_ERROR;
            String language = intent.getExtras().getString("language");
            rq.lang = language;
            String translation = intent.getExtras().getString("translation");
            rq.translation = translation;
            // wordId arrives as a string extra and is parsed to int. A missing or non-numeric
            // value throws NumberFormatException, and no notification is posted.
            rq.wordId = Integer.parseInt(intent.getExtras().getString("wordId"));
            rq.source = intent.getExtras().getString("word");
            rq.sound = intent.getExtras().getString("sound");
            rq.image = intent.getExtras().getString("image");
            // The result of Utils.rus on the source word chooses the from-Russian format and
            // phrases; otherwise the to-Russian ones are used.
            boolean rus = Utils.rus(rq.source);

            // Language codes map to phrase resources, one map per direction. Both the keys and the
            // lookup are upper-cased, so "en" and "EN" match alike.
            Map<String, Integer> en2rus = new HashMap<>(10);
            Map<String, Integer> rus2en = new HashMap<>(10);

            en2rus.put("EN".toUpperCase(), R.string.pushNotificationEn2Rus);
            en2rus.put("ES".toUpperCase(), R.string.pushNotificationEs2Rus);
            en2rus.put("IT".toUpperCase(), R.string.pushNotificationIt2Rus);
            en2rus.put("FR".toUpperCase(), R.string.pushNotificationFr2Rus);
            en2rus.put("DE".toUpperCase(), R.string.pushNotificationDe2Rus);

            rus2en.put("EN".toUpperCase(), R.string.pushNotificationRus2En);
            rus2en.put("ES".toUpperCase(), R.string.pushNotificationRus2Es);
            rus2en.put("IT".toUpperCase(), R.string.pushNotificationRus2It);
            rus2en.put("FR".toUpperCase(), R.string.pushNotificationRus2Fr);
            rus2en.put("DE".toUpperCase(), R.string.pushNotificationRus2De);

            String format = getResources().getString(rus ? R.string.pushNotificationFormatFromRus : R.string.pushNotificationFormatToRus);
            // Only EN, ES, IT, FR and DE have entries. For any other code, get returns null, and
            // unboxing it for getString throws before the notification is built.
            String lang = getResources().getString(rus ? rus2en.get(rq.lang.toUpperCase()) : en2rus.get(rq.lang.toUpperCase()));
            String rus1 = rq.source;
            String rus2 = null;
            String source = null;
            String sound = null;
            String image = null;
            String title = getResources().getString(R.string.app_name);
            // format receives lang first and the source word second. The remaining four arguments
            // are always null.
            String subtitle = String.format(format, lang, rus1, rus2, source, sound, image);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent uiIntent = new Intent( this, RootActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses an existing RootActivity in its task and clears the
            // activities above it, handing the extras to that instance rather than stacking a new
            // copy.
            uiIntent.setFlags(uiIntent.getFlags() | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            uiIntent.putExtra("word",rq.source);
            uiIntent.putExtra("wordId",rq.wordId);
            uiIntent.putExtra("lang", rq.lang);
            uiIntent.putExtra("translation", rq.translation);
            // sound and image are added only when non-empty, so the activity sees them missing
            // rather than empty.
            if(rq.sound!=null && rq.sound.length()!=0)uiIntent.putExtra("sound",rq.sound);
            if(rq.image!=null && rq.image.length()!=0)uiIntent.putExtra("image",rq.image);

            // FLAG_UPDATE_CURRENT with the fixed request code overwrites the extras of any
            // existing pending intent, so a tap always delivers the latest word.
            PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, uiIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder ncBuilder =  new NotificationCompat.Builder( this);
            ncBuilder.setContentIntent(contentIntent);
            ncBuilder.setSmallIcon(R.drawable.notification_icon);
            ncBuilder.setContentTitle(title);
            // BigTextStyle shows the full subtitle when the notification is expanded.
            // setContentText supplies the collapsed line.
            ncBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(subtitle));
            ncBuilder.setContentText(subtitle);
            Notification notification = ncBuilder.build();
            mNotificationManager.notify(NOTIFICATION_ID, notification);

        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and removed in onDestroy, so the receiver is live only while the
        // IntentService runs, which lasts until its queued intents are handled.
        registerReceiver(receiver, new IntentFilter(INTENT_FILTER));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * The field initializer runs before onCreate, so receiver is already set when it is
     * registered.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                    received(context, intent);
        }
    };

    /**
     * Starts RootActivity with a copy of the broadcast's extras. When there are none, it starts
     * without extras.
     */
    public void received(Context context, Intent intent){
        Log.d("push", "intent received");
        Intent i = new Intent(this, RootActivity.class);
        // Starting an activity from a service needs a new task
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.getExtras() != null) {
            i.putExtras(intent.getExtras());
        }
        this.startActivity(i);
    }
}
