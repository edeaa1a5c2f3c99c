/*
 * Runs the settings tab. It puts a SettingsDefaultController into settings_fragment_container and
 * turns that child's callbacks into network requests and dialogs: phone confirmation, code entry,
 * phone removal and language subscription switches. Phone confirmation sends
 * RecoverUserPhoneRequest. On "ok" a CodeEnterFragment is pushed, and its confirmCode sends
 * CodeRecoverRequest. A successful code reports lang sync, the user update and login to
 * rootActivityHandler, sends the push token and closes the screen. One loadingDialog field is
 * shared by all these paths, and every language fetch that succeeds refreshes the child's language
 * list.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.fragments.CodeEnterFragment;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.network.CodeRecoverRequest;
import ru.dortaria.engster.network.GetUserLangsRequest;
import ru.dortaria.engster.network.RecoverUserPhoneRequest;
import ru.dortaria.engster.network.SendGcmTokenRequest;
import ru.dortaria.engster.network.VolleyNetworkManager;
import ru.dortaria.engster.network.models.CodeRecover;
import ru.dortaria.engster.network.models.GetUserLangs;
import ru.dortaria.engster.network.models.GetUserStats;
import ru.dortaria.engster.network.models.RecoverUserPhone;
import ru.dortaria.engster.network.models.SetGcmToken;
import ru.dortaria.engster.utils.ErrorUtils;
import ru.dortaria.engster.utils.LangUtils;
import ru.dortaria.engster.utils.RootActivityHandler;
import ru.dortaria.engster.utils.Settings;

public class SettingsTabController extends BaseTabController implements SettingsDefaultController.SettingsDefaultControllerListener,
        CodeEnterFragment.CodeEnterFragmentListener, YesNoController.YesNoControllerListener {

	/**
	 * Bundle key for the child controller's fragment reference; written in onSaveInstanceState and
	 * read back in onActivityCreated.
	 */
	private static final String STATE_SETTINGS_DEFAULT_CONTROLLER = "state_settings_default_controller";

	/**
	 * Created in onViewCreated on first creation, or taken back from the child fragment manager
	 * after recreation.
	 */
	private SettingsDefaultController settingsDefaultController;

	/**
	 * Shared by every request path: each new request overwrites it, and each listener dismisses
	 * whatever dialog it holds when the listener runs.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Resolved from the parent in onAttach; receives logout, login, user-update and lang-sync
	 * notifications.
	 */
	private RootActivityHandler rootActivityHandler;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// After recreation the fragment manager has already re-added the child, so only the
		// reference is recovered here instead of building a new one.
		if (savedInstanceState != null) {
			settingsDefaultController = (SettingsDefaultController)
					getChildFragmentManager().getFragment(savedInstanceState, STATE_SETTINGS_DEFAULT_CONTROLLER);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		rootActivityHandler = getParentAsListener(RootActivityHandler.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.controller_settings, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refetches languages on every resume with no listener, so a success only triggers
		// onUserLangsSynchronized and a failure shows nothing.
		updateLangs(null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		// On recreation the restored child is reused; replacing it again here would create a
		// second instance.
		if (savedInstanceState == null) {
			settingsDefaultController = SettingsDefaultController.newInstance();
			replace(R.id.settings_fragment_container, settingsDefaultController, false);
		}

		//Remember that the settings screen was shown
		Settings.getInstance().put("subscribe_settings_showed", true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// This tab handles no messages.
		return false;
	}

	@Override
	public void dropUser() {
		// Logging out the user is how the phone is detached; yes() relies on this.
		rootActivityHandler.onUserLogout();
	}

	@Override
	public void confirmPhoneNumber(String phoneNumber) {
		// The cast requires the host activity to be a RootActivity, or it throws
		// ClassCastException.
		final RootActivity activity = (RootActivity) getActivity();
		activity.hideKeyboard();

		// Dismissed by recoverUserPhoneListener or recoverUserPhoneErrorListener, whichever runs.
		loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));

		VolleyNetworkManager.getInstance().addRequest(new RecoverUserPhoneRequest(phoneNumber,
				recoverUserPhoneListener, recoverUserPhoneErrorListener));

		AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_subscribe_confirm_phone_request);
	}

	@Override
	public void confirmCode(String phone, String code) {
		RootActivity activity = (RootActivity) getActivity();
		activity.hideKeyboard();

		// Dismissed by codeRecoverListener or codeRecoverErrorListener.
		loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));

		VolleyNetworkManager.getInstance().addRequest(new CodeRecoverRequest(phone, code,
				codeRecoverListener, codeRecoverErrorListener));

		AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_subscribe_confirm_code_request);
	}

	@Override
	public void deletePhone() {
		// The confirmation screen goes on the back stack; the answer comes back through yes() or
		// no().
		BaseController fragment = YesNoController.newInstance(YesNoController.MODE_DETACH_PHONE);
		addFragment(R.id.settings_fragment_container, fragment, true);
	}

	@Override
	public void yes(Fragment fragment) {
		// Confirming logs the user out, then the back press pops the confirmation screen.
		AppManager.defaultManager().analyticsManager.trackScreen(getString(R.string.ga_phone_remove));
		dropUser();
		getActivity().onBackPressed();
	}

	@Override
	public void no(Fragment fragment) {
		// Declining only pops the confirmation screen.
		getActivity().onBackPressed();
	}

	@Override
	public void switchLang(final Lang lang, boolean isEnabled) {
		// Neither branch changes the subscription itself; both only show instructions for the
		// chosen lang.
		if (isEnabled) {
			showSubscribeDialog(lang);
		} else {
			showUnsubscribeDialog(lang);
		}
	}

	@Override
	public void onUserLoggedIn() {
		super.onUserLoggedIn();

		settingsDefaultController.updateOnUserAuthorized();
	}

	@Override
	public void onUserLangsSynchronized() {
		super.onUserLangsSynchronized();

		if (settingsDefaultController != null) {
			settingsDefaultController.updateLangs();
		}
	}

	@Override
	public void onUserLangsUpdated() {
		super.onUserLangsUpdated();

		if (settingsDefaultController != null) {
			settingsDefaultController.updateLangs();
		}
	}

	@Override
	public void onUserLogout() {
		super.onUserLogout();

		settingsDefaultController.updateOnUserLogout();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so onActivityCreated can find the same child instance after recreation.
		getChildFragmentManager().putFragment(outState, STATE_SETTINGS_DEFAULT_CONTROLLER, settingsDefaultController);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a hidden tab does not call onResume, so the child is refreshed here instead,
		// without a network fetch from this class.
		if (!hidden) {
			settingsDefaultController.updateLangs();
			settingsDefaultController.updateWidgetSwitcher();
		}
	}

	@Override
	public boolean isCanShowSubscribeBar() {
		// The subscribe bar is never shown on this tab.
		return false;
	}

	@Override
	public String getTitle() {
		return App.instance.getString(R.string.left_menu_item_settings);
	}

	private void showSubscribeDialog(final Lang lang) {
		// The message is filled with the lang's service name and subscribe number from LangUtils.
		String message = getString(R.string.dialog_subscribe_message,
				LangUtils.serviceName(getContext(), lang),
				LangUtils.serviceNumber(getContext(), lang));

		new AlertDialog.Builder(getContext(), R.style.AlertDialog)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_continue_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();

						loadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));

						// After the user continues, languages are fetched again. Sync runs first,
						// then this listener checks LangManager. For example, if the server list
						// still lacks the lang, showLangNotSubscribedDialog is shown.
						updateLangs(new Response.Listener<GetUserLangs>() {
							@Override
							public void onResponse(GetUserLangs response) {
								if (loadingDialog != null)
									loadingDialog.dismiss();
								if (!LangManager.getInstance().isLangEnabled(lang.getCode())) {
									showLangNotSubscribedDialog();
								}
							}
						});
					}
				})
				.setNegativeButton(R.string.dialog_cancel_btn, null)
				.create().show();
	}

	private void showUnsubscribeDialog(final Lang lang) {
		// Unlike the subscribe dialog, this one uses the stop number and starts no request.
		String message = getString(R.string.dialog_unsubscribe_message,
				LangUtils.serviceName(getContext(), lang),
				LangUtils.serviceStopNumber(getContext(), lang));

		new AlertDialog.Builder(getContext(), R.style.AlertDialog)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_ok, null)
				.show();
	}

	private void showLangNotSubscribedDialog() {
		new AlertDialog.Builder(getContext(), R.style.AlertDialog)
				.setMessage(R.string.dialog_service_not_subscribed_msg)
				.setPositiveButton(R.string.dialog_ok, null)
				.show();
	}

	/**
	 * On success this always calls onUserLangsSynchronized first, then the optional listener,
	 * which may be null. With a listener, a failure closes the progress dialog.
	 */
	private void updateLangs(final Response.Listener<GetUserLangs> listener) {
		VolleyNetworkManager.getInstance().addRequest(new GetUserLangsRequest(new Response.Listener<GetUserLangs>() {
			@Override
			public void onResponse(GetUserLangs response) {
				//Sync langs
				onUserLangsSynchronized();

				if (listener != null) {
					listener.onResponse(response);
				}
			}
		}, listener == null ? null : new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (loadingDialog != null)
					loadingDialog.dismiss();
			}
		}));
	}

	private Response.Listener<RecoverUserPhone> recoverUserPhoneListener = new Response.Listener<RecoverUserPhone>() {
		@Override
		public void onResponse(RecoverUserPhone response) {
			if (loadingDialog != null)
				loadingDialog.dismiss();

			// On "ok" the phone returned by the server, not the typed one, is passed to
			// CodeEnterFragment, which goes on the back stack. Any other status shows the server's
			// error text.
			if ("ok".equals(response.getStatus())) {

				addFragment(R.id.settings_fragment_container, CodeEnterFragment.newInstance(response.getPhone()), true);
				AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_subscribe_confirm_phone_response);
			} else {
				Toast.makeText(getActivity(), response.getErrorDesc(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private Response.ErrorListener recoverUserPhoneErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (loadingDialog != null)
				loadingDialog.dismiss();

			// A transport failure shows the generic description for code 0.
			Toast.makeText(getActivity(), ErrorUtils.getCodeDescription(0), Toast.LENGTH_SHORT).show();
		}
	};

	private Response.Listener<CodeRecover> codeRecoverListener = new Response.Listener<CodeRecover>() {
		@Override
		public void onResponse(CodeRecover response) {

			if (loadingDialog != null)
				loadingDialog.dismiss();

			// Order on success: sync langs, update user stats, send the push token, report login,
			// then pop this screen.
			if ("ok".equals(response.getStatus())) {
				AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_subscribe_confirm_code_response);
				//Server confirmed the code
				//Sync langs
				rootActivityHandler.onUserLangsSynchronized();

				//Update user
				GetUserStats userStats = response.getGetUserStats();
				rootActivityHandler.onUserUpdated(userStats);

				//Send push token after successful code entering
				VolleyNetworkManager.getInstance().addRequest(new SendGcmTokenRequest(Settings.getInstance()
						.getString("googlePushID"), stubListener, null));

				if (loadingDialog != null)
					loadingDialog.dismiss();
				rootActivityHandler.onUserLoggedIn();
				//Close current controller
				onBackPressed();
			} else if ("fail".equals(response.getStatus())) {
				// Only a literal "fail" status shows a message; any other status that is not "ok"
				// just closes the dialog.
				Toast.makeText(getActivity(), response.getErrorDesc(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The push token response needs no handling, and no error listener is passed with it.
	 */
	private Response.Listener<SetGcmToken> stubListener = new Response.Listener<SetGcmToken>() {
		@Override
		public void onResponse(SetGcmToken response) {
			//Stub
		}
	};

	private Response.ErrorListener codeRecoverErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed code request only closes the progress dialog; no message is shown.
			if (loadingDialog != null)
				loadingDialog.dismiss();
		}
	};

}
