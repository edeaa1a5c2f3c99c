/*
 * Shows a field for a confirmation code and passes the phone given to newInstance, together with
 * the typed code, to the parent listener stored in onAttach. The fragment has to be built through
 * newInstance, because confirmCode reads the phone back from the arguments. onAttach has to have
 * run before either trigger fires, because confirmCode calls the stored listener.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.utils.Utils;

/**
 * Entry of the code sent by SMS to the phone being confirmed. The button or the keyboard's Done
 * hands phone and code to the parent.
 */
public class CodeEnterFragment extends BaseController {

    private static final String ARG_PHONE = "phone";

    private CodeEnterFragmentListener listener;
    private EditText codeEditText;

    /**
     * Implemented by the host; it gets the phone exactly as given to newInstance and the code with
     * surrounding whitespace removed.
     */
    public interface CodeEnterFragmentListener {
        void confirmCode(String phone, String code);
    }

    /**
     * The phone is kept in the arguments, so it survives recreation.
     */
    public static CodeEnterFragment newInstance(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PHONE, phone);
        CodeEnterFragment fragment = new CodeEnterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getParentAsListener(CodeEnterFragmentListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_code_enter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codeEditText = (EditText) view.findViewById(R.id.code_edit_text);
        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits the code; returning false for any other action
                // leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmCode();
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.code_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCode();
            }
        });

        Utils.showKeyboard(codeEditText);
    }

    private void confirmCode() {
        // The button and the Done key both end here, so the code is sent as typed, even when
        // empty; trim drops spaces around it, e.g. " 1234 " becomes "1234".
        listener.confirmCode(getArguments().getString(ARG_PHONE), codeEditText.getText().toString().trim());
    }
}
