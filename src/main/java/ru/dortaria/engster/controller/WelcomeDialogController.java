/*
 * Shows a frameless welcome dialog whose content is a ViewPager of seven page fragments, with a
 * PagerView row of indicators kept in step with scrolling and taps. The page fragments are built
 * once in onCreate, and each gets its page index and layout id through arguments. The pager's
 * adapter then serves them from the subcontrollers list. Page buttons report back through one
 * shared listener object. Both starting to learn and closing store the "welcomed" setting; the
 * first then notifies the parent through WelcomeDialogControllerListener, and the second dismisses
 * the dialog.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import ru.dortaria.engster.controller.base.BaseDialogFragment;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.utils.LeftMenuItemHandler;
import ru.dortaria.engster.utils.RootActivityHandler;
import ru.dortaria.engster.utils.Settings;
import ru.dortaria.engster.view.AutoResizeTextView;
import ru.dortaria.engster.view.PagerView;

public class WelcomeDialogController extends BaseDialogFragment {

    private LeftMenuItemHandler leftMenuItemHandler;
    private RootActivityHandler rootActivityHandler;
    /**
     * Receives onStartLearn. startLearnBtnPressed calls it without a null check, so the parent is
     * expected to implement WelcomeDialogControllerListener.
     */
    private WelcomeDialogControllerListener listener;

    private ViewPager viewPager;
    private PagerView pagerView;
    private ProgressDialog authDialog;

    /**
     * Page layouts in display order. The array index becomes each page's position, and the array
     * length sets both the page count and the indicator count.
     */
    private final int[] layouts = {
            R.layout.welcome_1_layout,
            R.layout.welcome_2_layout,
            R.layout.welcome_3_layout,
            R.layout.welcome_4_layout,
            R.layout.welcome_5_layout,
            R.layout.welcome_6_layout,
            R.layout.welcome_7_layout
    };

    /**
     * Filled once in onCreate with one fragment per entry of layouts; the capacity of 10 only
     * sizes the backing array.
     */
    private final List<WelcomeSubcontroller> subcontrollers = new ArrayList<WelcomeSubcontroller>(10);

    /**
     * One instance is shared by every page. A page recreated by the system fetches it from this
     * dialog in its own onCreate.
     */
    private WelcomeSubControllerListener subControllerListener = new WelcomeSubControllerListener() {
        @Override
        public void startLearnBtnPressed() {
            // Stores the flag first and then hands control to the parent; the dialog is not
            // dismissed here.
            Settings.getInstance().put("welcomed", true);
            listener.onStartLearn();
        }

        @Override
        public void closeWelcome() {
            Settings.getInstance().put("welcomed", true);
            // Logs the close, dismisses the dialog, then records the translate screen.
            AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_pushCloseWelcome);
            WelcomeDialogController.this.dismiss();
            AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_translate_screen);
        }
    };

    public interface WelcomeDialogControllerListener {
        void onStartLearn();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each lookup asks the parent for the given listener type. All three are resolved here,
        // before onCreate builds the pages.
        leftMenuItemHandler = getParentAsListener(LeftMenuItemHandler.class);
        rootActivityHandler = getParentAsListener(RootActivityHandler.class);
        listener = getParentAsListener(WelcomeDialogControllerListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome_controller_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Create one subcontroller per welcome page
        for (int i = 0; i < layouts.length; i++) {
            // Each page gets the listener directly, while the index and layout travel in arguments
            // so a rebuilt page can still read them. For example, i = 2 gives index 2 and
            // welcome_3_layout.
            WelcomeSubcontroller subcontroller = WelcomeSubcontroller.newInstance(subControllerListener);

            Bundle bundle = new Bundle();
            bundle.putInt(WelcomeSubcontroller.PREF_INDEX, i);
            bundle.putInt(WelcomeSubcontroller.PREF_LAYOUT_RESOURCE, layouts[i]);
            subcontroller.setArguments(bundle);

            subcontrollers.add(subcontroller);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager  = (ViewPager) view.findViewById(R.id.wclContentVP);
        pagerView  = (PagerView) view.findViewById(R.id.wclPagerSwitcherPV);

        // The adapter uses the child fragment manager, so pages belong to this dialog and their
        // getParentFragment() returns it; page recreation relies on this.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return subcontrollersCount();
            }

            @Override
            public Fragment getItem(int position) {
                return controllerForIndex(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // Reports the page's stored index as its position, so the page built with i = 3
                // returns 3.
                return controllerPosition((WelcomeSubcontroller) object);
            }
        });

        // Analytics page numbers are 1-based. The first page is tracked here directly, and later
        // pages are tracked in viewPagerChangedPage as page + 1.
        AppManager.defaultManager().analyticsManager.trackWelcomeScreen(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) { WelcomeDialogController.this.viewPagerChangedPage(viewPager, page); }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { WelcomeDialogController.this.viewPagerScrolled(viewPager, position, positionOffset, positionOffsetPixels); }

            @Override
            public void onPageScrollStateChanged(int state) { WelcomeDialogController.this.viewPagerChangeScrollState(viewPager, state); }
        });


        // Sets the same colour for both indicator states, makes the first page current, converts a
        // 1dp stroke to pixels, and creates one indicator per layout.
        pagerView.sColor = 0xFF808080;
        pagerView.cColor = 0xFF808080;
        pagerView.current = 0;
        pagerView.stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics());
        pagerView.count = layouts.length;
        pagerView.invalidate();
        pagerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return pagerViewTouched(pagerView, event);
            }
        });

    }

    public int subcontrollersCount() {
        return subcontrollers.size();
    }

    public WelcomeSubcontroller controllerForIndex(int idx) {
        // Out-of-range indexes return null instead of throwing; with 7 pages, both -1 and 7 give
        // null.
        return idx < subcontrollers.size() && idx >= 0 ? subcontrollers.get(idx) : null;
    }

    public int controllerPosition(WelcomeSubcontroller wsc) {
        return wsc.index;
    }

    public void viewPagerChangedPage(ViewPager vp, int page) {
        AppManager.defaultManager().analyticsManager.trackWelcomeScreen(page + 1);
    }

    public void viewPagerScrolled(ViewPager vp, int position, float positionOffset, int positionOffsetPixels) {
        // A fractional position lets the indicator slide between dots. Scrolling halfway from page
        // 2 to page 3 gives 2 + 0.5 = 2.5.
        pagerView.current = position + positionOffset;
        pagerView.invalidate();
    }

    public void viewPagerChangeScrollState(ViewPager vp, int state) {
    }

    /**
     * Maps a tap on the indicator strip to a page by splitting the strip's width into count equal
     * slots.
     */
    public boolean pagerViewTouched(PagerView pv, MotionEvent event) {

        boolean ret = true;

        if(event.getAction() == MotionEvent.ACTION_UP) {
            float fwidth = pv.getWidth();
            float sw = fwidth/pv.count;
            float touchX = event.getX();
            // The truncating cast picks the slot the finger was in. For example, a width of 700
            // with 7 pages gives slots of 100, so a release at x = 350 selects page 3, the fourth
            // page.
            int number = (int)(touchX/sw);
            viewPager.setCurrentItem(number);
        } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // consume the down event so the up event is delivered
        } else {
            // Any other action returns false and is not consumed.
            ret = false;
        }

        return ret;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before the base creates the dialog, so the frameless style applies to
        // that dialog.
        setStyle(STYLE_NO_FRAME, R.style.WelcomeDialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Contract between the pages and this dialog; only the shared subControllerListener instance
     * implements it.
     */
    private interface WelcomeSubControllerListener {
        void startLearnBtnPressed();
        void closeWelcome();
    }

    /**
     * One welcome page. Its layout and index are read from arguments; the listener is set through
     * newInstance, or taken from the parent when the system recreates the page.
     */
    public static class WelcomeSubcontroller extends Fragment {
        /**
         * Argument keys for the page's layout id and its 0-based index.
         */
        public static final String PREF_LAYOUT_RESOURCE = "PREF_LAYOUT_RESOURCE";
        public static final String PREF_INDEX = "PREF_INDEX";

        private WelcomeSubControllerListener listener;

	    /**
	     * These defaults hold until onCreate reads the arguments.
	     */
	    private int layoutResource = 0;
	    private int index = -1;

        /**
         * The listener given here is not stored in arguments, so a fragment recreated by the
         * system starts with a null listener.
         */
        public static WelcomeSubcontroller newInstance(WelcomeSubControllerListener listener) {
            WelcomeSubcontroller wsc = new WelcomeSubcontroller();
            wsc.listener = listener;
            return wsc;
        }

        @Override
	    public void onCreate(Bundle savedInstanceState) {
		    layoutResource = getArguments().getInt(PREF_LAYOUT_RESOURCE);
		    index = getArguments().getInt(PREF_INDEX);
		    // A page rebuilt without newInstance takes the listener from its parent. The parent is
		    // this dialog because pages are added through its child fragment manager.
		    if (listener == null) listener = ((WelcomeDialogController) getParentFragment()).subControllerListener;
		    super.onCreate(savedInstanceState);
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		    // Inflated with no parent view; the pager attaches the returned view itself.
		    View res = inflater.inflate(layoutResource, null, false);

		    init(res);
		    return res;
	    }

        private void init(View view) {
		    // Layouts one to five only set fonts on a title and a description, while six and seven
		    // also wire up their buttons. An id with no matching case leaves the view as it was
		    // inflated.
		    switch(layoutResource) {
			    case R.layout.welcome_1_layout:
				    initTitleAndDesc(view.findViewById(R.id.w1cTitleTV), view.findViewById(R.id.w1cDescriptionTV));
				    break;
			    case R.layout.welcome_2_layout:
				    initTitleAndDesc(view.findViewById(R.id.w2cTitleTV), view.findViewById(R.id.w2cDescriptionTV));
				    break;
			    case R.layout.welcome_3_layout:
				    initTitleAndDesc(view.findViewById(R.id.w3cTitleTV), view.findViewById(R.id.w3cDescriptionTV));
				    break;
			    case R.layout.welcome_4_layout:
				    initTitleAndDesc(view.findViewById(R.id.w4cTitleTV), view.findViewById(R.id.w4cDescriptionTV));
				    break;
			    case R.layout.welcome_5_layout:
				    initTitleAndDesc(view.findViewById(R.id.w5cTitleTV), view.findViewById(R.id.w5cDescriptionTV));
				    break;
			    case R.layout.welcome_6_layout:
				    init6Welcome(view);
				    break;
			    case R.layout.welcome_7_layout:
				    init7Welcome(view);
				    break;
			    case R.layout.welcome_8_layout:
				    init8Welcome(view);
				    break;
			    default:
				    break;
		    }
        }

		/**
		 * Sets fonts on four number/platform pairs, limits how far the platform text can shrink,
		 * sets the title font, and routes the start button to startBtnPressed.
		 */
		private void init6Welcome(View view) {

			Typeface tf1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBoldC.otf");
			Typeface tf2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBookC.otf");

			int[] numberArray    = {R.id.w6cNumber1TV,   R.id.w6cNumber2TV,   R.id.w6cNumber3TV, R.id.w6cNumber4TV};
			int[] platformArray  = {R.id.w6cPlatform1TV, R.id.w6cPlatform2TV, R.id.w6cPlatform3TV, R.id.w6cPlatform4TV};

			int index = 0;
			// The loop stops at the shorter array; both arrays hold four ids.
			while(index < numberArray.length && index < platformArray.length) {
				TextView number = (TextView) view.findViewById(numberArray[index]);
				TextView platform = (TextView) view.findViewById(platformArray[index]);
				number.setTypeface(tf1);
				platform.setTypeface(tf2);
				// The platform views must be AutoResizeTextView in this layout, or the cast
				// throws.
				AutoResizeTextView artv = (AutoResizeTextView) platform;
				artv.setMinTextSize(12);
				index++;
			}

			TextView title = (TextView) view.findViewById(R.id.w6cTitleTV);
			title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/officsm1.ttf"));

			Button start = (Button) view.findViewById(R.id.w6cStartBtn);
			start.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBoldOSC.otf"));
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startBtnPressed((Button)v);
				}
			});
		}

		private void init7Welcome(View view) {
			TextView priceTV = (TextView) view.findViewById(R.id.w7priceTV);
			// The price text is built from a format resource filled with the flavour's
			// subscription cost.
			priceTV.setText(getString(R.string.subscription_price_per_day_format, FlavorConfigs.getSubscriptionCost(getContext())));

			Button btn = (Button) view.findViewById(R.id.w7cStartBtn);
			btn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBoldOSC.otf"));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startBtnPressed((Button)v);
				}
			});

			Button discardButton = (Button) view.findViewById(R.id.discard_button);
			// A span covering the whole text underlines the button label.
			Spannable spannable = new SpannableString(discardButton.getText());
			spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			discardButton.setText(spannable);
			discardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes through the shared listener, which stores the welcomed flag and
					// dismisses the dialog.
					listener.closeWelcome();
				}
			});
		}

		/**
		 * Works like init7Welcome but uses the per-item price format; it looks up the same view
		 * ids.
		 */
		private void init8Welcome(View view) {
			TextView priceTV = (TextView) view.findViewById(R.id.w7priceTV);
			priceTV.setText(getString(R.string.subscription_price_per_day_for_each_format, FlavorConfigs.getSubscriptionCost(getContext())));

			Button btn = (Button) view.findViewById(R.id.w7cStartBtn);
			btn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBoldOSC.otf"));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startBtnPressed((Button)v);
				}
			});

			Button discardButton = (Button) view.findViewById(R.id.discard_button);
			Spannable spannable = new SpannableString(discardButton.getText());
			spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			discardButton.setText(spannable);
			discardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.closeWelcome();
				}
			});
		}

		public void startBtnPressed(Button btn) {
			// The null check makes a tap do nothing when no listener has been set.
			if (listener != null) {
				listener.startLearnBtnPressed();
			}
		}

        /**
         * Both views must be TextViews. The title and the description get different fonts, and
         * each font is loaded from assets on every call.
         */
        private void initTitleAndDesc(View title, View description) {
            TextView t;
            t = (TextView) title;
            t.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/officsm1.ttf"));
            t = (TextView) description;
            t.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBookC.otf"));
        }
    }
}
