/*
 * A language toggle that shows a language's flag and name over a horizontal scroll view, where the
 * scroll offset is the on/off state: offset 0 is on, and an offset of the scroll view's width is
 * off. Tapping the mask calls toggle, which scrolls smoothly. The scroll delegate then reads the
 * state back from each new offset. The language key comes from an XML attribute in the
 * constructor, but init fills in the flag and name only at the first pre-draw, because setChecked
 * needs a measured width. update runs init again, deferring it while the width is still 0.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.logic.Lang;
import ru.dortaria.engster.logic.LangManager;

public class LangSwitcherWelcome extends FrameLayout {

    public interface LangSwitcherListener {
        public void switcherClicked(LangSwitcherWelcome switchView);
    }

    /**
     * Language key read once, from the first attribute of the LangSwitcher styleable; init and
     * getLang look up the Lang by this key on every call.
     */
    private final String lang;
    private ImageView maskView;
    private ImageView flagImageView;
    private TextView languageNameView;
    private MyHorizontalScrollView switcherScroll;

    /**
     * setChecked writes this flag, but the scroll delegate overwrites it on every scroll step, so
     * during an animation toward on it reads false until the offset reaches 0.
     */
    private boolean isEnabled = false;

    public LangSwitcherWelcome(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lang_switcher_welcome, this);

        maskView = (ImageView) findViewById(R.id.lslContentMaskIV);
        flagImageView = (ImageView) findViewById(R.id.ltvcFlagIV);
        languageNameView = (TextView) findViewById(R.id.ltvcLangNameTV);
        switcherScroll = (MyHorizontalScrollView) findViewById(R.id.lslContentHSV);
        switcherScroll.setClickable(true);

        switcherScroll.setDelegate(new MyHorizontalScrollView.MyHorizontalScrollViewDelegate() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView hsv, int l, int t, int oldl, int oldt) {
                // Scrolled fully to the start means the switcher is on
                isEnabled = l == 0;
            }
        });

        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LangSwitcher, 0, 0);
        try {
            lang = a.getString(0);
        } finally {
            a.recycle();
        }

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so that init runs only once; returning false
                // cancels this drawing pass, so the first frame that is drawn already shows the
                // flag and the right position.
                getViewTreeObserver().removeOnPreDrawListener(this);
                init();
                return false;
            }
        });
    }

    private void init() {
        Lang langObject = LangManager.getInstance().getLang(lang);

        flagImageView.setImageDrawable(getResources().getDrawable(langObject.getImageRes()));
        languageNameView.setText(langObject.getTitle());


        // Reapplies the stored state without animation now that the scroll view has a width: off
        // scrolls by that width, for example 300 px, and on scrolls to 0.
        setChecked(isEnabled, false);
    }

    public void setLangSwitcherListener(LangSwitcherListener listener) {
    }

    public Lang getLang() {
        return LangManager.getInstance().getLang(lang);
    }

    public void update() {
        // A width of 0 means there has been no layout yet, so off would land on 0, which is the on
        // position; init therefore waits for the next pre-draw.
        if (switcherScroll.getWidth() == 0) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    init();
                    return false;
                }
            });
        } else {
            init();
        }
    }

    public void setChecked(boolean checked, boolean animated) {
        this.isEnabled = checked;

        int pos = isEnabled ? 0 : switcherScroll.getWidth();

        if (animated) {
            switcherScroll.smoothScrollTo(pos, 0);
        } else {
            switcherScroll.scrollTo(pos, 0);
        }
    }

    public boolean isChecked() {
        return isEnabled;
    }

    public void toggle() {
        setChecked(!isEnabled, true);
    }
}
