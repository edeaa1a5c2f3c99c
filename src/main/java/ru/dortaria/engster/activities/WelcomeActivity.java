/*
 * Hosts the welcome flow in a WelcomeController fragment and acts on its two choices. Skipping
 * opens the root screen with a skip flag. Starting to learn opens the root settings tab with
 * English preselected when Wi‑Fi is on; otherwise it runs a login over the mobile network. The
 * login listeners share loadingDialog: a completed login stores the returned user stats and opens
 * the root screen, a reply with only an anonymous id repeats the request, and failures show a
 * toast. In this class only startSettingsScreenWithSubscribe sets the "welcomed" flag that
 * StartActivity reads.
 */
package ru.dortaria.engster.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import ru.dortaria.engster.R;
import ru.dortaria.engster.activities.base.ToolbarActivity;
import ru.dortaria.engster.controller.RootActivity;
import ru.dortaria.engster.controller.WelcomeController;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.network.AuthInitRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.AuthInit;
import ru.dortaria.engster.network.models.GetUserStats;
import ru.dortaria.engster.utils.ErrorUtils;
import ru.dortaria.engster.utils.LeftMenuItemHandler;
import ru.dortaria.engster.utils.NetworkUtils;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.UserController;

public class WelcomeActivity extends ToolbarActivity implements WelcomeController.WelcomeControllerListener,
       LeftMenuItemHandler {

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container_no_toolbar);

        getSupportFragmentManager()
                .beginTransaction().replace(R.id.fragment_container, new WelcomeController())
                .commit();
    }

    @Override
    public void onSkipWelcome() {
        Intent intent = new Intent(this, RootActivity.class);
        intent.putExtra("extra_skip_welcome", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStartLearn() {
        AppManager.defaultManager().analyticsManager.trackScreen(getString(R.string.ga_pushSubscribeStartButton));

        if(NetworkUtils.isWifiEnabled()) {
            // Builds a one-item list holding an enabled Lang made from LangManager's English
            // entry.
            Lang lang = new Lang(LangManager.getInstance().getLang(LangManager.EN));
            lang.setEnabled(true);
            ArrayList<Lang> subscribedLangs = new ArrayList<>();
            subscribedLangs.add(lang);
            startSettingsScreenWithSubscribe(subscribedLangs);
        }else {
            onLoginWithMobileNetwork();
        }
    }

    @Override
    public void tabFragmentChanged(BaseTabController.TabFragment tabFragment) {}

    private void startSettingsScreenWithSubscribe(ArrayList<Lang> langsToSubscribe){
        // Set before leaving, so StartActivity sends later launches straight to RootActivity.
        Settings.getInstance().put("welcomed", true);

        Bundle extras = new Bundle();
        extras.putBoolean("extra_from_welcome", true);
        // langsToSubscribe can be null, because the error branch of authInitListener passes null.
        // In that case a null value is stored under this key.
        extras.putParcelableArrayList("extra_langs_for_subscribe", langsToSubscribe);
        // Passed as an ordinal, so the receiver has to map it back using the same TabFragment
        // order.
        extras.putInt("extra_root_tab", BaseTabController.TabFragment.SETTINGS.ordinal());

        Intent intent = new Intent(this, RootActivity.class);
        intent.putExtras(extras);

        startActivity(intent);
        finish();
    }

    private void onLoginWithMobileNetwork(){
        // The dialog appears before the request is queued. Every listener branch except the
        // anonymous-id retry dismisses it.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
        VolleyNetworkManager.getInstance().addRequest(
                new AuthInitRequest(null,  authInitListener, authInitErrorListener));
    }


    private Response.Listener<AuthInit> authInitListener = new Response.Listener<AuthInit>() {
        @Override
        public void onResponse(AuthInit authInit) {

            // Only responses with status "ok" are checked for an msisdn or anonymous id. Any other
            // status is treated as an error that carries an error code. An "ok" reply with neither
            // value runs no branch, and the dialog stays up.
            if ("ok".equals(authInit.getStatus())) {
                if(!TextUtils.isEmpty(authInit.getMsisdn()))  {
                    //user success authorized

                    if(loadingDialog != null) loadingDialog.dismiss();
                    GetUserStats getUserStats = authInit.getGetUserStats();
                    onUserUpdated(getUserStats);

                    //start root activity
                    Intent intent = new Intent(WelcomeActivity.this, RootActivity.class);
                    intent.putExtra("extra_from_welcome", true);
                    startActivity(intent);

                    finish();

                }else if(!TextUtils.isEmpty(authInit.getAnonymousId())) {
                    //user not authorized on first request but has anonymous identifier
                    VolleyNetworkManager.getInstance().addRequest(
                            new AuthInitRequest(authInit.getAnonymousId(), authInitListener, authInitErrorListener));
                }
            }else {
                if(loadingDialog != null) loadingDialog.dismiss();
                // The toast text is whatever ErrorUtils maps the returned code to.
                Toast.makeText(WelcomeActivity.this, ErrorUtils.getCodeDescription(authInit.getErrorCode()), Toast.LENGTH_LONG)
                        .show();

                // With error code 121 the user still moves on to the settings tab, with no
                // languages to subscribe, and this screen finishes. With any other code the user
                // stays here after the toast.
                if(authInit.getErrorCode() == 121) {
                    startSettingsScreenWithSubscribe(null);
                }
            }
        }
    };

    private Response.ErrorListener authInitErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(loadingDialog != null) loadingDialog.dismiss();
            // A Volley failure carries no AuthInit, so the fixed code 0 is looked up for the
            // message and the user stays on the welcome screen.
            Toast.makeText(WelcomeActivity.this, ErrorUtils.getCodeDescription(0), Toast.LENGTH_LONG)
                    .show();
        }
    };

    public void onUserUpdated(GetUserStats getUserStats) {
        UserController.getInstance().updateUserStats(getUserStats);
    }
}
