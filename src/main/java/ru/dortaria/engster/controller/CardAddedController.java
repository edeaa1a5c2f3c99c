/*
 * Screen shown after a card has been added. It offers to translate another word or to go to
 * training. When attached, it looks up three optional callbacks from its parent: one for the
 * action bar, one for tab switching, and one for translating a new word. It turns the action bar
 * back button on when attached and off when detached.
 */
package ru.dortaria.engster.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.dortaria.engster.R;
import ru.dortaria.engster.controller.base.BaseController;
import ru.dortaria.engster.controller.base.BaseTabController;
import ru.dortaria.engster.logic.AppManager;
import ru.dortaria.engster.utils.ActionBarUpdateListener;
import ru.dortaria.engster.utils.LeftMenuItemHandler;

public class CardAddedController extends BaseController {
	private ActionBarUpdateListener actionBarUpdateListener;
	private LeftMenuItemHandler leftMenuItemHandler;
	private CardAddedControllerListener listener;
	
	public static CardAddedController newInstance() {
		return new CardAddedController();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// getParentAsListener may yield null when the parent does not implement the interface, so
		// each use below checks for null first.
		actionBarUpdateListener = getParentAsListener(ActionBarUpdateListener.class);
		leftMenuItemHandler = getParentAsListener(LeftMenuItemHandler.class);
		if (actionBarUpdateListener != null) {
			// Turns the back button on for as long as this screen is attached; onDetach undoes it.
			actionBarUpdateListener.onUpdateActionBarBackButton(true);
		}
		
		listener = getParentAsListener(CardAddedControllerListener.class);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if (actionBarUpdateListener != null) {
			// Reverses the change made in onAttach, so the back button is not left showing after
			// this screen goes away.
			actionBarUpdateListener.onUpdateActionBarBackButton(false);
		}	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.card_added_layout, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final TextView titleView = (TextView) view.findViewById(R.id.calTitleTV);
		final Button continueBtn = (Button) view.findViewById(R.id.calContinueBtn);
		final Button trainBtn = (Button) view.findViewById(R.id.calTrainBtn);
		
		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueClicked(v);
			}
		});
		
		trainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trainingClicked(v);
			}
		});
	}
	
	public void continueClicked(View v) {
		listener.onTranslateNewWord();
	}
	
	public void trainingClicked(View v) {
		// Nothing happens when no tab handler was found. Otherwise two analytics screens are
		// tracked before the tab switches to training.
		if (leftMenuItemHandler != null) {
			AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_translate_goto_training);
			AppManager.defaultManager().analyticsManager.trackScreen(R.string.ga_translate_activity);
			leftMenuItemHandler.tabFragmentChanged(BaseTabController.TabFragment.TRAINING);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		return false;
	}

	/**
	 * Implemented by the parent to start translating another word when Continue is pressed.
	 */
	public interface CardAddedControllerListener {
		public void onTranslateNewWord();
	}
}
