/*
 * Asks a yes/no question and reports the answer to the parent through YesNoControllerListener. The
 * title depends on the mode argument, and the fragment passes itself so the parent can tell which
 * fragment answered. While started, it asks the parent to show the action bar back button, and in
 * onStop it turns the button off again. Both parent callbacks are looked up in onAttach.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.utils.ActionBarUpdateListener;

public class YesNoController extends BaseController implements View.OnClickListener{

    /**
     * Argument key and mode values. newInstance stores the mode, and onCreate reads it back from
     * the arguments.
     */
    public static final String MODE = "mode";
    public static final int MODE_DETACH_PHONE = 1;
    public static final int MODE_UNSUBSCRIBE = 2;

    private Button phoneDetachYesButton;
    private Button phoneDetachNoButton;
    private YesNoControllerListener listener;
    private int mode;
    private TextView title;
    private ActionBarUpdateListener actionBarUpdateListener;

    public static YesNoController newInstance(int mode){
        Bundle bundle = new Bundle();
        bundle.putInt(MODE, mode);
        YesNoController yesNoController = new YesNoController();
        yesNoController.setArguments(bundle);
        return yesNoController;
    }

    public interface YesNoControllerListener {
        void yes(Fragment source);
        void no(Fragment source);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getParentAsListener(YesNoControllerListener.class);
        actionBarUpdateListener = getParentAsListener(ActionBarUpdateListener.class);
    }



    @Override
    public void onStart() {
        super.onStart();
        // ActionBarUpdateListener is used without a null check here and in onStop, so the parent
        // must supply it.
        actionBarUpdateListener.onUpdateActionBarBackButton(true);

    }

    @Override
    public void onStop() {
        super.onStop();
        actionBarUpdateListener.onUpdateActionBarBackButton(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments().getInt(MODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_phone_detach, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        title = (TextView) view.findViewById(R.id.csDetachRusTitleTV);
        // Any mode other than the two known values, including the 0 read from a missing argument,
        // keeps the title from the layout.
        switch (mode) {
            case MODE_DETACH_PHONE:
                title.setText(R.string.csDetachTitle);
                break;
            case MODE_UNSUBSCRIBE:
                title.setText(R.string.csUnsubscribeTitle);
                break;
        }

        phoneDetachYesButton = (Button) view.findViewById(R.id.csDetachYesBtn);
        phoneDetachNoButton = (Button) view.findViewById(R.id.csDetachNoBtn);
        phoneDetachYesButton.setOnClickListener(this);
        phoneDetachNoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Buttons are matched by view id, so the two ids must differ. With no listener, the answer
        // is dropped.
        if (id == phoneDetachYesButton.getId()) {
            if (listener != null) {
                listener.yes(this);
            }
        } else if (id == phoneDetachNoButton.getId()) {
            if (listener != null) {
                listener.no(this);
            }
        }

    }
}
