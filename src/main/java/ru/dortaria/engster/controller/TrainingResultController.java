/*
 * A plain fragment that inflates the training result layout with no parent view, so the root's
 * layout params are not applied; it holds no state or logic.
 */
package ru.dortaria.engster.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dortaria.engster.R;

public class TrainingResultController extends Fragment {
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.training_result_layout, null, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	}
	

}
