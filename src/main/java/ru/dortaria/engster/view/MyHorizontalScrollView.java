/*
 * A HorizontalScrollView that reports every change of scroll offset to one delegate;
 * LangSwitcherWelcome uses these reports to derive its on/off state. Unlike MyEditText, this view
 * holds its delegate strongly.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface MyHorizontalScrollViewDelegate {
        void onScrollChanged(MyHorizontalScrollView hsv, int l, int t, int oldl, int oldt);
    }

    protected MyHorizontalScrollViewDelegate delegate = null;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(MyHorizontalScrollViewDelegate delegate) {
        this.delegate = delegate;
    }

    public MyHorizontalScrollViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The delegate is called before the framework's own handling, and is skipped when none is
        // set.
        if (delegate != null) {
            delegate.onScrollChanged(this, l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
