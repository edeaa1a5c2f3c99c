/*
 * Shows the subscription offer. The price and trial period come from FlavorConfigs and are
 * formatted into the screen's texts. The subscribe and auth buttons both report to the parent
 * through SubscribtionControllerListener. Handlers are resolved from the parent in onAttach, and
 * two presenter messages close the screen.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.dortaria.engster.FlavorConfigs;
import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.utils.LeftMenuItemHandler;
import ru.dortaria.engster.utils.RootActivityHandler;

public class SubscribtionController extends BaseController{
	private TextView mPriceView;
	private Button subscribeButton;
	private Button authButton;
	private ProgressDialog authDialog;
	private LeftMenuItemHandler leftMenuItemHandler;
	private RootActivityHandler rootActivityHandler;

	private SubscribtionControllerListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		leftMenuItemHandler = getParentAsListener(LeftMenuItemHandler.class);
		rootActivityHandler = getParentAsListener(RootActivityHandler.class);

		// The click listener calls this directly, so the parent must implement
		// SubscribtionControllerListener before any tap.
		listener = getParentAsListener(SubscribtionControllerListener.class);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		return inflater.inflate(R.layout.subscribtion_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView bottomTV = (TextView) view.findViewById(R.id.slBottomTV);
		mPriceView = (TextView) view.findViewById(R.id.slPriceTV);
		subscribeButton = (Button) view.findViewById(R.id.slSubscribeBtn);
		// Both buttons share one listener, so subscribe and auth behave identically.
		subscribeButton.setOnClickListener(authSubscrClickListener);
		authButton = (Button) view.findViewById(R.id.slAuthBtn);
		authButton.setOnClickListener(authSubscrClickListener);

		// The trial period goes into an HTML string with String.format, and Html.fromHtml then
		// renders that markup in the TextView.
		String bottomText = String.format(getResources().getString(R.string.slBottomBarTextHtml), FlavorConfigs.getTrialPeriod(getContext()));

		bottomTV.setText(Html.fromHtml(bottomText));
		// The price is inserted through the slPriceText format resource.
		mPriceView.setText(getString(R.string.slPriceText, FlavorConfigs.getSubscriptionCost(getContext())));

	}

	@Override
	public boolean handleMessage(Message msg) {
			// Both codes dismiss authDialog when one is shown and go back, and 105 also sends view
			// message 90 through Presenter. The method returns false in every case.
			switch (msg.what) {
				case 105:
					if (authDialog != null) authDialog.dismiss();
					getActivity().onBackPressed();
					Presenter.getInst().sendViewMessage(90);
					break;
				case 110:
					if (authDialog != null) authDialog.dismiss();
					getActivity().onBackPressed();
					break;
			}
		return false;
	}

	private View.OnClickListener authSubscrClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes true for either button, so the listener cannot tell which one was tapped.
			listener.onSubscribe(true);
		}
	};

	/**
	 * Implemented by the parent screen, which gets the button taps through onSubscribe.
	 */
	public interface SubscribtionControllerListener{
		public void onSubscribe(boolean isAuthorized);
	}

}
