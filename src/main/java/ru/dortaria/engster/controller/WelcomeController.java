/*
 * Shows a swipeable onboarding sequence of seven pages, each a child fragment inflated from its
 * own layout, with a PagerView indicator below that follows the swipe and can be tapped to jump to
 * a page. The outer controller builds every page fragment in onCreate, hands them to a
 * FragmentPagerAdapter in onViewCreated, and copies the ViewPager's scroll progress into the
 * indicator's fractional current value. Each page sets fonts from assets on its text and connects
 * its buttons to one shared listener owned by the outer controller. That listener stores the
 * "welcomed" flag in Settings, sends an analytics event and reports start or skip to the parent,
 * which must implement WelcomeControllerListener.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.view.AutoResizeTextView;
import ru.dortaria.engster.view.PagerView;

/**
 * Fragment hosting the welcome pager; the parent resolved in onAttach receives the final start or
 * skip decision.
 */
public class WelcomeController extends BaseController {

    private ViewPager viewPager;
    private PagerView pagerView;
    private ProgressDialog authDialog;

    /**
     * Page order follows this array: pager position i shows layouts[i], and its length sets both
     * the number of pages and the indicator's count.
     */
    private final int[] layouts = {R.layout.welcome_1_layout, R.layout.welcome_2_layout, R.layout.welcome_3_layout, R.layout.welcome_4_layout, R.layout.welcome_5_layout, R.layout.welcome_6_layout, R.layout.welcome_7_layout};

    /**
     * Filled once in onCreate with one fragment per layout; the adapter reads from it by position
     * through controllerForIndex.
     */
    private final List<WelcomeSubcontroller> subcontrollers = new ArrayList<>(10);
    private WelcomeControllerListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The shared sub-listener calls this field directly on start and skip with no null check,
        // so it has to be resolved before any page button is tapped.
        listener = getParentAsListener(WelcomeControllerListener.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_controller_layout, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages are built here, before the adapter asks for them; each carries its position and
        // layout in arguments, which the system restores on recreation, whereas the listener
        // passed to newInstance is only a field.
        for (int i = 0; i < layouts.length; i++) {
            WelcomeSubcontroller subcontroller = WelcomeSubcontroller.newInstance(subControllerListener);
            Bundle args = new Bundle();
            args.putInt(WelcomeSubcontroller.PREF_INDEX, i);
            args.putInt(WelcomeSubcontroller.PREF_LAYOUT_RESOURCE, layouts[i]);
            subcontroller.setArguments(args);
            subcontrollers.add(subcontroller);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.wclContentVP);
        pagerView = (PagerView) view.findViewById(R.id.wclPagerSwitcherPV);

        // The adapter's methods delegate to the public helpers below; getItemPosition returns the
        // page's own stored index, so the pager keeps each fragment at its original position.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override public int getCount() {return subcontrollersCount();}
            @Override public Fragment getItem(int position) {return controllerForIndex(position);}
            @Override public int getItemPosition(Object object) {return controllerPosition((WelcomeSubcontroller) object);}
        });
        // The first page is reported here; later pages are reported by the change listener
        // registered below, through viewPagerChangedPage.
        AppManager.defaultManager().analyticsManager.trackWelcomeScreen(1);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                viewPagerScrolled(viewPager, position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                viewPagerChangeScrollState(viewPager, state);
            }

            @Override
            public void onPageSelected(int page) {
                viewPagerChangedPage(viewPager, page);
            }
        });


        // Colours and stroke are plain fields on the indicator; the stroke is 1dp converted to
        // pixels for the screen, e.g. 3 px at a display density of 3.0.
        pagerView.sColor = 0xFF808080;
        pagerView.cColor = 0xFF808080;
        // current is a float page position starting at the first page; viewPagerScrolled keeps
        // updating it while the user drags.
        pagerView.current = 0;
        pagerView.stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics());

        pagerView.count = layouts.length;
        // Redraws the indicator with count set to the number of layouts, 7 here.
        pagerView.invalidate();
        pagerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {return pagerViewTouched(pagerView, event);}
        });

    }

    public int subcontrollersCount() {
        return subcontrollers.size();
    }

    /**
     * Returns null for an index outside 0..size-1 instead of throwing.
     */
    public WelcomeSubcontroller controllerForIndex(int index) {
        return index < subcontrollers.size() && index >= 0 ? subcontrollers.get(index) : null;
    }

    /**
     * Uses the index the page read from its arguments in its own onCreate.
     */
    public int controllerPosition(WelcomeSubcontroller controller) {
        return controller.index;
    }


    public void viewPagerChangedPage(ViewPager vp, int page) {
        // page is 0-based and analytics screens are 1-based: selecting the third page (page 2)
        // reports screen 3.
        AppManager.defaultManager().analyticsManager.trackWelcomeScreen(page + 1);
    }

    public void viewPagerScrolled(ViewPager vp, int position, float positionOffset, int positionOffsetPixels) {
        // Adding the offset gives a fractional position during a drag: halfway from page 1 to page
        // 2 yields 1 + 0.5 = 1.5, so the indicator can draw between those two pages.
        pagerView.current = position + positionOffset;
        pagerView.invalidate();
    }

    public void viewPagerChangeScrollState(ViewPager vp, int state) {

    }

    // Tapping the page indicator jumps to the page under the touch position
    public boolean pagerViewTouched(PagerView pv, MotionEvent m) {
        // Returning true for DOWN keeps the touch stream coming so the matching UP arrives; any
        // other action such as MOVE returns false.
        boolean result = true;
        if (m.getAction() == MotionEvent.ACTION_UP) {
            // The indicator width is split into count equal slots and the tap's x picks one: width
            // 700 px with 7 pages gives 100 px slots, so a tap at x = 250 selects index 2, the
            // third page.
            float pos = pv.getWidth() / (float)pv.count;
            float x = m.getX();
            int number = (int) (x / pos);
            viewPager.setCurrentItem(number);
        } else if (m.getAction() != MotionEvent.ACTION_DOWN){
            result = false;
        }
        return result;
    }

    /**
     * Shared by every page; both callbacks set "welcomed" to true in Settings before handing
     * control to the parent listener.
     */
    private WelcomeSubControllerListener subControllerListener = new WelcomeSubControllerListener() {

        @Override
        public void startLearnBtnPressed() {
            AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_subscribe_welcome_subscribe_pressed);
            Settings.getInstance().put("welcomed", true);
            listener.onStartLearn();
        }

        @Override
        public void closeWelcome() {
            Settings.getInstance().put("welcomed", true);
            AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_pushCloseWelcome);
            listener.onSkipWelcome();
            // The translate-screen event is sent after the parent's onSkipWelcome has returned.
            AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_translate_screen);
        }
    };

    private interface WelcomeSubControllerListener {

        void startLearnBtnPressed();

        void closeWelcome();
    }

    /**
     * One onboarding page; which layout it shows and how it is styled come entirely from the
     * arguments set by the outer controller.
     */
    public static class WelcomeSubcontroller extends Fragment {

        public static final String PREF_INDEX = "PREF_INDEX";
        public static final String PREF_LAYOUT_RESOURCE = "PREF_LAYOUT_RESOURCE";

        /**
         * 0 and -1 are placeholders until onCreate reads the arguments; onCreateView relies on
         * layoutResource being set by then.
         */
        private int layoutResource = 0;
        private int index = -1;

        private WelcomeSubControllerListener listener;

        public static WelcomeSubcontroller newInstance(final WelcomeSubControllerListener listener) {
            final WelcomeSubcontroller wsc = new WelcomeSubcontroller();
            wsc.listener = listener;
            return wsc;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            // getArguments() must be non-null here, so a page is only usable when built with
            // setArguments as in the outer onCreate.
            layoutResource = getArguments().getInt(PREF_LAYOUT_RESOURCE);
            index = getArguments().getInt(PREF_INDEX);
            // A page that the system recreates has no listener from newInstance; it takes its
            // parent's.
            if (listener == null) listener = ((WelcomeController) getParentFragment()).subControllerListener;
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflating with a null parent and no attach gives a detached view that the pager
            // attaches itself.
            View v = inflater.inflate(layoutResource, null, false);
            init(v);
            return v;
        }

        private void init(View layout) {
            // Styling is chosen by layout resource id; an id not listed leaves the view as
            // inflated. Layouts 1 to 5 all get the same title and description font pair.
            switch (layoutResource) {
                case R.layout.welcome_1_layout:
                    initTitleAndDesc(layout.findViewById(R.id.w1cTitleTV), layout.findViewById(R.id.w1cDescriptionTV));
                    break;
                case R.layout.welcome_2_layout:
                    initTitleAndDesc(layout.findViewById(R.id.w2cTitleTV), layout.findViewById(R.id.w2cDescriptionTV));
                    break;
                case R.layout.welcome_3_layout:
                    initTitleAndDesc(layout.findViewById(R.id.w3cTitleTV), layout.findViewById(R.id.w3cDescriptionTV));
                    break;
                case R.layout.welcome_4_layout:
                    initTitleAndDesc(layout.findViewById(R.id.w4cTitleTV), layout.findViewById(R.id.w4cDescriptionTV));
                    break;
                case R.layout.welcome_5_layout:
                    initTitleAndDesc(layout.findViewById(R.id.w5cTitleTV), layout.findViewById(R.id.w5cDescriptionTV));
                    break;
                case R.layout.welcome_6_layout:
                    init6Welcome(layout);
                    break;
                case R.layout.welcome_7_layout:
                    TextView w7cDescriptionTV = (TextView) layout.findViewById(R.id.w5cDescriptionTV);
                    // The description is formatted with the trial period from FlavorConfigs, so
                    // its text depends on the build flavor.
                    w7cDescriptionTV.setText(getString(R.string.w7cDescriptionText, FlavorConfigs.getTrialPeriod(getContext())));
                    init7Welcome(layout);
                    break;
                case R.layout.welcome_8_layout:
                    init8Welcome(layout);
                    break;
            }
        }

        private void init6Welcome(View layout) {
            // Each call loads the typefaces from assets anew.
            Typeface boldTF = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBoldC.otf");
            Typeface bookTF = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBookC.otf");

            final int[] numbers = {R.id.w6cNumber1TV, R.id.w6cNumber2TV, R.id.w6cNumber3TV, R.id.w6cNumber4TV};
            final int[] platforms = {R.id.w6cPlatform1TV, R.id.w6cPlatform2TV, R.id.w6cPlatform3TV, R.id.w6cPlatform4TV};

            // The two id arrays are paired by position, so number i and platform i form one row;
            // the loop stops at the shorter array.
            for (int i = 0; i < numbers.length && i < platforms.length; i++) {
                TextView num = (TextView) layout.findViewById(numbers[i]);
                TextView plat = (TextView) layout.findViewById(platforms[i]);
                num.setTypeface(boldTF);
                plat.setTypeface(bookTF);
                ((AutoResizeTextView)plat).setMinTextSize(12);
            }

            TextView title = (TextView) layout.findViewById(R.id.w6cTitleTV);
            title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/officsm1.ttf"));

            Button startB = (Button) layout.findViewById(R.id.w6cStartBtn);
            startB.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBoldOSC.otf"));
            startB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBtnPressed((Button) v);
                }
            });
        }

        private void init7Welcome(final View layout) {
            TextView priceTextView = (TextView) layout.findViewById(R.id.w7priceTV);
            // The daily price comes from FlavorConfigs, so the figure shown depends on the build
            // flavor.
            priceTextView.setText(getString(R.string.subscription_price_per_day_format, FlavorConfigs.getSubscriptionCost(getContext())));
            final Button startB = (Button) layout.findViewById(R.id.w7cStartBtn);
            startB.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBoldOSC.otf"));
            startB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBtnPressed((Button) v);
                }
            });
            final Button closeBtn = (Button) layout.findViewById(R.id.discard_button);

            // The underline covers the whole label and is built over the text already set in the
            // layout; a later setText would replace it.
            Spannable spannable = new SpannableString(closeBtn.getText());
            Object underlineSpan = new UnderlineSpan();
            spannable.setSpan(underlineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            closeBtn.setText(spannable);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping sets the welcomed flag and informs the parent through
                    // onSkipWelcome.
                    listener.closeWelcome();
                }
            });
        }

        /**
         * Same start and close wiring as the seventh page, but the price uses the per-each format
         * string.
         */
        private void init8Welcome(final View layout) {
            TextView priceTextView = (TextView) layout.findViewById(R.id.w7priceTV);
            priceTextView.setText(getString(R.string.subscription_price_per_day_for_each_format, FlavorConfigs.getSubscriptionCost(getContext())));
            final Button startB = (Button) layout.findViewById(R.id.w7cStartBtn);
            startB.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBoldOSC.otf"));
            startB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startBtnPressed((Button) v);
                }
            });
            final Button closeBtn = (Button) layout.findViewById(R.id.discard_button);

            Spannable spannable = new SpannableString(closeBtn.getText());
            Object underlineSpan = new UnderlineSpan();
            spannable.setSpan(underlineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            closeBtn.setText(spannable);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.closeWelcome();
                }
            });
        }

        /**
         * Forwards to the shared listener, which stores the welcomed flag and calls onStartLearn;
         * the Button argument is not read.
         */
        public void startBtnPressed(final Button btn) {
            if (listener != null)
                listener.startLearnBtnPressed();
        }


        /**
         * Both views are cast to TextView, so the ids passed in must refer to TextViews in the
         * layout.
         */
        private void initTitleAndDesc(View title, View description) {
            ((TextView) title).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/officsm1.ttf"));
            ((TextView) description).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBookC.otf"));
        }
    }

    /**
     * Implemented by the parent: onStartLearn follows the start button and onSkipWelcome the close
     * button, each after "welcomed" has been stored.
     */
    public interface WelcomeControllerListener {

        public void onStartLearn();

        public void onSkipWelcome();

    }
}
