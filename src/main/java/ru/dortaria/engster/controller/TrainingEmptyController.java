/*
 * Shows the training tab's empty state, with buttons for app translations, a plugin and general
 * lexis. Taps on the app-translation and general-lexis buttons change the global training tab
 * state through Globals. The general-lexis tap also resets the parent's glController. The title
 * and all three buttons get fonts loaded from assets. parentController starts null, so whoever
 * owns this screen must set it before any tap.
 */
package ru.dortaria.engster.controller;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.utils.Globals;

public class TrainingEmptyController extends BaseController {
	TrainingTabController parentController = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.training_empty_layout, null, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Button appTranslateBtn = (Button) getView().findViewById(R.id.telAppTransBtn);
		appTranslateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appTranslateBtnPressed(v);
			}
		});
		Button pluginTranslateBtn = (Button) getView().findViewById(R.id.telPluginBtn);
		Button generalLexisBtn = (Button) getView().findViewById(R.id.telGenWordsBtn);
		generalLexisBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				generalLexisBtnPressed(v);
				
			}
		});
		TextView titleTV = (TextView) view.findViewById(R.id.telTitleBarTV); 
		titleTV.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBookC.otf"));

		// The bold font is loaded once and its Typeface is reused for the other two buttons.
		appTranslateBtn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OfficinaSerifBoldC.otf"));
		pluginTranslateBtn.setTypeface(appTranslateBtn.getTypeface());
		generalLexisBtn.setTypeface(appTranslateBtn.getTypeface());

	}
	
	public void appTranslateBtnPressed(View v) {
		
		// Nothing happens when the parent's apController reports is404; otherwise the tab moves to
		// the answer state.
		if (!this.parentController.apController.is404) {
			Globals.trainigTabStateChanged(TrainingTabController.TTC_STATE_ANSWER);
			if (parentController.controllerState == TrainingTabController.TTC_STATE_EMPTY) {
			}
		}
		

		
	}
	
	public void alertOkClicked(View v, Dialog alert) {
		// cancel closes the dialog that was passed in.
		alert.cancel();
	}

	public void generalLexisBtnPressed(View v) {
		// Moves the tab to general lexis, marks glController as new, then calls updateState so the
		// new state takes effect.
		Globals.trainigTabStateChanged(TrainingTabController.TTC_STATE_GEN_LEXIS);
		parentController.glController.controllerState = GeneralLexisController.GLC_STATE_NEW;
		parentController.glController.updateState();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
