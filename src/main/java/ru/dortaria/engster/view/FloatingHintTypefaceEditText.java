package ru.dortaria.engster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.dortaria.engster.R;
import ru.dortaria.engster.utils.SimpleTextWatcher;
import ru.dortaria.engster.utils.TypefaceUtils;

/**
 * EditText that takes its font name from the first TypefaceTextView attribute and can lay typed
 * digits into a mask.
 */
public class FloatingHintTypefaceEditText extends EditText {

    public FloatingHintTypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(attrs);
    }

    public FloatingHintTypefaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypeface(attrs);
    }

    private void initTypeface(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, 0, 0);
        try {
            Typeface typeface = TypefaceUtils.loadTypeface(a.getString(0));
            if (typeface != null) {
                setTypeface(typeface);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Every change of the text, typed or set, is rewritten as its digits laid into the mask (see
     * applyMask), with the cursor at the end.
     */
    public void addMaskedWatcher(final String mask) {
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String masked = applyMask(mask, s.toString());
                // The replace calls this watcher again, which then finds nothing to change.
                if (!masked.equals(s.toString())) {
                    s.replace(0, s.length(), masked);
                    setSelection(s.length());
                }
            }
        });
    }

    /**
     * '#' in the mask stands for a digit, any other character is copied as it is, but only in
     * front of a digit, so the result ends with the last digit and Backspace always removes one.
     * Digits beyond the mask are dropped. Example: mask "(###) ###-##-##" and text "9161" give
     * "(916) 1".
     */
    static String applyMask(String mask, String text) {
        String digits = text.replaceAll("[^0-9]", "");
        StringBuilder sb = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digits.length(); i++) {
            char c = mask.charAt(i);
            sb.append(c == '#' ? digits.charAt(d++) : c);
        }
        return sb.toString();
    }
}
