/*
 * Shows the user's favourite restaurants from the local database when the login type is 1, and a
 * login prompt otherwise. isLoggedIn is set in onActivityCreated and again in onResume, which
 * compares it with the previous value to reload on login or clear the list on logout. While the
 * user is logged in and the fragment is resumed, a local broadcast receiver reloads the list on
 * "OnMarkFavRest" and "RefreshMap"; onPause unregisters it. Item clicks pass the picked OfferRule
 * to the host's RestaurantPickListener.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtil;
import app.util.ThemeColors;
import app.data.model.OfferRule;
import app.db.DatabaseHolder;
import app.order.service.UserAccountService;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class RestaurantListFragment extends Fragment implements 
MenuCallback, LoadingListener{

	RestaurantPickListener listener;
	ListView restaurantList;
	View rootView;
	ArrayList<OfferRule> restaurants;
	RestaurantAdapter adapter;
	/**
	 * Last known login state; onResume uses it to detect a change since the previous check.
	 */
	boolean isLoggedIn =false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int themeColor = ThemeColors.getColor2(getActivity(), "APP_CUST_THEME_COLOR");
		int themeColorAlt = ThemeColors.getColor2(getActivity(), "APP_CUST_THEME_COLOR_ALT");
		int headerTextColor = ThemeColors.getColor2(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");

		isLoggedIn = AppUtil.getLoginType(getActivity()) == 1;

		// restaurantList must already be set, which onCreateView does before this runs.
		refreshRestaurantList();

		restaurantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// listener is null when the host is not a RestaurantPickListener, and the pick is
				// then dropped.
				if (listener != null) {
					listener.onRestaurantPicked((OfferRule)parent.getItemAtPosition(position));
				}
			}
		});
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		try {
			// A failed cast is swallowed and leaves listener null.
			listener = (RestaurantPickListener) act;
		} catch (Exception e) {}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_rest_list, container, false);
		restaurantList = (ListView) rootView.findViewById(R.id.listViewRestoList);
		return rootView;
	}


	@Override
	public void onPause() {
		super.onPause();
		// Unregistering a receiver that LocalBroadcastManager does not hold has no effect, which
		// covers resumes that returned before registering.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
	}
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter;
		boolean wasLoggedIn = isLoggedIn;
		isLoggedIn = AppUtil.getLoginType(getActivity()) == 1;
		// On logout the cached list and the adapter are dropped before refreshing, so the empty
		// view and login prompt appear; a logged-out resume returns without registering the
		// receiver.
		if(!isLoggedIn){
			if(wasLoggedIn){
				restaurants = null;
				restaurantList.setAdapter(null);
				refreshRestaurantList();
			}
			return;
		}else if(!wasLoggedIn){
			refreshRestaurantList();
		}
		intentFilter = new IntentFilter();
		intentFilter.addAction("OnMarkFavRest");
		intentFilter.addAction("RefreshMap");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, intentFilter);
	}

	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// "RefreshMap" needs only the reload below.
			if("RefreshMap".equalsIgnoreCase(intent.getAction())){

			}else{
				// Only a broadcast that names this fragment as the caller removes the row at the
				// given position, and the default of -1 skips removal; the refresh that follows
				// reloads the list from the database while logged in.
				if((RestaurantListFragment.class.getName()).equals(intent.getStringExtra("callerFragmentName"))){
					int position = intent.getIntExtra("position", -1);
					if(position>=0){
						restaurants.remove(position);
					}
				}
			}
			refreshRestaurantList();
		}
	};

	/**
	 * While logged in, each call reloads the favourites and builds a new adapter; either way it
	 * then chooses between the list and the empty view and updates the register prompt.
	 */
	private void refreshRestaurantList() {
		if(isLoggedIn){
			restaurants = DatabaseHolder.getInstance(getActivity()).getMenuTable().getFavouriteDeployments();
			adapter = new RestaurantAdapter(getActivity(), restaurants, this, true,   RestaurantListFragment.class.getName(), this, listener);
			restaurantList.setAdapter(adapter);
			rootView.findViewById(R.id.tvFavouriteRestaurantLogin).setVisibility(View.GONE);
		}
		if(restaurants!=null && restaurants.size()>0){
			rootView.findViewById(R.id.emptyView).setVisibility(View.GONE);
		}else{
			SpannableString loginText = new  SpannableString("Login");
			// The range 0 to 5 covers exactly the five letters of "Login".
			loginText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 5, 0);
			SpannableString normalText = new  SpannableString(isLoggedIn? "No Restaurant data":" to see your Favorite Restaurant");
			TextView tvFavouriteRestaurantLogin = ((TextView) rootView.findViewById(R.id.tvFavouriteRestaurantLogin));
			// Logged out, this reads "Login to see your Favorite Restaurant" with "Login" in blue;
			// logged in with no rows, it reads "No Restaurant data".
			tvFavouriteRestaurantLogin.setText(isLoggedIn ? normalText : TextUtils.concat(loginText,normalText));
			tvFavouriteRestaurantLogin.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
			tvFavouriteRestaurantLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the prompt starts the login flow.
					new UserAccountService(getActivity()).startLogin(true);
				}
			});
		}
		updateLoginPrompt();
	}
	/**
	 * When logged in, shows the register layout and the instruction and blanks the logo button
	 * text. When logged out, hides both and deletes all favourites in the delivery table, so this
	 * deletion runs on every refresh while logged out.
	 */
	public void updateLoginPrompt() {
		LinearLayout linearLayoutShowRegisterUser = (LinearLayout) rootView.findViewById(R.id.linearLayoutShowRegisterUser);
		if(isLoggedIn){
			linearLayoutShowRegisterUser.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.txtViewRestoInstruction).setVisibility(View.VISIBLE);
			String buttonText  = "";
			Button btn = (Button) rootView.findViewById(R.id.btnNALogo);
			btn.setText(buttonText);
		}else{
			DatabaseHolder.getInstance(getActivity()).getDeliveryTable().deleteAllFavourites();
			linearLayoutShowRegisterUser.setVisibility(View.GONE);
			rootView.findViewById(R.id.txtViewRestoInstruction).setVisibility(View.GONE);
		}
	}

	@Override
	public void onMenuSelected(int positionId, int quantity, int version) {}

	@Override
	public void onMenuEvent(String event, String action) {}

	@Override
	public void onOrderClearConfirmed(boolean status) {}

}
