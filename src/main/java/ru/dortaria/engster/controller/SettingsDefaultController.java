/*
 * A settings screen that attaches or detaches the user's phone number, toggles the widget
 * notification and training push flags kept in Settings, switches the app locale between "uz" and
 * "ru", toggles study languages, and opens the store page to rate the app. onCreate derives
 * userExists and phoneAssigned from the current user, and onViewCreated uses them to choose the
 * phone field's content and the attach button's action; updateOnUserAuthorized and
 * updateOnUserLogout later recompute the same UI. Actions that need the server go to the parent
 * through SettingsDefaultControllerListener, and their results come back in handleMessage as codes
 * 165 and 170. All view fields are set in onViewCreated, so the public update methods need the
 * view to exist first.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.logic.App;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.logic.User;
import ru.dortaria.engster.remote.models.LangActivateRequest;
import ru.dortaria.engster.service.ClipboardMonitorService;
import ru.dortaria.engster.utils.PhoneUtils;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.utils.UserController;
import ru.dortaria.engster.utils.Utils;
import ru.dortaria.engster.view.AutoResizeTypefaceTextView;
import ru.dortaria.engster.view.FloatingHintTypefaceEditText;
import ru.dortaria.engster.view.LangSwitcher;

/**
 * Use the {@link SettingsDefaultController#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsDefaultController extends BaseController {

    /**
     * Resolved from the parent in onAttach; the phone and user callbacks check it for null, but
     * switcherClicked does not.
     */
    private SettingsDefaultControllerListener listener;
    private CardView settingsCardView;
    private LinearLayout pushSettingsLinearLayout;
    private LinearLayout widgetSettingsLinearLayout;
    private AutoResizeTypefaceTextView pushNotificationPrefLabel;
    private AutoResizeTypefaceTextView widgetNotificationPrefLabel;
    private TextView phoneCodeView;
    private View phoneInputLayout;
    private FloatingHintTypefaceEditText phoneInput;
    private Button phoneAttachBtn;
    /**
     * True only for a user whose remote_id differs from User.NO_ID; phoneAssigned can only be true
     * when this is true.
     */
    private boolean userExists = false;
    private boolean phoneAssigned = false;
    private LinearLayout langSettingsLinearLayout;
    private Button rateAppBtn;
    /**
     * Only dismissed in the shown code, and each dismissal checks it for null first.
     */
    private ProgressDialog langSetDialog;
    /**
     * Routes clicks from all five language switchers to switcherClicked.
     */
    private LangSwitcher.LangSwitcherListener langSwitcherListener = new LangSwitcher.LangSwitcherListener() {
        @Override
        public void switcherClicked(LangSwitcher switcher) {
            SettingsDefaultController.this.switcherClicked(switcher);
        }
    };
    private LinearLayout langsLayout;
    private LangSwitcher langSwitcherEn;
    private LangSwitcher langSwitcherIt;
    private LangSwitcher langSwitcherEs;
    private LangSwitcher langSwitcherFr;
    private LangSwitcher langSwitcherDe;

    public interface SettingsDefaultControllerListener {
        void confirmPhoneNumber(String phoneExt);

        void switchLang(Lang lang, boolean turnOn);

        void dropUser();

        void deletePhone();
    }

    private TextView.OnEditorActionListener phoneDoneActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Reacts to a hardware Enter (event is non-null) or the keyboard's Done action, and
            // returns false so the action is not consumed.
            if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                attachPhoneRequest();
            }
            return false;
        }
    };

    private View.OnClickListener rateAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
            try {
                // Tries the store app's market URI first; if no activity handles it, opens the
                // store's web page for the same package.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    };

    private View.OnClickListener attachPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            attachPhoneRequest();
        }
    };

    /**
     * Used on the attach button whenever a phone is assigned, turning it into a detach action.
     */
    private View.OnClickListener deletePhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.deletePhone();
            }
        }
    };

    public SettingsDefaultController() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsDefaultController.
     */
    public static SettingsDefaultController newInstance() {
        return new SettingsDefaultController();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getParentAsListener(SettingsDefaultControllerListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onViewCreated, which reads both flags to set up the phone row.
        User user = UserController.getInstance().getUser();

        userExists = ((user != null) && (user.remote_id != User.NO_ID));

        phoneAssigned = (userExists && !TextUtils.isEmpty(user.phone));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settingsCardView = (CardView) view.findViewById(R.id.settings_card_view);
        settingsCardView.setPreventCornerOverlap(false);
        settingsCardView.setContentPadding(2, 0, 2, 0);

        phoneCodeView = (TextView) view.findViewById(R.id.phone_code_view);
        phoneInputLayout = view.findViewById(R.id.csPhoneLLH);
        // A tap anywhere on the phone row focuses the field and forces the soft keyboard open.
        phoneInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) App.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneInput, InputMethodManager.SHOW_FORCED);
            }
        });

        widgetSettingsLinearLayout = (LinearLayout) view.findViewById(R.id.csWidgetParamsLLH);
        pushSettingsLinearLayout = (LinearLayout) view.findViewById(R.id.csPushParamsLLH);
        langSettingsLinearLayout = (LinearLayout) view.findViewById(R.id.csLangParamsLLH);

        // Each settings row has its own lslContentMaskIV child, so the lookup is scoped to the row
        // and does not collide with the others.
        final ImageView maskImageView = (ImageView) widgetSettingsLinearLayout.findViewById(R.id.lslContentMaskIV);
        maskImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag defaults to true when unset; the switcher animates to the new value,
                // and turning the widget off also cancels the clipboard monitor's notification by
                // its id.
                boolean widgetEnabled = Settings.getInstance().getBoolean("widget_enabled", true);
                Settings.getInstance().put("widget_enabled", !widgetEnabled);
                initSwitcher(widgetSettingsLinearLayout, !widgetEnabled, true);
                if (widgetEnabled) {
                    NotificationManager manager = (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(ClipboardMonitorService.NOTIFICATION_ID);
                }
            }
        });

        final ImageView maskImageView1 = (ImageView) pushSettingsLinearLayout.findViewById(R.id.lslContentMaskIV);
        maskImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean trainingPushEnabled = Settings.getInstance().getBoolean("training_push", true);
                Settings.getInstance().put("training_push", !trainingPushEnabled);
                initSwitcher(pushSettingsLinearLayout, !trainingPushEnabled, true);
            }
        });

        final ImageView maskImageView2 = (ImageView) langSettingsLinearLayout.findViewById(R.id.lslContentMaskIV);
        maskImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any locale other than "uz" switches to "uz", and "uz" switches to "ru".
                boolean isUzbekLang = App.getLocale().equals("uz");
                if (isUzbekLang){
                    App.setLocale(getContext(), "ru");
                } else {
                    App.setLocale(getContext(), "uz");
                }
                // The activity is finished and restarted so the new locale applies; the extra
                // carries the SETTINGS tab's ordinal so the restart lands back on this screen.
                final Intent i = new Intent(getContext(), RootActivity.class);
                i.putExtra("extra_root_tab", BaseTabController.TabFragment.SETTINGS.ordinal());
                getActivity().finish();
                getActivity().startActivity(i);
            }
        });

        // The locale row exists only in the Uzbekistan flavor.
        langSettingsLinearLayout.setVisibility(FlavorConfigs.isUzbekistan() ? View.VISIBLE : View.GONE);

        widgetNotificationPrefLabel = (AutoResizeTypefaceTextView) view.findViewById(R.id.csWidgetParamsTV);
        // The labels start at 17 and may shrink to 12.5 to fit.
        widgetNotificationPrefLabel.setMinTextSize(12.5f);
        widgetNotificationPrefLabel.setTextSize(17f);

        pushNotificationPrefLabel = (AutoResizeTypefaceTextView) view.findViewById(R.id.csPushParamsTV);
        pushNotificationPrefLabel.setMinTextSize(12.5f);
        pushNotificationPrefLabel.setTextSize(17f);

        langsLayout = (LinearLayout) view.findViewById(R.id.langs_layout);

        langSwitcherEn = (LangSwitcher) view.findViewById(R.id.lang_en_switcher);
        langSwitcherEn.setLangSwitcherListener(langSwitcherListener);

        langSwitcherEs = (LangSwitcher) view.findViewById(R.id.lang_es_switcher);
        langSwitcherEs.setLangSwitcherListener(langSwitcherListener);

        langSwitcherIt = (LangSwitcher) view.findViewById(R.id.lang_it_switcher);
        langSwitcherIt.setLangSwitcherListener(langSwitcherListener);

        langSwitcherDe = (LangSwitcher) view.findViewById(R.id.lang_de_switcher);
        langSwitcherDe.setLangSwitcherListener(langSwitcherListener);

        langSwitcherFr = (LangSwitcher) view.findViewById(R.id.lang_fr_switcher);
        langSwitcherFr.setLangSwitcherListener(langSwitcherListener);

        phoneInput = (FloatingHintTypefaceEditText) view.findViewById(R.id.csPhoneET);
        phoneInput.setOnEditorActionListener(phoneDoneActionListener);
        phoneInput.addMaskedWatcher(getString(R.string.phone_mask));
        phoneAttachBtn = (Button) view.findViewById(R.id.csPhoneAttachBtn);

        // In this branch phoneAssigned is always true, so the button gets the detach text and the
        // delete listener; the number is shown formatted with the digits of the displayed country
        // code.
        if (userExists && phoneAssigned) {
            String phoneNumber = UserController.getInstance().getUser().phone;
            String phoneCode = phoneCodeView.getText().toString().replaceAll("[^0-9]", "");

            phoneInput.setText(PhoneUtils.phoneToString(phoneCode, phoneNumber));

            phoneAttachBtn.setText(phoneAssigned ? R.string.csAssociateBtnTextDettach : R.string.csAssociateBtnTextAttach);

            phoneAttachBtn.setOnClickListener(deletePhoneClickListener);
        } else {
            phoneAttachBtn.setOnClickListener(attachPhoneClickListener);
        }

        // The field is locked while a phone is assigned, so a new number can be typed only after
        // detaching.
        phoneInput.setEnabled(!phoneAssigned);

        rateAppBtn = (Button) view.findViewById(R.id.rate_app_btn);
        rateAppBtn.setOnClickListener(rateAppClickListener);

        updateLangsLayoutVisibility();

        // The three switcher updates wait for the first pre-draw, because the rows have no width
        // before layout.
        updateWidgetSwitcher();

        updateTrainingPushSwitcher();

        updateLangPrefSwitcher();
    }

    /**
     * A switcher is a horizontal scroll: on scrolls to x 0 and off scrolls to the view's width.
     * Before layout the width is 0, so both states would land at 0, which is why callers wait for
     * a pre-draw.
     */
    public void initSwitcher(View v, boolean isOn, boolean withAnimation) {
        HorizontalScrollView hsv = (HorizontalScrollView) v.findViewById(R.id.lslContentHSV);
        int pos = isOn ? 0 : hsv.getWidth();
        if (withAnimation) {
            hsv.smoothScrollTo(pos, 0);
        } else {
            hsv.scrollTo(pos, 0);
        }
    }

    public void switcherClicked(LangSwitcher switcher) {
        // A fresh Lang is built from LangManager's entry for the switcher's code, so the listener
        // never receives the switcher's own object.
        Lang clicked = new Lang(LangManager.getInstance().getLang(switcher.getLang().getCode()));
        if (!Utils.isUserLoggedIn()) {
            Toast.makeText(getActivity(), R.string.langcPleaseAuth, Toast.LENGTH_SHORT).show();
        } else {
            // Asks for the opposite of the current state: a language that is enabled is sent with
            // turnOn false, and a disabled one with turnOn true.
            boolean enabled = LangManager.getInstance().isLangEnabled(clicked.getCode());

            listener.switchLang(clicked, !enabled);
        }
    }

    private void attachPhoneRequest() {
        AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_subscribe_attach_phone_pressed);
        String phoneCode = phoneCodeView.getText().toString();
        String phoneNumber = phoneInput.getText().toString();
        // The code and number are joined and stripped to digits, and at least 11 digits are
        // required. For example, a one-digit code plus ten digits gives 11 and is sent; one plus
        // nine gives 10 and shows the error toast.
        String phone = (phoneCode + phoneNumber).replaceAll("[^0-9]", "");
        if (phone.length() < 11) {
            Toast.makeText(getActivity(), R.string.incorrect_phone_number, Toast.LENGTH_SHORT).show();
        } else if (listener != null) {
            listener.confirmPhoneNumber(phone);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        UserController.getInstance().getUser();
        int code = msg.what;
        switch (code) {
            // The result of a language activation: close the progress dialog, then drop the user
            // if the server reports them unsubscribed, or else refresh the switchers.
            case 165:
                if (langSetDialog != null) {
                    langSetDialog.dismiss();
                }
                LangActivateRequest langActivateRequest = (LangActivateRequest) msg.obj;

                if (langActivateRequest.isUserUnsubscribed()) {
                    if (listener != null) {
                        listener.dropUser();
                    }
                } else {
                    updateLangs();
                }

                break;
            // Refreshes the switchers and closes the dialog.
            case 170:
                updateLangs();

                if (langSetDialog != null) {
                    langSetDialog.dismiss();
                }
                break;
        }
        // Returns false for every code, including the two it handles.
        return false;
    }

    /**
     * Puts the phone row back to an empty, editable attach state and hides the language list; the
     * view must already exist.
     */
    public void updateOnUserLogout() {
        updateLangsLayoutVisibility();
        phoneInput.setText("");
        phoneInput.setEnabled(true);
        phoneAttachBtn.setText(R.string.csAssociateBtnTextAttach);
        phoneAttachBtn.setOnClickListener(attachPhoneClickListener);

        if (langSetDialog != null && langSetDialog.isShowing()) {
            langSetDialog.dismiss();
        }
    }

    public void updateOnUserAuthorized() {
        String phoneCode = phoneCodeView.getText().toString().replaceAll("[^0-9]", "");
        User user = UserController.getInstance().getUser();
        // Recomputes both flags with the same rules as onCreate, because the user may have changed
        // since the view was built.
        userExists = ((user != null) && (user.remote_id != User.NO_ID));

        phoneAssigned = (userExists && !TextUtils.isEmpty(user.phone));

        if (userExists && phoneAssigned) {
            phoneInput.setText(
                    PhoneUtils.phoneToString(phoneCode, UserController.getInstance().getUser().phone));
        }

        phoneInput.setEnabled(!phoneAssigned);

        phoneAttachBtn.setText(phoneAssigned ? R.string.csAssociateBtnTextDettach : R.string.csAssociateBtnTextAttach);

        updateLangs();

        updateLangsLayoutVisibility();

        // Sets the button's action to match the text chosen above, so the detach text always comes
        // with the delete listener.
        if (phoneAssigned) {
            phoneAttachBtn.setOnClickListener(deletePhoneClickListener);
        } else {
            phoneAttachBtn.setOnClickListener(attachPhoneClickListener);
        }
    }

    /**
     * Each switcher refreshes its own display; the method reads no state here.
     */
    public void updateLangs() {
        langSwitcherEn.update();
        langSwitcherEs.update();
        langSwitcherIt.update();
        langSwitcherFr.update();
        langSwitcherDe.update();
    }

    public void updateWidgetSwitcher() {
        widgetSettingsLinearLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself, so it runs only on the first pre-draw after
                        // registration. Returning false cancels that frame, so the next frame
                        // draws with the scroll already applied.
                        widgetSettingsLinearLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        boolean enabled = Settings.getInstance().getBoolean("widget_enabled", true);
                        initSwitcher(widgetSettingsLinearLayout, enabled, true);
                        return false;
                    }
                });
    }

    private void updateLangsLayoutVisibility() {
        // The language list is shown only to a logged-in user in a flavor that is not
        // English-only.
        langsLayout.setVisibility((Utils.isUserLoggedIn() && (!FlavorConfigs.isOnlyEng(getContext()))) ? View.VISIBLE : View.GONE);
    }

    public void updateTrainingPushSwitcher() {
        pushSettingsLinearLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        pushSettingsLinearLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        boolean enabled = Settings.getInstance().getBoolean("training_push", true);
                        initSwitcher(pushSettingsLinearLayout, enabled, true);
                        return false;
                    }
                });
    }

    public void updateLangPrefSwitcher() {
        langSettingsLinearLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        langSettingsLinearLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        boolean isUzbekLang = App.getLocale().equals("uz");
                        // The switcher shows as on while the locale is anything but "uz", matching
                        // the toggle logic in the row's click handler.
                        initSwitcher(langSettingsLinearLayout, !isUzbekLang, true);
                        return false;
                    }
                });
    }
}
