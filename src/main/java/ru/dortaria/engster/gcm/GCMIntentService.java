/*
 * Turns incoming GCM messages into system notifications. onHandleIntent runs on the IntentService
 * worker thread and ignores send-error and deleted events. For data messages it passes the extras
 * to showPushNotification, which picks a builder by the push-type extra: duel invitation, duel
 * screen, translation task, or PushUtils for any other value. Each notification opens RootActivity
 * in a cleared task with extras describing the push. Each kind has its own fixed notification id,
 * so a newer push replaces the older one of the same kind.
 */
package ru.dortaria.engster.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;
import java.util.Map;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.WebSocketManager;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.utils.DuelProfilePair;
import ru.dortaria.engster.utils.PushUtils;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;

public class GCMIntentService extends IntentService {

    /**
     * Fixed ids at the top of the int range, one per kind: translation tasks, duel invitations and
     * duel screens. Reusing an id makes notify replace the earlier notification of that kind.
     */
    public static final int NOTIFICATION_ID = Integer.MAX_VALUE;
    public static final int NOTIFICATION_DUEL_ID = Integer.MAX_VALUE - 2;
    public static final int NOTIFICATION_DUEL_SCREEN_ID = Integer.MAX_VALUE - 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public static final String TAG = "GCM Demo";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // A message with no extras is skipped. Only MESSAGE_TYPE_MESSAGE leads to a notification;
        // the send-error and deleted branches do nothing.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                showPushNotification(intent);
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMReceiver.completeWakefulIntent(intent);
    }

    private void showPushNotification(Intent intent) {
        Bundle data = intent.getExtras();
        final String pushType = data.getString("push-type");

        if("duelinvite".equals(pushType)){

            // An invitation is shown only while no WebSocket connection is open; otherwise the
            // push is dropped.
            if(!WebSocketManager.getInstance().isConnected()) {
                duelInvintation(data);
            }
        }else if ("duelscreen".equals(pushType)) {
            duelScreen(data);
        }else if ("task".equals(pushType)){

            // Within "task", only the "translation" type is handled, and only while the Settings
            // tab's training_push switch is on. Other types are dropped.
            String type = data.getString("type");

            if("translation".equals(type) && Settings.getInstance().getBoolean("training_push", true)){
                translateTask(data);
            }

        } else {
            // Any other push-type, including a missing one, is left to PushUtils.
            PushUtils.parsePushMessage(this, data);
        }

    }

    private void translateTask(Bundle data) {
        AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_training_push_recieved);
        String language = data.getString("language");
        String translation = data.getString("translation");
        // wordId arrives as a string. A missing or non-numeric value makes parseInt throw
        // NumberFormatException, and no notification is built.
        int wordId = Integer.parseInt(data.getString("wordId"));
        String word = data.getString("word");
        String sound = data.getString("sound");
        String image = data.getString("image");

        // A Cyrillic word means the task goes from Russian, which selects both the FromRus message
        // format and the Rus2X title map.
        boolean isRus = Utils.hasCyrillic(word);
        int messageFormat = isRus? R.string.pushNotificationFormatFromRus : R.string.pushNotificationFormatToRus;

        Map<String, Integer> resources = new HashMap<>(10);
        Map<String, Integer> resourcesRus = new HashMap<>(10);
        resources.put("EN".toUpperCase(), R.string.pushNotificationEn2Rus);
        resources.put("ES".toUpperCase(), R.string.pushNotificationEs2Rus);
        resources.put("IT".toUpperCase(), R.string.pushNotificationIt2Rus);
        resources.put("FR".toUpperCase(), R.string.pushNotificationFr2Rus);
        resources.put("DE".toUpperCase(), R.string.pushNotificationDe2Rus);

        resourcesRus.put("EN".toUpperCase(), R.string.pushNotificationRus2En);
        resourcesRus.put("ES".toUpperCase(), R.string.pushNotificationRus2Es);
        resourcesRus.put("IT".toUpperCase(), R.string.pushNotificationRus2It);
        resourcesRus.put("FR".toUpperCase(), R.string.pushNotificationRus2Fr);
        resourcesRus.put("DE".toUpperCase(), R.string.pushNotificationRus2De);

        // The language is upper-cased before lookup, so en and EN both match. Example: a Cyrillic
        // word with language es picks resourcesRus, key ES, and so pushNotificationRus2Es. A
        // language outside the five keys returns null, and unboxing that into an int throws
        // NullPointerException.
        int formatTextResId = (isRus ? resourcesRus : resources).get(language.toUpperCase());
        String titleToCurrentLangFromRus = getResources().getString(formatTextResId);

        String appTitle = getResources().getString(R.string.app_name);
        // The message format takes the direction title first and the word second.
        String pushNotificationMessage = String.format(getString(messageFormat), titleToCurrentLangFromRus, word);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, RootActivity.class);
        // NEW_TASK lets a service start the activity, and CLEAR_TASK alongside it replaces any
        // existing task, so RootActivity starts fresh with these extras.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("push-type", "task");
        notificationIntent.putExtra("type", "translation");
        notificationIntent.putExtra("word", word);
        // Unlike the incoming wordId string, the id is passed on as an int under word_id.
        notificationIntent.putExtra("word_id", wordId);
        notificationIntent.putExtra("language", language);
        notificationIntent.putExtra("translation", translation);
        notificationIntent.putExtra("image", image);
        notificationIntent.putExtra("sound", sound);

        if(!TextUtils.isEmpty(sound)){
            notificationIntent.putExtra("sound", sound);
        }

        if(!TextUtils.isEmpty(image)){
            notificationIntent.putExtra("image", image);
        }

        // Each push kind uses its notification id as request code, so its PendingIntent keeps its
        // own extras; FLAG_UPDATE_CURRENT replaces only those of the same kind.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder ncBuilder = new NotificationCompat.Builder(this);
        ncBuilder.setContentIntent(pendingIntent);
        ncBuilder.setSmallIcon(R.drawable.notification_icon);
        ncBuilder.setContentTitle(appTitle);
        ncBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotificationMessage));
        ncBuilder.setAutoCancel(true);
        ncBuilder.setContentText(pushNotificationMessage);

        // No defaults are set, so unlike the duel notifications this one adds no default sound,
        // vibration or lights.
        Notification notification = ncBuilder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void duelScreen(Bundle data) {
        String message = data.getString("push-message");

        Intent intent = new Intent(this, RootActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The DUEL tab is passed by its ordinal, so the value depends on the enum's declaration
        // order.
        intent.putExtra("extra_root_tab", BaseTabController.TabFragment.DUEL.ordinal());
        intent.putExtra("push-type", "duelscreen");

        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_DUEL_SCREEN_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        // DEFAULT_ALL adds the system's default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        notificationManager.notify(NOTIFICATION_DUEL_SCREEN_ID, notification);
    }

    private void duelInvintation(Bundle data) {
        String duelId = data.getString("duelId");
        String message = data.getString("push-message");
        String duelUsersJson = data.getString("users");

        DuelProfile myDuelProfile = UserController.getInstance().getProfile();
        DuelProfile currentDuelProfile = null;
        boolean validDuelProfile = false;
        // Without a users field, or when it parses to null or an empty list, validDuelProfile
        // stays false and the invitation is dropped below.
        if(duelUsersJson != null) {
            DuelProfilePair duelProfilePair = VolleyNetworkManager.getInstance().getGson().fromJson(duelUsersJson, DuelProfilePair.class);

            if(duelProfilePair != null && duelProfilePair.getProfiles().size() > 0) {
                // The invitation counts only if the current user's id matches the first or second
                // listed profile.
                validDuelProfile = duelProfilePair.getProfiles().get(0).getUserId().equals(myDuelProfile.getUserId());
                if(!validDuelProfile){
                    validDuelProfile = duelProfilePair.getProfiles().get(1).getUserId().equals(myDuelProfile.getUserId());
                }
                // The opponent is the first profile whose id differs from the current user's.
                // Example: with profiles A and B and current user B, the second check passes and A
                // becomes the opponent. If every id equals the current user's, the opponent stays
                // null.
                for (DuelProfile duelProfile : duelProfilePair.getProfiles()) {
                    if(!duelProfile.getUserId().equals(myDuelProfile.getUserId())){
                        currentDuelProfile = duelProfile;
                        break;
                    }
                }
            }
        }

        if(!validDuelProfile){
            return;
        }

        Bundle extras = new Bundle();
        extras.putString("push-type", "duelinvite");
        extras.putString("push_duel_id", duelId);
        extras.putParcelable("push_duel_profile", currentDuelProfile);
        // The invite carries the time at which this notification was built.
        extras.putLong("push_duel_invite_timestamp", System.currentTimeMillis());

        Intent intent = new Intent(this, RootActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(extras);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_DUEL_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        notificationManager.notify(NOTIFICATION_DUEL_ID, notification);
    }



}
