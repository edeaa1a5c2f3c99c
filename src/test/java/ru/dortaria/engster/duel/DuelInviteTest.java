/*
 * Drives the invitation path end to end against the test server. A rival WebSocket client
 * authenticates and invites this user. The push that results is fed through a GCM-style broadcast
 * and the intent service, and its notification opens the invitation dialog in the root screen.
 * Accepting connects the duel screen to that duel. When the rival's socket closes, the app offers
 * a new opponent, and the test passes the subscription gate to reach a fresh round 1.
 */
package ru.dortaria.engster.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.DuelActivity;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.fragments.DuelStartFragment;
import ru.dortaria.engster.gcm.GCMIntentService;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;
import server.ApiServer;

public class DuelInviteTest extends DuelTestCase {

    /**
     * Another player's invitation arrives as a push; Accept connects and joins that duel. The other
     * player leaves in round 1; OK searches a new opponent (after the login the gate asks for), whose round 1 shows.
     */
    @Test
    public void acceptingAnInvitationJoinsThatDuel() throws Exception {
        fast();
        // A 30 s search keeps the first visit from finding an opponent before Stop is pressed.
        server.duel.searchMs = 30000;
        // a first visit to the duel screen gives the app its duel profile; Stop leaves it
        ActivityController<DuelActivity> first = play();
        first.get().findViewById(R.id.stop_search).performClick();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        // The server looks users up by the anonymous id, so me is the app's own server-side
        // record.
        ApiServer.User me = server.find(UserController.getInstance().getUser().anonymousId);

        // another player invites this user
        LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
        // The rival speaks raw JSON over the duel socket; each message it receives goes into got,
        // so the test can wait on replies in order.
        WebSocketClient rival = new WebSocketClient(URI.create("ws://ws.devel.example:80/activities/engster/200/api/duel/ws"), new Draft_17()) {
            public void onOpen(ServerHandshake h) {}
            public void onMessage(String s) { got.add(s); }
            public void onClose(int code, String reason, boolean remote) {}
            public void onError(Exception e) {}
        };
        rival.connectBlocking();
        // The session is the md5 of rand, msisdn and "auth" joined together, here "7", "rival" and
        // "auth".
        rival.send("{\"action\":\"auth\",\"msisdn\":\"rival\",\"rand\":7,\"session\":\"" + Utils.md5("7rivalauth") + "\"}");
        // The first reply answers the auth and is dropped.
        got.poll(5, TimeUnit.SECONDS);
        rival.send("{\"action\":\"play\",\"targetId\":\"" + me.id + "\"}");
        // The reply to play carries the duelId and users that the push below repeats.
        JsonObject search = new JsonParser().parse(got.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
        ApiServer.User other = server.find("rival");

        // the push reaches the app as GCM delivers it; its notification opens the invitation
        Application app = RuntimeEnvironment.getApplication();
        // Built the way GCM delivers: the RECEIVE action, the app's package as category, and the
        // extras the intent service reads.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("push-type", "duelinvite").putExtra("duelId", search.get("duelId").getAsString())
                .putExtra("push-message", other.username + " вызывает вас на дуэль!")
                .putExtra("users", search.get("users").toString());
        app.sendBroadcast(push);
        settle(50);
        Intent started;
        while (!(started = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(GCMIntentService.class.getName())) ;
        // The started service is built and handleIntent is called directly so that it posts the
        // notification.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content PendingIntent holds the intent a tap would start.
        Intent tap = shadowOf(shadowOf(nm).getNotification(GCMIntentService.NOTIFICATION_DUEL_ID).contentIntent).getSavedIntent();
        RootActivity invited = this.<RootActivity>launch(tap).get();
        settle(50);
        assertTrue(dialogTexts().containsAll(Arrays.asList(other.username + " вызывает вас на дуэль!", "1000")));

        // Accept is the positive button; it brings up the "please wait" dialog that connect
        // expects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DuelActivity duel = this.<DuelActivity>connect(invited).get();
        until(() -> shown(duel) instanceof DuelStartFragment);
        // The latest play call carries the invited duelId, which shows Accept joined that duel
        // rather than starting a search.
        assertEquals(search.get("duelId").getAsString(), server.calls("play").get(server.calls("play").size() - 1).params.get("duelId"));
        assertTrue(texts(duel).containsAll(Arrays.asList(me.username, other.username)));
        // the other player leaves: "stop", and the dialog that offers a new opponent
        rival.closeBlocking();
        until(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(duel.getString(R.string.opponent_has_left_duel), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A short search for the next opponent, and a paid account so the login the gate leads to
        // can go on to a search.
        server.duel.searchMs = 300;
        server.setPaid(true);
        // Counting the play calls now lets the test wait for exactly one new search.
        int plays = server.calls("play").size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gate message is formatted with 3 and the subscription cost string.
        assertEquals(duel.getString(R.string.duel_subscribe_needed, 3, duel.getString(R.string.subscriptions_cost)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> server.calls("play").size() == plays + 1);
        until(() -> shown(duel) instanceof DuelStartFragment && lastDuel().round == 1);
        assertEquals("1", text(duel, R.id.question_number_text_view));
        assertTrue(texts(duel).contains(lastDuel().question.get("word")));
    }
}
