/*
 * Displays a read-only summary of a voucher purchase from its fragment arguments: total amount,
 * buyer name, email and mobile number. onCreateView inflates the layout and fills it at once,
 * since showBuyerDetails needs rootView. The options menu hides the home, review order and filter
 * actions.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util2.TextUtils2;
import app.util.AppUtil;
import app.config.AppSession;

import com.imenu4u.restaurant.lovinghut.R;

public class VoucherBuyerDetailFragment extends Fragment implements
MenuCallback{

	View rootView;

	/**
	 * Requires a float "totalAmt" and the string arguments "buyerEmail", "buyerName" and
	 * "buyerMobile"; a missing string throws on toString. The total is formatted with the session
	 * currency symbol and shown in both the total price view and the voucher amount view.
	 */
	private void showBuyerDetails() {
		float totalAmt=getArguments().getFloat("totalAmt");
		String buyerEmail=getArguments().getString("buyerEmail").toString();
		String buyerName=getArguments().getString("buyerName").toString();
		String buyerMobNo=getArguments().getString("buyerMobile").toString();
		
		TextView txtViewTotalPrice = (TextView) rootView.findViewById(R.id.txtViewTotalPrice);
		txtViewTotalPrice.setText(TextUtils2.formatCurrency(totalAmt, AppSession.getInstance(getActivity()).getCurrencySymbol()));
		
		TextView tvbuyerName = (TextView) rootView.findViewById(R.id.tvbuyerName);
		tvbuyerName.setText(buyerName);
	
		
		TextView tvbuyerEmail_id = (TextView) rootView.findViewById(R.id.tvbuyerEmail_id);
		tvbuyerEmail_id.setText(buyerEmail);
		
		TextView tvbuyerMobNo = (TextView) rootView.findViewById(R.id.tvbuyerMobNo);
		tvbuyerMobNo.setText(buyerMobNo);
		
		TextView amt = (TextView) rootView.findViewById(R.id.tvVoucherAmount);
		amt.setText(TextUtils2.formatCurrency(totalAmt, AppSession.getInstance(getActivity()).getCurrencySymbol()));
		
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_voucherbuyerdetail, container, false);
		rootView.setOnTouchListener(touchListener);
		showBuyerDetails();

		// Enabling the options menu is what lets onPrepareOptionsMenu hide those actions.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		menu.findItem(R.id.action_filter).setVisible(false);
	} 


	/**
	 * Returns false so touches still reach the view after the keyboard is hidden.
	 */
	View.OnTouchListener touchListener =  new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			AppUtil.hideKeyboard(getActivity());
			return false;
		}
	};

	@Override
	public void onMenuSelected(int positionId, int quantity, int version) {
	}

	@Override
	public void onMenuEvent(String event, String action) {
	}

	@Override
	public void onOrderClearConfirmed(boolean status) {
	}

}
