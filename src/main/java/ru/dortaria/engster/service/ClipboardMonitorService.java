/*
 * Feeds one notification from two paths. Clipboard changes reported by the monitor built in
 * onCreate are cleaned, translated through a network request and handed to showTranslation. A
 * start intent with the word_translated action hands its parceled translation straight there.
 * showTranslation rebuilds notification 1 each time, so a newer word replaces the older one; the
 * monitor lives from onCreate to onDestroy.
 */
package ru.dortaria.engster.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.Response;

import java.util.ArrayList;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.WordAddToCardActivity;
import ru.dortaria.engster.clipboard.ClipboardMonitor;
import ru.dortaria.engster.clipboard.ClipboardMonitorPostHoneycomb;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.models.Translation;
import ru.dortaria.engster.network.TranslateWordRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.TranslateWord;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.Utils;

/**
 * The clipboard widget: a copied word is translated into the last used language and its
 * translations are shown in notification 1, which opens WordAddToCardActivity to add the word to
 * the cards. Started with the word_translated action and a "translation" extra, it shows that
 * translation the same way. Nothing is shown while the Settings switch "widget_enabled" is off.
 */
public class ClipboardMonitorService extends Service {

    public static final int NOTIFICATION_ID = 1;

    private ClipboardMonitor monitor;

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener only forwards the copied text; the checks for the setting and for empty
        // text happen in translate.
        monitor = new ClipboardMonitorPostHoneycomb(this, new ClipboardMonitor.ClipboardChangedListener() {
            @Override
            public void clipboardContentChanged(String text) {
                translate(text);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The action name is built from the package name; any other action, or the null intent
        // sent when the system restarts a sticky service, does nothing here before START_STICKY is
        // returned.
        if (intent != null && (getPackageName() + ".action.dortaria.word_translated").equals(intent.getAction())) {
            Translation translation = intent.getParcelableExtra("translation");
            showTranslation(translation);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        monitor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void translate(String text) {
        // The text is cleaned before the checks, so nothing is sent when cleaning leaves it empty.
        String word = Utils.trimBadSymbols(text);
        if (!isWidgetEnabled() || TextUtils.isEmpty(word)) return;
        // Asks for a translation into the last used language and passes no error listener, so a
        // failed lookup shows nothing.
        VolleyNetworkManager.getInstance().addRequest(new TranslateWordRequest(word,
                LangManager.getInstance().getLastUsedLang().getCode(), false, translateWordListener, null));
    }

    private Response.Listener<TranslateWord> translateWordListener = new Response.Listener<TranslateWord>() {
        @Override
        public void onResponse(TranslateWord response) {
            // Direction comes as "<from>2<to>"
            String[] directions = response.getDirection().split("2");
            // A reply with no translations produces no notification.
            if (response.getTranslations() != null && response.getTranslations().size() > 0) {
                showTranslation(new Translation(directions[0], directions[1], response.getOriginWord(),
                        response.getTranslations(), response.getSound(), response.getImage()));
            }
        }
    };

    private void showTranslation(Translation translation) {
        if (!isWidgetEnabled() || translation == null) return;

        Intent intent = new Intent(this, WordAddToCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("translation", translation);
        // A single result goes in as the string translate_result; two or more go in as the list
        // translate_results.
        if (translation.getTranslations().size() == 1) {
            intent.putExtra("translate_result", translation.getTranslations().get(0));
        } else {
            intent.putStringArrayListExtra("translate_results", new ArrayList<>(translation.getTranslations()));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and puts the newest
        // extras into it, in step with the single notification id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // E.g. ["cat", "kitten"] shows as "cat, kitten"; BigTextStyle shows a long list in full
        // when the notification is expanded.
        String translations = TextUtils.join(", ", translation.getTranslations());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(translation.getSource());
        builder.setContentText(translations);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(translations));
        builder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private boolean isWidgetEnabled() {
        // Counts as on when the setting has never been stored.
        return Settings.getInstance().getBoolean("widget_enabled", true);
    }
}
