package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.dortaria.engster.AppTestCase;
import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.activities.DuelUserRatingsActivity;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.fragments.DuelStartFragment;
import ru.dortaria.engster.utils.UserController;
import server.DuelServer;

/** Duel-area helpers: the root screen after the tour, a tab, the socket connect, the main clock moving with real time. */
public abstract class DuelTestCase extends AppTestCase {

    protected RootActivity root;

    /**
     * Duel timings short enough for a ten-round duel in seconds, with the "opponent found" screen
     * and the pause after a round long enough to be seen on a loaded machine.
     */
    protected void fast() {
        server.duel.searchMs = 300;
        server.duel.vsMs = 1500;
        server.duel.roundMs = 6000;
        server.duel.pauseMs = 1000;
        server.duel.botMs = 200;
    }

    /** Starts the app, skips the tour and returns the root screen once the user exists. */
    protected RootActivity root() throws Exception {
        Activity welcome = start();
        ((ViewPager) welcome.findViewById(R.id.wclContentVP)).setCurrentItem(6);
        settle(100);
        welcome.findViewById(R.id.discard_button).performClick();
        RootActivity root = follow(welcome);
        waitFor(() -> UserController.hasUser());
        return root;
    }

    protected void tab(RootActivity root, BaseTabController.TabFragment tab) throws Exception {
        // without drawing, a smooth pager scroll never ends here
        ((ViewPager) root.findViewById(R.id.fragments_view_pager)).setCurrentItem(tab.ordinal(), false);
        settle(100);
    }

    /** From the app's start: the Duel tab's play button, the connect dialog, the duel screen. */
    protected ActivityController<DuelActivity> play() throws Exception {
        root = root();
        tab(root, BaseTabController.TabFragment.DUEL);
        root.findViewById(R.id.play_button).performClick();
        return connect(root);
    }

    /** After a tap that connects the duel socket: the "please wait" dialog, then the activity it starts. */
    protected <T extends Activity> ActivityController<T> connect(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(from.getString(R.string.please_wait), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /** From the app's start: the Duel tab's ratings, then the profile of the first player in them. */
    protected DuelUserRatingsActivity ratingsProfile() throws Exception {
        root = root();
        tab(root, BaseTabController.TabFragment.DUEL);
        root.findViewById(R.id.ratings_layout).performClick();
        DuelUserRatingsActivity ratings = follow(root);
        RecyclerView list = (RecyclerView) ratings.findViewById(R.id.users_list_view);
        until(() -> list.getAdapter().getItemCount() == 2);
        RatingsTest.row(list, 0).performClick();
        settle(50);
        return ratings;
    }

    /** After a tap that logs in: the "please wait" dialog shows, then goes. */
    protected void waitGoes(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(from.getString(R.string.please_wait), shadowOf((ProgressDialog) wait).getMessage());
        until(() -> !wait.isShowing());
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected DuelServer.Duel lastDuel() {
        List<DuelServer.Duel> duels = server.duel.duels();
        return duels.get(duels.size() - 1);
    }

    /** Turns the main looper with its clock moving at real time (delays and animations run) until the condition holds, for up to 30 s. */
    protected void until(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("condition not met in 30 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void run(long millis) throws Exception {
        long end = System.nanoTime() + millis * 1_000_000L;
        until(() -> System.nanoTime() > end);
    }

    private static final int[] ANSWERS = {R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4};

    /** The bottom card of the duel's user selection screen. */
    protected static Fragment child(AppCompatActivity duel) {
        return shown(duel).getChildFragmentManager().findFragmentById(R.id.bottom_fragment_container);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static List<String> buttons(Activity duel) {
        List<String> out = new ArrayList<>();
        for (int id : ANSWERS) out.add(text(duel, id));
        return out;
    }

    /** The answer button with that text (right) or another one (not right). */
    protected static Button answer(Activity duel, String text, boolean right) {
        for (int id : ANSWERS) {
            if (text(duel, id).equals(text) == right) return (Button) duel.findViewById(id);
        }
        throw new AssertionError(text);
    }

    /** Answers the rounds from this one to the last at once, as they come. */
    protected void playRounds(AppCompatActivity duel, int from) throws Exception {
        for (int round = from; round <= DuelServer.ROUNDS; round++) {
            final String r = String.valueOf(round);
            until(() -> shown(duel) instanceof DuelStartFragment && text(duel, R.id.question_number_text_view).equals(r));
            duel.findViewById(ANSWERS[round % 4]).performClick();
        }
    }
}
