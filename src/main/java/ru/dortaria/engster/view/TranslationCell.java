/*
 * One row of an editable translation list: a MyEditText in a serif font, a bottom bar, and plus
 * and minus buttons. Every button press, key, focus change and editor action is forwarded,
 * together with this cell, to a single TranslationCellListener, so one listener can tell the rows
 * apart. setIsEdit switches the row between read-only and editing, and updateButtons picks which
 * button shows. Until setListener is called, events are dropped, and keys and editor actions are
 * reported as unhandled.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.utils.TypefaceUtils;

public class TranslationCell extends LinearLayout {

    public interface TranslationCellListener {
        void translateCellFocused(TranslationCell cell, boolean isFocused);

        void translatePlusBtnPressed(TranslationCell cell);

        void translateMinusBtnPressed(TranslationCell cell);

        boolean translateKeyPressed(TranslationCell cell, int keyCode, KeyEvent event);

        boolean translateEditted(TranslationCell cell, int actionId, KeyEvent event);

        void translateEnterPressed(TranslationCell cell);
    }


    private LinearLayout content;
    private ImageButton plusButton;
    private ImageButton minusButton;
    private MyEditText editText;
    private View ietBottomBar;
    private TranslationCellListener listener;


    public TranslationCell(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int padding = getResources().getDimensionPixelSize(R.dimen.user_card_input_text_padding);
        setPadding(0, 0, 0, padding);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_translation_cell, this, true);

        content = (LinearLayout) view.findViewById(R.id.mclTcContentLLH);
        plusButton = (ImageButton) view.findViewById(R.id.mclTcPlusIBtn);
        minusButton = (ImageButton) view.findViewById(R.id.mclTcMinusIBtn);
        ietBottomBar = view.findViewById(R.id.etbbInputBottomFL);

        // Inflated with attachToRoot set to false, so that it can be given its typeface and then
        // inserted at index 0, ahead of the other children of content.
        editText = (MyEditText) LayoutInflater.from(context).inflate(R.layout.translation_edit_text, content, false);
        editText.setTypeface(TypefaceUtils.loadTypeface(context.getString(R.string.font_officina_serif_book_c)));
        content.addView(editText, 0);

        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.translateMinusBtnPressed(TranslationCell.this);
                }
            }
        });

        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.translatePlusBtnPressed(TranslationCell.this);
                }
            }
        });

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Without a listener this returns false, so the key falls through to the
                // EditText's own handling.
                return listener != null ? listener.translateKeyPressed(TranslationCell.this, keyCode, event) : false;
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.translateCellFocused(TranslationCell.this, hasFocus);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Without a listener the action is left to the default handling.
                return listener != null ? listener.translateEditted(TranslationCell.this, actionId, event) : false;
            }
        });
    }

    public void setText(String translate) {
        editText.setText(translate);
    }

    public String getText(){
        return editText.getText().toString();
    }


    /**
     * lastCurrentCell marks the last row and decides whether plus or minus appears; the bar
     * becomes INVISIBLE rather than GONE, so the row keeps its height.
     */
    public void setIsEdit(boolean lastCurrentCell, boolean isEdit) {
        enableEditText(isEdit);
        ietBottomBar.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        updateButtons(lastCurrentCell, isEdit);
    }

    /**
     * Blocks focus, taps and long presses so that the text cannot be edited or selected, without
     * calling setEnabled.
     */
    private void enableEditText(boolean enabled) {
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        editText.setClickable(enabled);
        editText.setLongClickable(enabled);
    }

    public void clearInputFocus() {
        editText.clearFocus();
    }

    public void setListener(TranslationCellListener listener) {
        this.listener = listener;
    }

    public void setEditTextDelegate(MyEditText.MyEditTextDelegate delegate) {
        editText.setDelegate(delegate);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * While editing, the last row shows only plus and every other row shows only minus; outside
     * editing both buttons are GONE, so (true, false) hides both.
     */
    public void updateButtons(boolean lastCurrentCell, boolean isEdit) {
        plusButton.setVisibility(isEdit && lastCurrentCell ? View.VISIBLE : View.GONE);
        minusButton.setVisibility(isEdit && !lastCurrentCell ? View.VISIBLE : View.GONE);
    }
}
