/*
 * A CheckedTextView that applies a custom typeface named in its XML attributes. Each constructor
 * that takes attributes reads the name and loads the typeface through TypefaceUtils; the
 * context-only constructor keeps the default font.
 */
package ru.dortaria.engster.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.utils.TypefaceUtils;

public class TypefaceCheckedTextView extends CheckedTextView {

    public TypefaceCheckedTextView(Context context) {
        super(context);
    }

    public TypefaceCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(attrs);
    }

    public TypefaceCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TypefaceCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTypeface(attrs);
    }

    private void initTypeface(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, 0, 0);
        try {
            String typefaceName = a.getString(0);
            // The name comes from the first attribute of the TypefaceTextView styleable. A null
            // typeface leaves the current font in place, and recycle in finally releases the
            // TypedArray even if loading throws.
            Typeface typeface = TypefaceUtils.loadTypeface(typefaceName);
            if (typeface != null) {
                setTypeface(typeface);
            }
        } finally {
            a.recycle();
        }
    }
}
