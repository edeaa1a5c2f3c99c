/*
 * Runs a duel screen driven by WebSocket status messages. On create it registers as a
 * WebSocketManager listener, shows the opponent-search fragment and, after a one-second delay,
 * sends a WsPlay request. That request carries duel and opponent ids when the intent holds an
 * opponent profile. onPayload branches on the status string: "search" and "accept" record the duel
 * id, "game" shows or updates questions by round, "stop" shows a dialog or closes the screen, and
 * "finish" shows results. Searching again or replaying may first route through the
 * NeedUserSubscribeListener methods for login or language access. onDestroy cancels pending posts
 * and closes the socket.
 */
package ru.dortaria.engster.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.base.ToolbarActivity;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.fragments.DuelResultsFragment;
import ru.dortaria.engster.fragments.DuelStartFragment;
import ru.dortaria.engster.fragments.DuelUserSelectFragment;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.logic.WebSocketManager;
import ru.dortaria.engster.models.DuelProfile;
import ru.dortaria.engster.network.AuthInitRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.AuthInit;
import ru.dortaria.engster.network.models.GetUserLangs;
import ru.dortaria.engster.network.models.ws.WsPayloadStatusIn;
import ru.dortaria.engster.network.models.ws.WsPlay;
import ru.dortaria.engster.remote.models.base.WsPayloadResponse;
import ru.dortaria.engster.utils.NeedUserSubscribeListener;
import ru.dortaria.engster.utils.NetworkUtils;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;

public class DuelActivity extends ToolbarActivity implements DuelUserSelectFragment.DuelSearchOpponentListener, WebSocketManager.WebSocketListener, DuelResultsFragment.DuelResultsFragmentListener, NeedUserSubscribeListener {

    /**
     * Delay in milliseconds before each WsPlay is sent, used by every start path.
     */
    private final int DEFAULT_DUEL_START_TIMEOUT = 1000;

    private DuelUserSelectFragment duelSearchOpponentFragment;
    private DuelStartFragment duelStartFragment;

    private Toolbar toolbar;

    /**
     * Status of the last message that ran to the end of onPayload, read by the "stop" branch to
     * tell a search from a game.
     */
    private String duelStatus;

    private ProgressDialog loadingDialog;
    /**
     * Round of the question fragment now shown, compared with each "game" message's round.
     */
    private int currentRound = 0;
    private final int DUEL_ID_UNKNOWN = -1;
    /**
     * Stays -1 until a "search" or "accept" message supplies an id, so a "stop" arriving before
     * then fails the id check and is ignored.
     */
    private int duelId = DUEL_ID_UNKNOWN;
    /**
     * Built during construction, so it is bound to the UI thread's looper; every post from socket
     * callbacks therefore runs dialogs and fragment updates on that thread.
     */
    private final Handler duelHandler = new Handler();
    /**
     * Set only by the Up button. A later "stop" then closes the screen quietly instead of asking
     * the user anything.
     */
    private boolean isStoppedByUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for the whole duel; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered before any WsPlay is queued, so replies to the delayed send always reach
        // onPayload.
        WebSocketManager.getInstance().addListener(this);

        setContentView(R.layout.activity_fragment_container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();

        // An opponent profile in the extras means a duel with a known opponent; without it an open
        // search starts.
        if (bundle != null && bundle.containsKey("extra_opponent_profile")){

            // May be missing from the extras, in which case getString yields null and WsPlay
            // carries no duel id.
            String duelId = bundle.getString("extra_duel_id");

            DuelProfile opponentProfile = bundle.getParcelable("extra_opponent_profile");

            startDuel(DEFAULT_DUEL_START_TIMEOUT, duelId, opponentProfile.getUserId());

            duelSearchOpponentFragment = DuelUserSelectFragment.newInstance(opponentProfile);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, duelSearchOpponentFragment)
                    .commit();

        }else {
            startDuel(DEFAULT_DUEL_START_TIMEOUT);

            duelSearchOpponentFragment = DuelUserSelectFragment.newInstance(null);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, duelSearchOpponentFragment)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops every pending runnable, including a WsPlay not yet sent and dialogs not yet shown,
        // so none runs against a destroyed activity.
        duelHandler.removeCallbacksAndMessages(null);

        // Both onCreate branches assign this fragment, so it is set by the time the activity is
        // destroyed.
        duelSearchOpponentFragment.pauseSearchAnimation();

        WebSocketManager.getInstance().removeListener(this);

        // The listener is removed first, so this activity is already unregistered when the socket
        // closes.
        WebSocketManager.getInstance().close();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home: {
                // Recorded before leaving so that the server's "stop" for this duel, if it comes,
                // finishes without a dialog.
                isStoppedByUser = true;
                onBackPressed();
            } break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose(int code, String reason) {

        // 1006 is the WebSocket close code for an abnormal closure; only that code shows the
        // dialog, and other close codes are ignored here.
        if (code == 1006){
            duelHandler.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(DuelActivity.this)
                            .setMessage(R.string.socket_connection_interrupted)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }

    }

    /**
     * Open search: WsPlay goes out with both the duel id and the opponent id null.
     */
    private void startDuel(int timeout) {
        startDuel(timeout, null, null);
    }

    private void startDuel(int timeout,  final String duelId , final String opponentId){
        // With the 1000 ms default, the request leaves one second after the call, unless onDestroy
        // removes it first.
        duelHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WebSocketManager.getInstance().sendPayload(new WsPlay(duelId, opponentId));
            }
        }, timeout);
    }

    @Override
    public void onPayload(WsPayloadResponse response) {
        // Payloads of any other type are ignored and leave duelStatus unchanged.
        if (response instanceof WsPayloadStatusIn) {
            WsPayloadStatusIn statusIn = (WsPayloadStatusIn) response;
            String currentDuelStatus = statusIn.getStatus();

            DuelProfile userProfile = statusIn.getUserProfile();

            //обновляем профиль евсего пользователя
            if (userProfile != null){
                UserController.getInstance()
                .setProfile(userProfile);
            }

            if (currentDuelStatus.equals("search")) {

                // Stored so that a "stop" for the duel being searched passes the id check.
                duelId = statusIn.getDuelId();

            } else if (currentDuelStatus.equals("accept")) {

                duelId = statusIn.getDuelId();

                // A new duel counts its rounds from 1 again.
                currentRound = 0;

                duelSearchOpponentFragment.updateOpponentFound(statusIn.getOpponentProfile());

                // Once set, onPlayAgain and onSearchOpponent check login and English access before
                // starting another duel.
                Settings.getInstance().put("userPlayedInDuel", true);

            } else if (currentDuelStatus.equals("game")) {

                int round = statusIn.getRound();

                // currentRound starts at 0 in each accepted duel. A new round number builds a fresh
                // question fragment, while repeats of the same round update the fragment already shown.
                if (round != currentRound) {

                    // For example, with currentRound 0, a round 1 message builds a new fragment
                    // and sets 1; a second round 1 message only updates it, and round 2 builds
                    // another.
                    currentRound = round;

                    showNextQuestion(statusIn);

                }else {

                    updateQuestion(statusIn);

                }

            } else if (currentDuelStatus.equals("stop")) {

                // Shadows the field; the comparison below uses this.duelId. The early return also
                // skips updating duelStatus.
                int duelId = statusIn.getDuelId();

                //проверяем ид дуэли
                //для того чтобы проигнорировать good bay для старого дуэли
                if (duelId != this.duelId)
                    return;

                Bundle extras = getIntent().getExtras();

                // True when the intent names an opponent but carries no duel id, meaning this user
                // started the duel with a chosen opponent.
                final boolean isUserInviting = extras != null && !getIntent().hasExtra("extra_duel_id") && getIntent().hasExtra("extra_opponent_profile");

                // Three outcomes: a user-initiated exit closes at once; a stop after the search
                // stage reports that the opponent left; a stop during the search reports that no
                // opponent was found or none answered.
                if (isStoppedByUser){
                    WebSocketManager.getInstance().close();
                    finish();
                }else if (! "search".equals(duelStatus)){

                    // OK starts a new open search, while Cancel closes the socket and the screen.
                    duelHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(DuelActivity.this)
                            .setMessage(R.string.opponent_has_left_duel)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onSearchOpponent();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WebSocketManager.getInstance().close();
                                    finish();
                                }
                            })
                            .create()
                            .show();
                        }
                    });
                }else {
                    // A chosen opponent who did not answer gets a single OK that goes back. An
                    // open search that found nobody offers yes to search again and no to go back.
                    duelHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            duelSearchOpponentFragment.pauseSearchAnimation();

                            AlertDialog.Builder builder = new AlertDialog.Builder(DuelActivity.this)
                                    .setMessage(isUserInviting ? R.string.opponent_not_answered_dialog_message : R.string.opponent_not_found_dialog_message)
                                    .setPositiveButton(isUserInviting ? android.R.string.ok : R.string.csDetachYes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (isUserInviting)
                                                onBackPressed();
                                            else
                                                onSearchOpponent();
                                        }
                                    });

                            if (!isUserInviting){
                                builder.setNegativeButton(R.string.csDetachNo, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onBackPressed();
                                    }
                                });
                            }

                            AlertDialog dialog = builder.create();

                            // Not cancelable, so the user must pick one of the buttons, and each
                            // button leads to a search or to leaving.
                            dialog.setCancelable(false);

                            dialog.show();
                        }
                    });
                }

            } else if (currentDuelStatus.equals("finish")) {

                // Replaces whatever is shown with the results fragment; currentRound is reset only
                // when the next "accept" arrives.
                finishDuel(statusIn);

            }

            // Saved after the branches run, so during the next message duelStatus still holds the
            // previous status, which the "stop" branch depends on.
            duelStatus = statusIn.getStatus();
        }
    }

    /**
     * Builds a fresh question fragment from this message's round, question, profiles and scores,
     * and replaces the current fragment with it.
     */
    private void showNextQuestion(WsPayloadStatusIn status) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        duelStartFragment = DuelStartFragment.newInstance(status.getDuelId(), status.getRound(), status.getUserProfile(), status.getOpponentProfile(), status.getQuestion(), status.getUserScore(), status.getOpponentScore());

        transaction.replace(R.id.fragment_container, duelStartFragment);

        // Rounds also arrive while the screen is in the background, after its state was saved.
        transaction.commitAllowingStateLoss();
    }

    private void updateQuestion(final WsPayloadStatusIn status) {
        // Posted so the fragment update runs on the UI thread; it works on the fragment built by
        // the last showNextQuestion.
        duelHandler.post(new Runnable() {
            @Override
            public void run() {
                duelStartFragment.updateQuestion(status);
            }
        });
    }

    /**
     * Shows final scores and both profiles; this activity also acts as the results fragment's
     * listener.
     */
    private void finishDuel(WsPayloadStatusIn status) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment_container, DuelResultsFragment.newInstance(status.getUserProfile(), status.getOpponentProfile(), status.getUserScore(), status.getOpponentScore()));

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onError(Exception ex) {
        // Any socket error shows the same interrupted-connection dialog as an abnormal close, and
        // OK finishes the screen.
        ex.printStackTrace();

        duelHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(DuelActivity.this)
                        .setMessage(R.string.socket_connection_interrupted)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
        });

    }

    @Override
    public void stopSearchOpponent() {
        onBackPressed();
    }

    @Override
    public void onPlayAgain(final DuelProfile opponent) {

        // Deferred restart handed to the login and language flows so they can resume the replay
        // once access is granted.
        Runnable userPlayCallback = new Runnable() {
            @Override
            public void run() {
                duelSearchOpponentFragment = DuelUserSelectFragment.newInstance(opponent);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, duelSearchOpponentFragment)
                        .commit();

                startDuel(DEFAULT_DUEL_START_TIMEOUT, null, opponent.getUserId());
            }
        };

        //проверка: если юзер играл дуэли, то проверяем подписку
        boolean isPlayDuel = Settings.getInstance().getBoolean("userPlayedInDuel", false);
        // The check below prompts only after a duel has been played and only when login or English
        // access is missing; a first-time player starts straight away.
        boolean isUserLoggedIn = Utils.isUserLoggedIn();
        boolean isUserHasEnglishLanguage = LangManager.getInstance().isLangEnabled(LangManager.EN);

        // Example: a user who has played before and is logged in but lacks English sees this
        // dialog, and on yes goes to onSubscribeLanguage with the restart callback.
        if (isPlayDuel && (!isUserLoggedIn || !isUserHasEnglishLanguage)){

            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.duel_subscribe_needed, FlavorConfigs.getTrialPeriod(this), FlavorConfigs.getSubscriptionCost(this)))
                    .setPositiveButton(R.string.csDetachYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NeedUserSubscribeListener needUserSubscribeListener = DuelActivity.this;
                            // Wi-Fi is tested first: without login it leaves through
                            // onLoginWithWifi, while on a mobile network the login request runs
                            // here and resumes the callback. With neither network on, yes does
                            // nothing.
                            if (NetworkUtils.isWifiEnabled()){
                                if (!isUserLoggedIn)
                                    needUserSubscribeListener.onLoginWithWifi();
                                else if (!isUserHasEnglishLanguage)
                                    needUserSubscribeListener.onSubscribeLanguage(LangManager.EN, userPlayCallback);
                            }else if (NetworkUtils.isNetworkEnabled()){
                                if (!isUserLoggedIn)
                                    needUserSubscribeListener.onLoginWithNetwork(userPlayCallback);
                                else if (!isUserHasEnglishLanguage)
                                    needUserSubscribeListener.onSubscribeLanguage(LangManager.EN, userPlayCallback);
                            }
                        }
                    })
                    .setNegativeButton(R.string.csDetachNo, null)
                    .create()
                    .show();
        }else {
            // Same steps as userPlayCallback, run at once because no access check is needed.
            duelSearchOpponentFragment = DuelUserSelectFragment.newInstance(opponent);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, duelSearchOpponentFragment)
                    .commit();

            startDuel(DEFAULT_DUEL_START_TIMEOUT, null, opponent.getUserId());
        }
    }

    @Override
    public void onSearchOpponent() {

        // Mirrors onPlayAgain, but restarts an open search with no opponent and no duel id.
        Runnable userPlayCallback = new Runnable() {
            @Override
            public void run() {
                duelSearchOpponentFragment = DuelUserSelectFragment.newInstance(null);

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, duelSearchOpponentFragment)
                        .commit();

                startDuel(DEFAULT_DUEL_START_TIMEOUT);
            }
        };


        //проверка: если юзер играл дуэли, то проверяем подписку
        boolean isPlayDuel = Settings.getInstance().getBoolean("userPlayedInDuel", false);
        boolean isUserLoggedIn = Utils.isUserLoggedIn();
        boolean isUserHasEnglishLanguage = LangManager.getInstance().isLangEnabled(LangManager.EN);

        // Same condition as in onPlayAgain: a prompt appears only for a player with a past duel
        // who lacks login or English access.
        if (isPlayDuel && (!isUserLoggedIn || !isUserHasEnglishLanguage)){

            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.duel_subscribe_needed, FlavorConfigs.getTrialPeriod(this), FlavorConfigs.getSubscriptionCost(this)))
                    .setPositiveButton(R.string.csDetachYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NeedUserSubscribeListener needUserSubscribeListener = DuelActivity.this;
                            if (NetworkUtils.isWifiEnabled()){
                                if (!isUserLoggedIn)
                                    needUserSubscribeListener.onLoginWithWifi();
                                else if (!isUserHasEnglishLanguage)
                                    needUserSubscribeListener.onSubscribeLanguage(LangManager.EN, userPlayCallback);
                            }else if (NetworkUtils.isNetworkEnabled()){
                                if (!isUserLoggedIn)
                                    needUserSubscribeListener.onLoginWithNetwork(userPlayCallback);
                                else if (!isUserHasEnglishLanguage)
                                    needUserSubscribeListener.onSubscribeLanguage(LangManager.EN, userPlayCallback);
                            }
                        }
                    })
                    .setNegativeButton(R.string.csDetachNo, null)
                    .create()
                    .show();
        }else {

            duelSearchOpponentFragment = DuelUserSelectFragment.newInstance(null);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, duelSearchOpponentFragment)
                    .commit();

            startDuel(DEFAULT_DUEL_START_TIMEOUT);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    // region NeedUserSubscribeListener

    private Response.Listener<AuthInit> authInitListener = new Response.Listener<AuthInit>() {
        @Override
        public void onResponse(AuthInit authInit) {
            // A non-empty number in the reply ends the login chain: the wait dialog is dismissed,
            // a result is set and the caller's restart runs.
            if (!TextUtils.isEmpty(authInit.getMsisdn())){

                if (loadingDialog != null)
                    loadingDialog.dismiss();

                // Differs from the Integer.MAX_VALUE result set by onLoginWithWifi, so whoever
                // receives the result can tell the two paths apart.
                setResult(Integer.MAX_VALUE - 1);

                if (authInit.getModelSuccessCallback() != null)
                    authInit.getModelSuccessCallback().run();

            }else if (!TextUtils.isEmpty(authInit.getAnonymousId())){
                // With only an anonymous id, the request is repeated with that id and the same two
                // listeners until a reply carries a number.
                AuthInitRequest request = new AuthInitRequest(authInit.getAnonymousId(), authInitListener, authInitErrorListener);
                // The follow-up request carries the caller's callback on to the success branch.
                request.setOnCompleteCallback(authInit.getModelSuccessCallback());
                VolleyNetworkManager.getInstance().addRequest(request);
            }
        }
    };

    private Response.ErrorListener authInitErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            // Any failure in the login chain ends in the Wi-Fi path, which sets the result and
            // finishes the screen.
            if (loadingDialog != null)
                loadingDialog.dismiss();

            onLoginWithWifi();

        }
    };

    /**
     * Dismisses the wait dialog and runs the callback carried by the reply, in the same way as the
     * login success branch.
     */
    private Response.Listener<GetUserLangs> subscribeUserLangsListener = new Response.Listener<GetUserLangs>() {
        @Override
        public void onResponse(GetUserLangs langs) {
            if (loadingDialog != null)
                loadingDialog.dismiss();

            if (langs.getModelSuccessCallback() != null)
                langs.getModelSuccessCallback().run();
        }
    };

    private Response.ErrorListener subscribeUserLangErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }
    };

    @Override
    public void onLoginWithWifi() {
        // Sets this result and closes the screen; the login itself is left to the activity that
        // receives the result.
        setResult(Integer.MAX_VALUE);
        finish();
    }

    @Override
    public void onLoginWithNetwork(Runnable callback) {
        // Shown before the request is queued; both authInit listeners dismiss it when they end the
        // chain.
        loadingDialog = ProgressDialog.show(DuelActivity.this, null, getString(R.string.please_wait));

        // authInitErrorListener applies to the first request and to the follow-up request sent
        // with an anonymous id.
        AuthInitRequest initRequest = new AuthInitRequest(null, authInitListener, authInitErrorListener);

        // authInitListener reads this back through getModelSuccessCallback and runs it after a
        // successful login.
        initRequest.setOnCompleteCallback(callback);

        VolleyNetworkManager.getInstance().addRequest(initRequest);
    }

    @Override
    public void onSubscribeLanguage(String langCode, Runnable callback) {
        Bundle bundle = new Bundle();

        // Opens the root screen on its settings tab by passing the tab's enum ordinal. With
        // CLEAR_TOP, an instance of RootActivity already in the task comes to the front and the
        // activities above it are closed.
        bundle.putInt("extra_root_tab", BaseTabController.TabFragment.SETTINGS.ordinal());

        Intent intent = new Intent(this, RootActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //endregion

}
