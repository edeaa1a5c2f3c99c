/*
 * Shows one text field where the user types their own translation, and hands the cleaned text to
 * the parent. onAttach resolves the parent's listeners, and onViewCreated routes both the
 * keyboard's Done action and the add button to the same addOwnTranslation routine. onStart and
 * onStop toggle the action bar back button while the fragment is visible. Input that ends up empty
 * shows a toast instead of calling back.
 */
package ru.dortaria.engster.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.utils.ActionBarUpdateListener;
import ru.dortaria.engster.utils.Utils;

public class AddOwnTranslationFragment extends BaseController {

    public static final String FRAGMENT_TAG = "TranslationsListFragment";

    private ActionBarUpdateListener actionBarUpdateListener;
    private AddOwnTranslationFragmentListener listener;

    private Button addOwnTranslationButton;
    private EditText ownTranslationEditText;

    public interface AddOwnTranslationFragmentListener {
        void onAddOwnTranslation(String translation);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The null checks in onStart and onStop let the parent go without implementing the action
        // bar listener.
        actionBarUpdateListener = getParentAsListener(ActionBarUpdateListener.class);
        listener = getParentAsListener(AddOwnTranslationFragmentListener.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the back button while the fragment is started; onStop hides it again, so the two
        // calls stay paired.
        if (actionBarUpdateListener!=null)
            actionBarUpdateListener.onUpdateActionBarBackButton(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (actionBarUpdateListener!=null)
            actionBarUpdateListener.onUpdateActionBarBackButton(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_own_translation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ownTranslationEditText = (EditText) view.findViewById(R.id.twcMyVarET);
        addOwnTranslationButton = (Button) view.findViewById(R.id.add_own_translation_button);

        // Only IME_ACTION_DONE is consumed and submits; any other action returns false and keeps
        // its default handling.
        ownTranslationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addOwnTranslation();
                    handled = true;
                }
                return handled;
            }
        });

        addOwnTranslationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOwnTranslation();
            }
        });


        Utils.showKeyboard(ownTranslationEditText);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks every message as unhandled by this fragment.
        return false;
    }

    private void addOwnTranslation(){

        // Utils.trimBadSymbols cleans the text before the emptiness check, so input that cleaning
        // reduces to nothing counts as empty, and the parent only ever receives the cleaned
        // string.
        final String ownTranslation = Utils.trimBadSymbols(ownTranslationEditText.getText().toString());

        if(!TextUtils.isEmpty(ownTranslation)) {


            // The keyboard is closed through the field's window token before the parent is
            // notified.
            Utils.closeKeyboard(ownTranslationEditText.getWindowToken());

            listener.onAddOwnTranslation(ownTranslation);
        }
        else{
            // Empty input leaves the fragment open and shows a short toast, with no callback.
            Toast.makeText(getContext(),R.string.toast_empty_word_entered,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }
}
