/*
 * Shows a list of credits handed in by the caller through showCredits, which needs onCreateView to
 * have run first because it uses rootView and creditsList. When opened from the restaurant list,
 * it also adds a header with the total available credit. In test mode it also shows a link to see
 * credits for all restaurants. If an order is active, the link first asks to clear it:
 * pendingClearAction records that this fragment asked, and onOrderClearConfirmed removes the order
 * and opens the credits screen only on a yes while that marker matches clearAction.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtil;
import app.order.service.CreditService;
import app.order.service.OrderService;
import app.config.AppSession;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class AvailableCreditsFragment extends Fragment implements MenuCallback {

	View rootView;
	ListView creditsList;
	ArrayList<Object> items;
	/**
	 * Holds clearAction while this fragment's clear-order question is open, and 0 otherwise, so a
	 * confirmation it did not ask for does nothing.
	 */
	int pendingClearAction;

	public int clearAction = 1;
	
	/**
	 * The position goes into the arguments bundle under "position"; this class never reads it
	 * back.
	 */
	public static AvailableCreditsFragment newInstance(int position) {
		AvailableCreditsFragment f = new AvailableCreditsFragment();

		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_availablecredits,
				container, false);
		creditsList = (ListView) rootView
				.findViewById(R.id.listviewAvailableCredits);		
		return rootView;
	}
	
	@Override
	public void onMenuSelected(int featureId, int groupId, int menuItemId) {
	}

	@Override
	public void onMenuEvent(String event, String value) {
	}
	
	@Override
	public void onOrderClearConfirmed(boolean confirmed) {
		if(confirmed){
			// Acts only when the pending marker equals clearAction; for example, a confirm with
			// pendingClearAction still 0 skips the removal.
			if(pendingClearAction == clearAction){
				OrderService orderService = new OrderService(getActivity());
				// Removes the session's current order before reopening the credits screen, so the
				// all-restaurant view starts without it.
				orderService.removeOrder(0, AppSession.getInstance(getActivity()).getCurrentOrderId());
				new CreditService(getActivity()).openCreditsScreen(true);
			}
			
		}
		// Reset after every answer, yes or no, so a later confirmation cannot reuse a stale
		// request.
		pendingClearAction = 0;
	}
	
	public void showCredits(ArrayList<Object> items, float availableCredit, boolean isFromRestaurantList){
		// A detached fragment has no activity to build the adapter or inflate the header from, so
		// the call is dropped.
		if(getActivity() == null){
			return;
		}
		this.items = items;
		// The progress bar stays visible until the data arrives here.
		rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);		
		CreditListAdapter2 adapter = new CreditListAdapter2(this.items, getActivity());
		if(isFromRestaurantList){
			// The header is added before setAdapter runs below. The available credit is shown as
			// "$" followed by TextUtils2.formatMoney of the amount.
			creditsList.addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.header_availablecredit, null));
			TextView availableCreditText = rootView.findViewById(R.id.txtViewAvailableCredit);
			availableCreditText.setText("$"+ TextUtils2.formatMoney(availableCredit));
			availableCreditText.setVisibility(View.VISIBLE);
		}
		creditsList.setAdapter(adapter);
		creditsList.setVisibility(View.VISIBLE);
		if(isFromRestaurantList) {
			// Outside test mode, the all-restaurants link is hidden rather than left in its layout
			// state.
			if(AppUtil.isTestMode()) {
				TextView seeRestCredits = (TextView) rootView.findViewById(R.id.txtViewCredit4AllRest);
				// The whole label is underlined, from 0 to its length, so it reads as a link.
				SpannableString content = new SpannableString(getString(R.string.lblSeeCredits4AllRest));
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				seeRestCredits.setText(content);
				seeRestCredits.setVisibility(View.VISIBLE);
				seeRestCredits.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A current order id above 0 counts as an active order that must be
						// cleared first.
						if (AppSession.getInstance(getActivity()).getCurrentOrderId() > 0) {
							// Set before the dialog opens, so the answer that comes back in
							// onOrderClearConfirmed is recognised as this fragment's request.
							pendingClearAction = clearAction;
							new AlertDialogBuilder(AvailableCreditsFragment.this).show(getActivity(),
									"There is currently active order.This will clear current order.Do you want to continue?",
									getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
						} else {
							// With no active order, nothing needs clearing, so the credits screen
							// opens at once.
							new CreditService(getActivity()).openCreditsScreen(true);
						}
					}
				});
			}else{
				rootView.findViewById(R.id.txtViewCredit4AllRest).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
}
