/*
 * Walks a whole random duel in DuelActivity against the test server's bot. It covers the search
 * screen and the opponent card, rounds answered right and wrong with their colours, the scores and
 * the moving bar, the results with ratings read from the server, and the subscription gate on both
 * follow-up buttons. Each step waits with until for the server-paced change, then compares the
 * screen with the server's duel record or calls.
 */
package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.fragments.DuelResultsFragment;
import ru.dortaria.engster.fragments.DuelStartFragment;
import ru.dortaria.engster.fragments.OpponentSearchFragment;
import ru.dortaria.engster.fragments.OpponentSearchUserFragment;
import ru.dortaria.engster.utils.UserController;
import server.ApiServer;
import server.DuelServer;

public class DuelTest extends DuelTestCase {

    /** A random duel from the Duel tab, its ten rounds, the results, and the gate after it. */
    @Test
    public void randomDuelRoundsResultsAndTheGateAfterIt() throws Exception {
        fast();
        server.duel.botSkill = 1;
        DuelActivity duel = play().get();
        ApiServer.User me = server.find(UserController.getInstance().getUser().anonymousId);

        // the search: own card on top, the animated search below; then the opponent's card
        assertTrue(child(duel) instanceof OpponentSearchFragment);
        // "Ищем соперника…" is the search text shown under the user's own card.
        assertTrue(texts(duel).containsAll(Arrays.asList(me.username, "Ищем соперника…")));
        until(() -> child(duel) instanceof OpponentSearchUserFragment);
        DuelServer.Duel d = lastDuel();
        ApiServer.User bot = server.users.get(d.users[1]);
        assertTrue(texts(duel).containsAll(Arrays.asList(me.username, bot.username)));
        // A play call with no targetId is a random search, not an invitation.
        assertEquals("", server.calls("play").get(0).params.getOrDefault("targetId", ""));

        // round 1: the question with its four answers and the countdown; a right answer turns green at once
        until(() -> shown(duel) instanceof DuelStartFragment);
        assertTrue(texts(duel).contains(d.question.get("word")));
        // The four buttons hold the question's variants plus the right answer in any order, so
        // containsAll is used rather than a list comparison.
        List<String> expected = new ArrayList<>((List<String>) d.question.get("variants"));
        expected.add((String) d.question.get("answer"));
        assertTrue(buttons(duel).containsAll(expected));
        View question = duel.findViewById(R.id.question_layout);
        // The question fades in, so answering waits for full alpha and a visible timer.
        until(() -> question.getAlpha() == 1 && duel.findViewById(R.id.timer_progress_bar).isShown());
        // Waiting for "9" shows the countdown has started ticking.
        until(() -> text(duel, R.id.timer_text_view).equals("9"));
        View userBar = duel.findViewById(R.id.user_progress);
        // The bar's starting y is kept to check that it rises once the round is scored.
        float barY = userBar.getY();
        // With true, answer returns the button whose text is the right answer.
        Button right = answer(duel, (String) d.question.get("answer"), true);
        right.performClick();
        assertEquals(R.drawable.duel_answer_correct_button_bg, shadowOf(right.getBackground()).getCreatedFromResId());
        // The tapped button is disabled, so the round takes one answer.
        assertFalse(right.isEnabled());
        until(() -> server.calls("answer").size() == 1);
        // The answer call carries the duel id, round "1" and the tapped button's text.
        assertEquals(Arrays.asList(String.valueOf(d.id), "1", right.getText().toString()), Arrays.asList(
                server.calls("answer").get(0).params.get("duelId"), server.calls("answer").get(0).params.get("round"),
                server.calls("answer").get(0).params.get("answer")));
        // both answered: the score and the bar move, the wrong answers fade
        until(() -> answer(duel, (String) d.question.get("answer"), false).getAlpha() == 0);
        // score[0] is this user's and score[1] the bot's, as the server counted them.
        assertEquals(String.valueOf(d.score[0]), text(duel, R.id.user_score_view));
        assertEquals(String.valueOf(d.score[1]), text(duel, R.id.opponent_score_view));
        // A smaller y means the user's bar moved up.
        assertTrue(userBar.getY() < barY);
        // The chosen answer stays fully visible while the wrong ones fade to zero.
        assertEquals(1, right.getAlpha(), 0);

        // round 2: a wrong answer turns red
        until(() -> text(duel, R.id.question_number_text_view).equals("2"));
        // d.question is read again here for round 2's question.
        Button wrong = answer(duel, (String) d.question.get("answer"), false);
        wrong.performClick();
        assertEquals(R.drawable.duel_answer_wrong_button_bg, shadowOf(wrong.getBackground()).getCreatedFromResId());
        // playRounds answers rounds 3 through DuelServer.ROUNDS.
        playRounds(duel, 3);

        // the results: the loser, both players and their new ratings as the server holds them
        until(() -> shown(duel) instanceof DuelResultsFragment);
        assertEquals("finish", d.state);
        assertTrue(texts(duel).containsAll(Arrays.asList(
                duel.getString(d.score[0] > d.score[1] ? R.string.duel_win : d.score[0] < d.score[1] ? R.string.duel_lose : R.string.duel_draw),
                me.username, "Рейтинг: " + me.rating, bot.username, "Рейтинг: " + bot.rating)));
        assertTrue(me.rating != 1000);

        // after the first duel both buttons are behind the gate; on Wi-Fi "yes" leads to the Settings tab
        int plays = server.calls("play").size();
        String gate = duel.getString(R.string.duel_subscribe_needed, 3, duel.getString(R.string.subscriptions_cost));
        duel.findViewById(R.id.search_opponent_button).performClick();
        // If no dialog is showing, the expected side becomes null, so the assertion fails on the
        // message rather than later on a missing button.
        assertEquals(gate, ShadowAlertDialog.getLatestAlertDialog().isShowing() ? shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() : null);
        // "No" closes the gate and leaves the duel screen open for the next button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(50);
        duel.findViewById(R.id.play_again_btn).performClick();
        assertEquals(gate, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Switching the shadow network to Wi-Fi makes "yes" lead to the Settings tab instead of a
        // login over mobile data.
        ConnectivityManager cm = (ConnectivityManager) duel.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertTrue(duel.isFinishing());
        // The duel's result code and intent are handed to root by hand, and root then switches its
        // pager.
        shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivityForResult().intent,
                shadowOf(duel).getResultCode(), shadowOf(duel).getResultIntent());
        assertEquals(BaseTabController.TabFragment.SETTINGS.ordinal(),
                ((ViewPager) root.findViewById(R.id.fragments_view_pager)).getCurrentItem());
        // Half a second more with no new play call shows the gate started no search.
        run(500);
        assertEquals(plays, server.calls("play").size());
    }
}
