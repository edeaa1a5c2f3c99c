/*
 * An EditText that lets a delegate claim Back and Enter key releases before the framework handles
 * them. onKeyPreIme sees these keys ahead of the input method, and onKeyUp catches an Enter that
 * reaches the view itself. In both, if the delegate returns false or is absent, the key goes to
 * the default handling.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class MyEditText extends EditText {

    public interface MyEditTextDelegate {
        boolean metBackPressed(MyEditText editText);

        boolean metEnterPressed(MyEditText editText);
    }

    /**
     * Held weakly, so the view does not keep the delegate alive; the caller must hold its own
     * reference, or callbacks stop once the delegate is collected.
     */
    protected WeakReference<MyEditTextDelegate> delegate = null;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDelegate(MyEditTextDelegate delegate) {
        this.delegate = delegate != null ? new WeakReference<>(delegate) : null;
    }

    public MyEditTextDelegate getDelegate() {
        return delegate != null ? delegate.get() : null;
    }

    /**
     * False when no delegate is set or it has been collected, which sends the key to the default
     * handling.
     */
    protected boolean delegateEnterPressed() {
        return delegate != null && delegate.get() != null ? delegate.get().metEnterPressed(this) : false;
    }

    protected boolean delegateBackPressed() {
        return delegate != null && delegate.get() != null ? delegate.get().metBackPressed(this) : false;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean processed = false;

        // Only key releases are offered to the delegate; presses and repeats go straight to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    processed = delegateBackPressed();
                    if (!processed) {
                        processed = super.onKeyPreIme(keyCode, event);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    processed = delegateEnterPressed();
                    if (!processed) {
                        processed = super.onKeyPreIme(keyCode, event);
                    }
                    break;
                default:
                    processed = super.onKeyPreIme(keyCode, event);
                    break;
            }
        } else {
            processed = super.onKeyPreIme(keyCode, event);
        }

        return processed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                processed = delegateEnterPressed();
                if (!processed) {
                    processed = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                processed = super.onKeyUp(keyCode, event);
                break;
        }

        return processed;
    }
}
