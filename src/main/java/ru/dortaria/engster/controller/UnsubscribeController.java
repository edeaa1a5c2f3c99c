/*
 * Shows a confirmation with yes and no buttons from the phone-detach layout. Both buttons share
 * one click handler, which turns the clicked view's id into a boolean for
 * UnsubscribeControllerListener.
 */
package ru.dortaria.engster.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.dortaria.engster.R;

/**
 * Yes/no confirmation screen; the answer goes to the listener given to newInstance, or after
 * recreation to the parent fragment or activity that implements it.
 */
public class UnsubscribeController  extends Fragment implements View.OnClickListener{
    private Button unsubscribeYesButton;
    private Button unsubscribeNoButton;
    private UnsubscribeControllerListener listener;

    public static UnsubscribeController newInstance(UnsubscribeControllerListener listener) {
        UnsubscribeController controller = new UnsubscribeController();
        // The listener is kept in a field; a fragment the system recreates takes its parent's
        // in onAttach.
        controller.listener = listener;
        return controller;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener passed to newInstance is kept. Otherwise the parent fragment is checked
        // before the hosting activity, and if neither implements the interface the listener stays
        // null.
        if (listener == null && getParentFragment() instanceof UnsubscribeControllerListener) {
            listener = (UnsubscribeControllerListener) getParentFragment();
        } else if (listener == null && context instanceof UnsubscribeControllerListener) {
            listener = (UnsubscribeControllerListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_detach, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unsubscribeYesButton = (Button) view.findViewById(R.id.csUnsubscribeYesBtn);
        unsubscribeNoButton = (Button) view.findViewById(R.id.csUnsubscribeNoBtn);

        unsubscribeYesButton.setOnClickListener(this);
        unsubscribeNoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the yes button counts as no. With no listener the click is simply
        // dropped.
        int id = v.getId();
        if(listener != null){
            listener.unsubscribe(id == R.id.csUnsubscribeYesBtn);
        }
    }

    /**
     * yes is true only when the yes button was clicked.
     */
    public interface UnsubscribeControllerListener{
        void unsubscribe(boolean yes);
    }
}
