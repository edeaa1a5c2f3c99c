/*
 * Shows a list of duel ratings in a single fragment container. Picking a rating stacks a user
 * profile fragment over the list on the back stack. The list fragment reports picks through
 * onDuelRatingSelected. The toolbar back arrow goes through onBackPressed, so it pops the profile
 * first and closes the screen only after that. Login requests from fragments go through
 * onLoginWithNetwork, and its Volley listeners share the loadingDialog field. Language
 * subscription is handed to the root screen, opened on its settings tab.
 */
package ru.dortaria.engster.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.base.ToolbarActivity;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.fragments.DuelRatingsFragment;
import ru.dortaria.engster.fragments.UserProfileRatingsFragment;
import ru.dortaria.engster.models.DuelProfileRating;
import ru.dortaria.engster.network.AuthInitRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.AuthInit;
import ru.dortaria.engster.network.models.GetUserLangs;
import ru.dortaria.engster.utils.ActionBarUpdateListener;
import ru.dortaria.engster.utils.NeedUserSubscribeListener;

public class DuelUserRatingsActivity extends ToolbarActivity implements DuelRatingsFragment.DuelRatingsFragmentListener,
        ActionBarUpdateListener, NeedUserSubscribeListener, BaseTabController.SubscribeBarListener {

    /**
     * Bundle key under which the fragment manager saves a reference to the list fragment, read
     * back in onCreate after re-creation.
     */
    private static final String STATE_DUEL_RATINGS_FRAGMENT = "state_duel_ratings_fragment";
    private static final String STATE_USER_PROFILE_FRAGMENT = "state_user_profile_fragment";

    private Toolbar toolbar;
    private TextView titleView;

    /**
     * Kept as a field so onSaveInstanceState can store this same instance. After a restore it
     * holds the instance the fragment manager rebuilt, not a new one.
     */
    private DuelRatingsFragment duelRatingsFragment;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.action_bar_title);
        titleView.setText(R.string.duel_welcome_rating_text);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only a fresh start adds the list fragment. On re-creation the fragment manager has
        // already put it back into the container, and a second replace would throw that restored
        // instance away.
        if(savedInstanceState == null) {
            duelRatingsFragment = new DuelRatingsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, duelRatingsFragment).commit();
        }else {
            duelRatingsFragment = (DuelRatingsFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_DUEL_RATINGS_FRAGMENT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home first pops the profile off the back stack and closes the activity only when
                // the list is showing. The call still falls through to super afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves only a reference to the fragment, not its contents, so getFragment in onCreate can
        // return the same instance.
        getSupportFragmentManager().putFragment(outState, STATE_DUEL_RATINGS_FRAGMENT, duelRatingsFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDuelRatingSelected(DuelProfileRating rating) {
        // Uses add rather than replace, so the list stays in the container under the profile and
        // its view survives until the back stack is popped.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, UserProfileRatingsFragment.newInstance(rating));
        transaction.addToBackStack("user_profile_transaction");
        transaction.commit();
    }

    @Override
    public void onUpdateActionBarBackButton(boolean display) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(display);
    }

    @Override
    public void onLoginWithWifi() {
        // Ends the screen with result code Integer.MAX_VALUE. authInitErrorListener also ends
        // here, so the caller gets this same code after a failed network login.
        setResult(Integer.MAX_VALUE);
        finish();
    }

    @Override
    public void onLoginWithNetwork(Runnable callback) {
        // The dialog stays up until the auth listener or the error listener dismisses it.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
        // A null id asks for a first login. The callback travels with the request and comes back
        // on the response model, where authInitListener runs it or forwards it.
        AuthInitRequest initRequest = new AuthInitRequest(null, authInitListener, authInitErrorListener);
        initRequest.setOnCompleteCallback(callback);
        VolleyNetworkManager.getInstance().addRequest(initRequest);
    }

    @Override
    public void onSubscribeLanguage(String langCode, Runnable callback) {
        Bundle extras = new Bundle();
        // The tab is passed as its enum ordinal, so the receiver has to map it back using the same
        // TabFragment order.
        extras.putInt("extra_root_tab", BaseTabController.TabFragment.SETTINGS.ordinal());

        Intent intent = new Intent(this, RootActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP means that if RootActivity is already in the task, the
        // activities above it, this one included, are closed and it is brought forward instead of
        // a second copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(extras);

        startActivity(intent);
    }

    @Override
    public void onSubscribeBarSelected() {}

    private Response.Listener<AuthInit> authInitListener = new Response.Listener<AuthInit>() {
        @Override
        public void onResponse(AuthInit authInit) {
            // A non-empty msisdn means login finished. If only an anonymous id came back, the
            // request is repeated with that id and the same callback. A failure of either request
            // dismisses the dialog and ends the screen through onLoginWithWifi.
            if(!TextUtils.isEmpty(authInit.getMsisdn())) {
                //user success authorized
                if (loadingDialog != null) loadingDialog.dismiss();
                // Sets a result code one below the code used by onLoginWithWifi, so the caller can
                // tell the two outcomes apart. This screen stays open on this path.
                setResult(Integer.MAX_VALUE - 1);
                if (authInit.getModelSuccessCallback() != null) authInit.getModelSuccessCallback().run();
            }else if(!TextUtils.isEmpty(authInit.getAnonymousId())) {
                //user not authorized on first request but has anonymous identifier
                AuthInitRequest request = new AuthInitRequest(authInit.getAnonymousId(), authInitListener, authInitErrorListener);
                // The callback is passed on so it runs once the repeated request succeeds. If a
                // response has neither value, neither branch runs and loadingDialog stays showing.
                request.setOnCompleteCallback(authInit.getModelSuccessCallback());
                VolleyNetworkManager.getInstance().addRequest(request);
            }
        }
    };

    private Response.ErrorListener authInitErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(loadingDialog != null) loadingDialog.dismiss();
            onLoginWithWifi();
        }
    };

    private Response.Listener<GetUserLangs> subscribeUserLangsListener = new Response.Listener<GetUserLangs>() {
        @Override
        public void onResponse(GetUserLangs langs) {
            // Dismisses the shared dialog first, then runs the callback carried on the response
            // model, if there is one.
            if(loadingDialog != null) loadingDialog.dismiss();

            if(langs.getModelSuccessCallback() != null) {
                langs.getModelSuccessCallback().run();
            }
        }
    };

    private Response.ErrorListener subscribeUserLangErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(loadingDialog != null) loadingDialog.dismiss();
        }
    };
}
