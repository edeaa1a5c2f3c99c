/*
 * Sends GCM pushes through the host's broadcast path and checks the notifications and the screens
 * that a tap on them opens. push builds a RECEIVE intent from key/value pairs, checks that
 * GCMReceiver receives it, and runs the GCMIntentService it starts. tap checks a notification's
 * text and sends its content intent through JobsTestCase. Task pushes use NOTIFICATION_ID, duel
 * invites NOTIFICATION_DUEL_ID, duel-screen pushes NOTIFICATION_DUEL_SCREEN_ID and info pushes
 * PushUtils.NOTIFICATION_INFO_ID, which is why a duel-screen push leaves the task notification as
 * it was.
 */
package ru.dortaria.engster.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController.TabFragment;
import ru.dortaria.engster.gcm.GCMIntentService;
import ru.dortaria.engster.gcm.GCMReceiver;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.utils.PushUtils;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.UserController;
import server.ApiServer;

/** GCM pushes, delivered as Android delivers them, and what a tap on their notification opens. */
public class PushJobsTest extends JobsTestCase {

    @Test
    public void trainingTaskPushOpensTheTrainingTabWithTheWordAsQuestion() throws Exception {
        rootScreen();
        addCardElsewhere("house", "дом");
        // Arguments come in key, value pairs, and every value, wordId "6" included, is put as a
        // string extra.
        push("push-type", "task", "type", "translation", "language", "en", "word", "cat", "translation", "кот",
                "wordId", "6", "sound", "http://www.api-host.example/media/snd/en/6.mp3", "image", "");
        // a duel push that arrives meanwhile leaves the task's notification as it was
        push("push-type", "duelscreen", "push-message", "Сыграйте дуэль!");
        // The task notification's text is built from the word and the language.
        RootActivity opened = tap(notification(GCMIntentService.NOTIFICATION_ID), "Переведите «cat» с английского");

        // The opened root's view pager must be on the training tab.
        assertEquals(TabFragment.TRAINING.ordinal(), tab(opened));
        waitFor(() -> texts(opened).contains("cat"));
    }

    @Test
    public void theTasksSwitchOnTheSettingsTabTurnsTrainingTaskNotificationsOffAndOn() throws Exception {
        rootScreen();
        // The tasks switch lives on the Settings tab, which is opened by a tap on its title.
        tabTitle(root, TabFragment.SETTINGS.ordinal()).performClick();
        View tasksSwitch = root.findViewById(R.id.csPushParamsLLH).findViewById(R.id.lslContentMaskIV);
        String[] task = {"push-type", "task", "type", "translation", "language", "en", "word", "dog",
                "translation", "собака", "wordId", "1", "sound", "", "image", ""};

        // The first press turns task notifications off, so the push posts nothing; the second
        // press turns them back on.
        tasksSwitch.performClick();
        push(task);
        assertNull(notification(GCMIntentService.NOTIFICATION_ID));

        tasksSwitch.performClick();
        push(task);
        assertEquals("Переведите «dog» с английского", text(notification(GCMIntentService.NOTIFICATION_ID)));
    }

    @Test
    public void duelInvitePushOpensTheInviteOnceAndAcceptStartsTheDuel() throws Exception {
        rootScreen();
        ApiServer.User me = server.find(UserController.getInstance().getUser().anonymousId);
        // The user at key 1 is the opponent named in the invite.
        ApiServer.User opponent = server.users.get(1);
        // the profile that the duel socket's auth leaves
        UserController.getInstance().setProfile(new DuelProfile(String.valueOf(me.id), "", me.username, 1000, "Novice", true));
        Settings.getInstance().put("lastDuelTimestamp", 0L);
        // A users JSON keyed by user id; the dialog shows the opponent's name and rating_int 1150
        // from it.
        String users = "{\"" + me.id + "\":{\"username\":\"" + me.username + "\",\"userpic\":\"\",\"rating_int\":1000,"
                + "\"rating_str\":\"Novice\",\"is_available\":true},\"" + opponent.id + "\":{\"username\":\""
                + opponent.username + "\",\"userpic\":\"\",\"rating_int\":1150,\"rating_str\":\"Amateur\",\"is_available\":true}}";

        push("push-type", "duelinvite", "duelId", "12", "push-message", "Sparring ждёт дуэли", "users", users);
        tap(notification(GCMIntentService.NOTIFICATION_DUEL_ID), "Sparring ждёт дуэли");
        assertTrue(dialogTexts().contains(opponent.username + " вызывает вас на дуэль!"));
        assertTrue(dialogTexts().contains("1150"));
        // The negative button declines the invite and closes the dialog.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the same invite again opens nothing
        tap(notification(GCMIntentService.NOTIFICATION_DUEL_ID), "Sparring ждёт дуэли");
        // A second tap on the handled invite 12 opens no new dialog, so the latest dialog stays
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        settle(5);
        // The new duelId 13 opens a dialog again, unlike the repeat of 12.
        push("push-type", "duelinvite", "duelId", "13", "push-message", "Sparring ждёт дуэли", "users", users);
        tap(notification(GCMIntentService.NOTIFICATION_DUEL_ID), "Sparring ждёт дуэли");
        button(DialogInterface.BUTTON_POSITIVE);
        // Accepting starts DuelActivity, and the start is looked for on the application's queue.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent duel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DuelActivity.class.getName(), duel.getComponent().getClassName());
        // The push's duel id reaches the duel screen as extra_duel_id.
        assertEquals("13", duel.getStringExtra("extra_duel_id"));
    }

    /**
     * A fixed 360x640 dp screen and native graphics give the tab strip a real layout for the
     * in-view check.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void duelScreenPushOpensTheDuelTabWithItsTitleSelectedInView() throws Exception {
        rootScreen();
        push("push-type", "duelscreen", "push-message", "Сыграйте дуэль!");
        RootActivity opened = tap(notification(GCMIntentService.NOTIFICATION_DUEL_SCREEN_ID), "Сыграйте дуэль!");
        assertEquals(TabFragment.DUEL.ordinal(), tab(opened));
        TextView duel = tabTitle(opened, TabFragment.DUEL.ordinal());
        assertEquals("Дуэль", duel.getText().toString());
        assertTrue(duel.isSelected());
        assertTrue(wholeInView(duel));
    }

    @Test
    public void infoPushOpensTheRootScreenWithItsDialog() throws Exception {
        rootScreen();
        // With dialog-required set, the opened root screen shows the title and message in a
        // dialog.
        push("push-type", "info", "push-title", "Новости", "push-message", "Новые видеоуроки", "dialog-required", "true");
        tap(notification(PushUtils.NOTIFICATION_INFO_ID), "Новые видеоуроки");
        assertTrue(dialogTexts().contains("Новости"));
        assertTrue(dialogTexts().contains("Новые видеоуроки"));
    }

    /**
     * Delivers a GCM message as Android does: the broadcast reaches GCMReceiver through the
     * manifest, and the service that it starts handles the intent.
     */
    private void push(String... data) {
        Application app = RuntimeEnvironment.getApplication();
        // Adds the app's package as the category, which the manifest filter of a GCM receiver
        // matches on.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Even indexes are keys and odd indexes are values; an odd number of arguments throws at
        // data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        assertEquals(GCMReceiver.class, shadowOf(app).getReceiversForIntent(message).get(0).getClass());
        // Clears earlier starts so that the next started service is the one this broadcast caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(message);
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Creates the service and runs its intent handling on the test thread, so the notification
        // exists when push returns.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }

    /**
     * Fails if the notification is missing or its text differs, before tapping it.
     */
    private <T extends Activity> T tap(android.app.Notification notification, String text) throws Exception {
        assertNotNull(notification);
        assertEquals(text, text(notification));
        return tap(notification);
    }

    private static int tab(RootActivity root) {
        // The current view pager page is the tab's ordinal.
        return ((ViewPager) root.findViewById(R.id.fragments_view_pager)).getCurrentItem();
    }

    private void button(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The settle lets the button's effects run before the caller checks them.
        settle(100);
    }
}
