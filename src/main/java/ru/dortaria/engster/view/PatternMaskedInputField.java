/*
 * A composite input that shows a fixed first letter and last letter around a typed part, with a
 * star mask next to it that mirrors what has been typed. This view watches the typed EditText, and
 * every change reruns updateHintView, which rewrites the mask as the typed characters followed by
 * stars. setTextLength sets the allowed length on both fields and fills the mask with stars.
 * getText joins the fixed letters with the typed text.
 */
package ru.dortaria.engster.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import ru.dortaria.engster.R;
import ru.dortaria.engster.logic.App;

public class PatternMaskedInputField extends LinearLayout implements TextWatcher {

    private EditText inputView;

    private TextView firstLetterView;

    private TextView lastLetterView;

    private EditText maskView;

    public PatternMaskedInputField(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_masked_input_view, this, true);

        firstLetterView = (TextView) findViewById(R.id.first_letter_view);
        lastLetterView = (TextView) findViewById(R.id.last_letter_view);
        maskView = (EditText) findViewById(R.id.mask_text);
        inputView = (EditText) findViewById(R.id.input_text);
        inputView.addTextChangedListener(this);
    }

    public void setFirstLetter(String text){
        firstLetterView.setText(text);
    }

    public void setLastLetter(String text){
        lastLetterView.setText(text);
    }

    public void setTextLength(int length) {
        //set length to show not more than accept
        maskView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // Replaces every filter on both fields, so any filters added earlier through
        // addInputFilter are dropped; call this method before addInputFilter.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});

        // For example, length 4 gives the mask "****".
        char[] starKeys = new char[length];
        Arrays.fill(starKeys, '*');

        String mask = new String(starKeys);
        maskView.setText(mask);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String inputText = inputView.getText().toString();
        updateHintView(inputText);
    }

    /**
     * Overlays the typed text on stars of the mask's current length, so mask "****" and input "ab"
     * give "ab**". An input longer than the mask, as after a shorter setHint, lengthens it.
     */
    private void updateHintView(String inputText) {
        String maskText = maskView.getText().toString();

        char[] keyChars = new char[Math.max(maskText.length(), inputText.length())];
        Arrays.fill(keyChars, '*');

        if (inputText.length() > 0) {
            System.arraycopy(inputText.toCharArray(), 0, keyChars, 0, inputText.length());
        }

        String newMask = new String(keyChars);
        maskView.setText(newMask);

        inputView.requestLayout();
        maskView.requestLayout();
        requestLayout();
    }

    public String getText() {
        StringBuffer sb = new StringBuffer();
        sb.append(firstLetterView.getText().toString());
        sb.append(inputView.getText().toString());
        sb.append(lastLetterView.getText().toString());

        // trim removes blanks only at the ends of the joined string, so first letter "a", typed "
        // b " and last letter "c" give "a b c".
        return sb.toString().trim();
    }

    public String getTypedText(){
        return inputView.getText().toString().trim();
    }

    public void setRawInputType(int type){
        inputView.setRawInputType(type);
    }

    public void addInputFilter(InputFilter... filter) {
        // Keeps the current filters, including the LengthFilter from setTextLength, and appends
        // the new ones after them.
        InputFilter[] filters = inputView.getFilters();
        InputFilter[] filtersNew = new InputFilter[filters.length + filter.length];
        System.arraycopy(filters, 0, filtersNew, 0, filters.length);
        System.arraycopy(filter, 0, filtersNew, filters.length, filter.length);
        inputView.setFilters(filtersNew);
    }

    public void setText(String text) {
        inputView.setText(text);
    }


    public void setHint(int text) {
        // Resolves the string resource id through the application instance rather than this view's
        // context.
        setHint(App.instance.getString(text));
    }

    public void setHint(String text) {
        // The hint lasts only until the next change to the input, which turns it into the typed
        // characters followed by stars of the same length: hint "word" and typed "x" give "x***".
        maskView.setText(text);
    }

    public void clear() {
        firstLetterView.setText("");
        lastLetterView.setText("");
        // Clearing the input fires afterTextChanged, which resets the mask to stars of its current
        // length, so "ab**" becomes "****".
        inputView.setText("");
    }

    public void setKeyListener(OnKeyListener keyListener) {
        inputView.setOnKeyListener(keyListener);
    }
}
