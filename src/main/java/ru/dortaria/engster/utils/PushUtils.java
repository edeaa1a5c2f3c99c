package ru.dortaria.engster.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.RootActivity;

public class PushUtils {

    public static final int NOTIFICATION_INFO_ID = Integer.MAX_VALUE - 3;

    /**
     * Shows a push that has no handler of its own ("info" and unknown types) as a notification.
     * Tapping it opens RootActivity as an "info" push, which shows the text in a dialog when
     * "dialog-required" is "true".
     */
    public static void parsePushMessage(Context context, Bundle data) {
        String title = data.getString("push-title");
        String message = data.getString("push-message");

        Intent intent = new Intent(context, RootActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("push-type", "info");
        intent.putExtra("push-title", title);
        intent.putExtra("push-message", message);
        intent.putExtra("dialog-required", Boolean.parseBoolean(data.getString("dialog-required")));

        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_INFO_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_INFO_ID, builder.build());
    }

    /**
     * Nothing in the app or in the server replies says that a newer version exists, so no update
     * dialog is ever needed.
     */
    public static void showUpdateDialogIfNeeded(Activity activity) {
    }
}
