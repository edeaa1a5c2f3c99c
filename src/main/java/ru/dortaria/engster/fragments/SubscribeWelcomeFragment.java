/*
 * A subscription welcome card is built here: the layout is inflated, the price line is filled from
 * flavor config, and the language switcher rows are hidden for languages that are already enabled.
 * A start button and an underlined discard link are wired up; each can remove this fragment from
 * the parent's child fragment manager and then ask the parent, cast to BaseTabController, to
 * refresh its subscribe bar, so the parent must be that type. Listeners come from the parent in
 * onAttach, and update() reapplies the hiding and refreshes every switcher after language state
 * changes.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;
import ru.dortaria.engster.utils.LeftMenuItemHandler;
import ru.dortaria.engster.utils.NetworkUtils;
import ru.dortaria.engster.utils.Utils;
import ru.dortaria.engster.view.LangSwitcherWelcome;

public class SubscribeWelcomeFragment extends BaseController {

    /**
     * Assigned both by setListener and in onAttach, so whichever runs last wins; it must be
     * non-null by the time the start button is clicked, since that handler calls it directly.
     */
    private SubscribeWelcomeFragmentListener listener;
    private LeftMenuItemHandler leftMenuItemHandler;

    private LangSwitcherWelcome enSwitcher;
    private LangSwitcherWelcome esSwitcher;
    private LangSwitcherWelcome deSwitcher;
    private LangSwitcherWelcome frSwitcher;
    private LangSwitcherWelcome itSwitcher;

    private View esSeparator;
    private View deSeparator;
    private View frSeparator;
    private View itSeparator;

    private TextView descr;
    private View rootView;
    private CardView langsLayout;

    /**
     * Set to true only by the discard link and never reset, so it records a user dismissal for the
     * lifetime of this instance.
     */
    private boolean isDiscarded = false;

    public void setListener(SubscribeWelcomeFragmentListener listener) {
        this.listener = listener;
    }

    public static SubscribeWelcomeFragment newInstance() {
        return new SubscribeWelcomeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both handlers are looked up on the parent through the base controller each time the
        // fragment attaches.
        leftMenuItemHandler = getParentAsListener(LeftMenuItemHandler.class);
        listener = getParentAsListener(SubscribeWelcomeFragmentListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_8_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The card and separator views found here are kept in fields so that update() can hide
        // them again later.
        langsLayout = (CardView) view.findViewById(R.id.langs_layout);
        langsLayout.setCardElevation(5.0f);
        descr = (TextView) view.findViewById(R.id.w8cDescriptionTV);
        rootView = view.findViewById(R.id.root_layout);
        // Consumes clicks so they don't reach the views underneath
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        esSeparator = view.findViewById(R.id.es_separator);
        deSeparator = view.findViewById(R.id.de_separator);
        frSeparator = view.findViewById(R.id.fr_separator);
        itSeparator = view.findViewById(R.id.it_separator);

        enSwitcher = (LangSwitcherWelcome) view.findViewById(R.id.lang_en_switcher);
        esSwitcher = (LangSwitcherWelcome) view.findViewById(R.id.lang_es_switcher);
        deSwitcher = (LangSwitcherWelcome) view.findViewById(R.id.lang_de_switcher);
        frSwitcher = (LangSwitcherWelcome) view.findViewById(R.id.lang_fr_switcher);
        itSwitcher = (LangSwitcherWelcome) view.findViewById(R.id.lang_it_switcher);

        // The hiding only happens for a logged-in user; update() applies it without that check.
        // Each enabled language hides its own switcher plus one separator: EN hides the es
        // separator, ES the it one, IT the de one, and DE and FR both the fr one. For example,
        // with EN and ES enabled, the en and es switchers and the es and it separators become
        // GONE.
        if(Utils.isUserLoggedIn()){
            for(Lang lang: LangManager.getInstance().getLangs()){
                if(lang.isEnabled()){
                    if(lang.getCode().equalsIgnoreCase(LangManager.EN)){
                        enSwitcher.setVisibility(View.GONE);
                        esSeparator.setVisibility(View.GONE);
                    }else if(lang.getCode().equalsIgnoreCase(LangManager.ES)){
                        esSwitcher.setVisibility(View.GONE);
                        itSeparator.setVisibility(View.GONE);
                    }else if(lang.getCode().equalsIgnoreCase(LangManager.IT)){
                        itSwitcher.setVisibility(View.GONE);
                        deSeparator.setVisibility(View.GONE);
                    }else if(lang.getCode().equalsIgnoreCase(LangManager.DE)){
                        deSwitcher.setVisibility(View.GONE);
                        frSeparator.setVisibility(View.GONE);
                    }else if(lang.getCode().equalsIgnoreCase(LangManager.FR)){
                        frSwitcher.setVisibility(View.GONE);
                        frSeparator.setVisibility(View.GONE);
                    }
                }
            }
        }

        descr.setText(R.string.w8cDescriptionFinalText);

        TextView priceTextView = (TextView) view.findViewById(R.id.w7priceTV);
        // The trial period and the subscription cost fill the format string's placeholders in that
        // order.
        priceTextView.setText(getString(R.string.subscription_fragment_price_per_day_format,
                FlavorConfigs.getTrialPeriod(getContext()),
                FlavorConfigs.getSubscriptionCost(getContext())));

        Button startBtn = (Button) view.findViewById(R.id.w7cStartBtn);
        // The typeface is loaded from the asset file again each time the view is created.
        startBtn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBoldOSC.otf"));
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.defaultManager().analyticsManager.trackScreen(getString(R.string.ga_pushSubscribeAllWelcomeButton));
                // The fragment removes itself and refreshes the parent's bar only when Wi-Fi is on
                // and no user is logged in. In every case the listener is notified afterwards, so
                // the subscribe flow continues even when the card stays on screen.
                if (NetworkUtils.isWifiEnabled() && !Utils.isUserLoggedIn()) {
                    getParentFragment().getChildFragmentManager().beginTransaction().remove(SubscribeWelcomeFragment.this).commit();
                    ((BaseTabController)getParentFragment()).updateSubscribeBarVisibility();
                }
                listener.onSubscribePressed();
            }
        });


        TextView discardButton =  (TextView) view.findViewById(R.id.discard_button);
        Spannable discard = new SpannableString(discardButton.getText());
        // The underline spans the whole label text, taken from whatever the layout set, so
        // changing the label in resources keeps it underlined.
        discard.setSpan(new UnderlineSpan(), 0, discard.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        discardButton.setText(discard);


        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the removal is committed, so anything reading isDiscarded
                // after the removal sees true.
                isDiscarded = true;
                getParentFragment().getChildFragmentManager().beginTransaction().remove(SubscribeWelcomeFragment.this).commit();
                ((BaseTabController)getParentFragment()).updateSubscribeBarVisibility();
            }
        });
    }

    /**
     * Scrolls the switcher's horizontal content to x = 0 when enabled, or to the view's width when
     * disabled; a width of 300 gives scrollTo(300, 0). Before layout the width is 0, so both
     * states land at 0.
     */
    public void initSwitcher(View v, boolean enabled, boolean animated) {
        HorizontalScrollView hsv = (HorizontalScrollView) v.findViewById(R.id.lslContentHSV);
        int offset = (enabled) ? 0 : hsv.getWidth();
        if (animated) hsv.smoothScrollTo(offset, 0); else hsv.scrollTo(offset, 0);
    }

    /**
     * The view fields must already be set, so this is only valid after onViewCreated. Hiding here
     * is one-way: nothing is set back to VISIBLE, so a language that becomes disabled does not
     * bring its switcher back.
     */
    public void update(){
        for(Lang lang: LangManager.getInstance().getLangs()){
            if(lang.isEnabled()){
                if(lang.getCode().equalsIgnoreCase(LangManager.EN)){
                    enSwitcher.setVisibility(View.GONE);
                    esSeparator.setVisibility(View.GONE);
                }else if(lang.getCode().equalsIgnoreCase(LangManager.ES)){
                    esSwitcher.setVisibility(View.GONE);
                    itSeparator.setVisibility(View.GONE);
                }else if(lang.getCode().equalsIgnoreCase(LangManager.IT)){
                    itSwitcher.setVisibility(View.GONE);
                    deSeparator.setVisibility(View.GONE);
                }else if(lang.getCode().equalsIgnoreCase(LangManager.DE)){
                    deSwitcher.setVisibility(View.GONE);
                    frSeparator.setVisibility(View.GONE);
                }else if(lang.getCode().equalsIgnoreCase(LangManager.FR)){
                    frSwitcher.setVisibility(View.GONE);
                    frSeparator.setVisibility(View.GONE);
                }
            }
        }
        // Each switcher refreshes its own state after the visibility pass, hidden ones included.
        enSwitcher.update();
        esSwitcher.update();
        deSwitcher.update();
        frSwitcher.update();
        itSwitcher.update();
    }

    @Override
    protected String getFragmentTag() {
        // The fully qualified class name serves as this fragment's tag.
        return SubscribeWelcomeFragment.class.getName();
    }

    /**
     * Of the two callbacks, this class itself only invokes onSubscribePressed.
     */
    public interface SubscribeWelcomeFragmentListener {

        void onSkipPressed();

        void onSubscribePressed();
    }

    public boolean isDiscarded() {
        return isDiscarded;
    }
}
