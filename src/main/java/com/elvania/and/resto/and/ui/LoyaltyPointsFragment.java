/*
 * Shows the user's loyalty point entries in a list. onCreateView inflates a layout with a progress
 * bar, and the entries are pushed in later through showPoints. showPoints hides the progress bar,
 * then shows either the list or a "no points" label. The menu callbacks do nothing.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.data.model.Counter;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class LoyaltyPointsFragment extends Fragment implements MenuCallback {
	
	ListView listView;
	View rootView;
	
	ArrayList <Counter> points;
	
	/**
	 * The int passed in is stored in the arguments under the key "position".
	 */
	public static LoyaltyPointsFragment newInstance(int action) {	
		LoyaltyPointsFragment fragment = new LoyaltyPointsFragment();
		Bundle args = new Bundle();
		args.putInt("position",action);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Does nothing once the fragment is detached (no activity). Otherwise it needs rootView and
	 * listView from onCreateView, so it must run after the view exists.
	 */
	public void showPoints(ArrayList <Counter> points) {
		if(getActivity()==null) {
			return;
		}
		this.points = points;		
		rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
		
		// A null or empty list shows the no-points label; the list keeps whatever visibility the
		// layout gives it.
		if(this.points != null && points.size()>0){
			LoyaltyPointsAdapter adapter = new LoyaltyPointsAdapter(this.points, getActivity());
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.txtViewLblNoPoints).setVisibility(View.VISIBLE);
		}
	}	
	
	@Override
	public void onActivityCreated(Bundle paramBundle) {   
		super.onActivityCreated(paramBundle);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_available_loyaltypoints, container, false);
		listView = (ListView) rootView.findViewById(R.id.listviewAvailableLP);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onMenuEvent(String command, String value) {
		//Ignore
	}

	@Override
	public void onMenuSelected(int posInList, int menuItem, int navigateTo) {
		//Ignore
	}

	@Override
	public void onOrderClearConfirmed(boolean confirmed) {
		//Ignore
	}

}
