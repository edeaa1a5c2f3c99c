/*
 * Collects an email address from the user, checks its format with a regular expression and, if it
 * passes, sends it through the network manager on a background task. The fragment's
 * controllerState decides which of its two panels is shown: updateState shows the input panel for
 * PEC_STATE_INPUT and the success panel for PEC_STATE_SUCCESS. An Enter key-down in the input
 * field drives the flow: emailKeyPressed, then enterPressed, then validateEmail, then the state
 * change and the background request. The OK button on the success panel hands control back to the
 * parent through PluginEmailControllerListener.onPluginDone.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.logic.AppManager;

public class PluginEmailController extends BaseController {

    public static final int PEC_STATE_INPUT = 0;
    public static final int PEC_STATE_REQUEST = 1;
    public static final int PEC_STATE_SUCCESS = 2;
    public static final int PEC_STATE_FAILED = 3;

    private PluginEmailControllerListener listener;
    /**
     * Starts in input state and is reset to it by onViewCreated and reset; only enterPressed moves
     * it, to PEC_STATE_SUCCESS.
     */
    int controllerState = PEC_STATE_INPUT;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent must implement the listener for okBtnClicked to reach it.
        listener = getParentAsListener(PluginEmailControllerListener.class);
    }

    public interface PluginEmailControllerListener {
        void onPluginDone();
    }

    public PluginEmailController() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each panel is visible only in its own state, so in PEC_STATE_REQUEST or PEC_STATE_FAILED
     * both are hidden; without a view it does nothing.
     */
    public void updateState() {
        if (getView() != null) {
            getView().findViewById(R.id.pelInputLLV).setVisibility(controllerState == PEC_STATE_INPUT ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.pelSuccessLLV).setVisibility(controllerState == PEC_STATE_SUCCESS ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.plugin_email_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every new view starts on the input panel, whatever state the previous view left.
        controllerState = PEC_STATE_INPUT;
        updateState();

        TextView titleTV = (TextView) view.findViewById(R.id.pelTitleTV);
        TextView subtitleTV = (TextView) view.findViewById(R.id.pelSubtitleTV);
        EditText inputET = (EditText) view.findViewById(R.id.pelInputET);

        // The font is loaded from assets once per view; every other text view copies it from the
        // title.
        Typeface officinaSerifBookC = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBookC.otf");

        titleTV.setTypeface(officinaSerifBookC);
        subtitleTV.setTypeface(titleTV.getTypeface());
        inputET.setTypeface(titleTV.getTypeface());

        // Status layout fonts
        TextView stitleTV = (TextView) view.findViewById(R.id.pelSTitleTV);
        TextView ssubtitleTV = (TextView) view.findViewById(R.id.pelSSubtitleTV);
        Button okBtn = (Button) view.findViewById(R.id.pelSOkBtn);

        stitleTV.setTypeface(titleTV.getTypeface());
        ssubtitleTV.setTypeface(subtitleTV.getTypeface());
        okBtn.setTypeface(titleTV.getTypeface());

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okBtnClicked(v);
            }
        });

        inputET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return emailKeyPressed((EditText) v, keyCode, event);
            }
        });
    }

    /**
     * Returns to the input panel and clears the field, skipping the field when no view exists.
     */
    public void reset() {
        controllerState = PEC_STATE_INPUT;
        updateState();
        if (getView() != null) {
            ((EditText) getView().findViewById(R.id.pelInputET)).setText("");
        }
    }

    public void okBtnClicked(View view) {
        listener.onPluginDone();
    }

    public boolean validateEmail(String email) {
        String regex = "^[-\\w.]+@([A-z0-9][-A-z0-9]+\\.)+[A-z]{2,4}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public boolean emailKeyPressed(EditText et, int keyCode, KeyEvent event) {
        boolean res = false;
        // Only the key-down of Enter is consumed, so the matching key-up still returns false and
        // passes on.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            enterPressed(et);
            res = true;
        }
        return res;
    }

    public void enterPressed(EditText et) {
        // Reads the field from the current view rather than the passed EditText, so a view must
        // exist; an invalid address leaves the input panel as it is.
        EditText inputTF = (EditText) getView().findViewById(R.id.pelInputET);
        String email = inputTF.getText().toString();
        if (validateEmail(email)) {
            RootActivity ra = (RootActivity) getActivity();
            ra.hideKeyboard();

            // The success panel is shown before the request runs, and the task's returned code
            // does not change the state.
            controllerState = PEC_STATE_SUCCESS;
            updateState();

            AsyncTask<Void, Float, Integer> task = new AsyncTask<Void, Float, Integer>() {

                @Override
                protected Integer doInBackground(Void... params) {

                    return AppManager.defaultManager().networkManager.emailPlugin(email);
                }
            };

            task.execute();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // All messages are declined.
        return false;
    }
}
