package ru.dortaria.engster.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import ru.dortaria.engster.AppTestCase;
import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.WelcomeActivity;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.database.CDCardEntity;
import ru.dortaria.engster.database.CoreDataManager;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.NetworkManager;
import ru.dortaria.engster.utils.UserController;

/** The root screen as the user reaches it, and the notifications that the host shows and taps. */
public abstract class JobsTestCase extends AppTestCase {

    protected RootActivity root;

    /** Starts the app (skipping the first run's tour) and waits until its user exists. */
    protected RootActivity rootScreen() throws Exception {
        Activity first = start();
        if (first instanceof WelcomeActivity) {
            ((ViewPager) first.findViewById(R.id.wclContentVP)).setCurrentItem(6);
            settle(100);
            first.findViewById(R.id.discard_button).performClick();
            first = follow(first);
        }
        waitFor(() -> UserController.hasUser() && server.find(UserController.getInstance().getUser().anonymousId) != null);
        return root = (RootActivity) first;
    }

    /** A card that the user adds elsewhere (e.g. with the browser plugin): the server alone has it. */
    protected void addCardElsewhere(String word, String translation) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(NetworkManager.BASE_URL + "cards/add?lang=en&word=" + word
                + "&translation=" + URLEncoder.encode(translation, "UTF-8") + "&msisdn="
                + UserController.getInstance().getUser().anonymousId).openConnection();
        post.setRequestMethod("POST");
        assertEquals(200, post.getResponseCode());
    }

    /** The cards in the app's database. */
    public static List<CDCardEntity> db() {
        CoreDataManager.QueryContext context = new CoreDataManager.QueryContext();
        AppManager.defaultManager().cdManager.query(context);
        return context.allCards;
    }

    protected static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    protected static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Taps the notification: sends its content intent and sets up the activity that starts. */
    protected <T extends Activity> T tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // the host keeps one queue of started activities, whichever context started them
        return follow(root);
    }
}
