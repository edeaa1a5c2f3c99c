/*
 * Redirects each incoming broadcast to PushNotificationIntentService while holding a wake lock,
 * then sets the result code to RESULT_OK.
 */
package ru.dortaria.engster.pushnotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

// Эта штука нужна чтобы запускать PushNotificationIntentService, система требует чтобы для WakefulService был WakefulBroadcastReceiver.
public class PushBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The received intent itself is re-targeted at the service in this package, so its extras
        // reach onHandleIntent.
        ComponentName cName = new ComponentName(context.getPackageName(), PushNotificationIntentService.class.getName());
        intent.setComponent(cName);
        startWakefulService(context, intent);
        setResultCode(Activity.RESULT_OK);
    }
}
