/*
 * Gift-a-meal form that collects a friend's email, mobile number and message. On Continue it
 * validates them, saves them through OrderService and asks the host activity to move to the
 * summary checkout step. The info icon and Continue button get their handlers only when the
 * setting flag is on; otherwise taps on them do nothing. The host is the attaching context cast to
 * PaymentActivityListener.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.util.AppUtil;
import app.util.SettingFlags;
import app.order.service.OrderService;

import com.google.android.material.textfield.TextInputLayout;
import com.imenu4u.restaurant.lovinghut.R;

public class GiftMealFragment extends Fragment implements MenuCallback {
	
	PaymentActivityListener host;
	
	TextInputLayout friendEmailLayout;
	TextInputLayout friendMobileLayout;
	TextInputLayout giftMsgLayout;
	
	View rootView;
	/**
	 * Read in onActivityCreated before bindViews, so it decides whether any click handlers are
	 * installed.
	 */
	boolean isGiftMealEnabled = false;
	
	private void bindViews(){
		friendEmailLayout = (TextInputLayout)rootView.findViewById(R.id.textInputLayoutFriendEmail);
		friendMobileLayout = (TextInputLayout)rootView.findViewById(R.id.textInputLayoutFriendMobile);
		giftMsgLayout = (TextInputLayout)rootView.findViewById(R.id.textInputLayoutGiftMsg);
		
		// When the setting is off, the layouts are still bound but no handlers are attached.
		if(isGiftMealEnabled) {
			rootView.findViewById(R.id.imgViewGiftMealInfo).setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					// This fragment is the dialog's callback, and its onOrderClearConfirmed is
					// empty, so pressing OK only closes the dialog; the null label hides the
					// second button.
					AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(GiftMealFragment.this, true);
					dialogBuilder.show(getActivity(), getResources().getString(R.string.giftMealAlertMsg), 
							getResources().getString(R.string.lblOk), null);
				}
			});
			
			rootView.findViewById(R.id.btnGiftaMealContinue).setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					sendGift();
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isGiftMealEnabled = SettingFlags.isSettingE(getActivity());
		bindViews();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// If the context does not implement PaymentActivityListener, the exception is printed
			// and host stays null.
			host = (PaymentActivityListener) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.include_gift_a_meal, container, false);
		return rootView;
	}
	
	@Override
	public void onMenuSelected(int res, int cmdId, int index) {
	}

	@Override
	public void onOrderClearConfirmed(boolean status) {
	}
	
	@Override
	public void onMenuEvent(String cmd, String data) {
	}
	
	/**
	 * Returns true only after the details are saved and navigation is requested; the click handler
	 * ignores the result.
	 */
	private boolean sendGift() {
		EditText giftMsgText = null;
		EditText friendEmailText = null;
		EditText friendMobileText = null;
		
		friendEmailText = ((EditText)rootView.findViewById(R.id.editTxtFriendEmail));
		friendMobileText = ((EditText)rootView.findViewById(R.id.editTxtFriendMobile));
		giftMsgText = ((EditText)rootView.findViewById(R.id.editTxtGiftMsg));
		
		String errorMsg = null;
		String friendEmail = friendEmailText.getText().toString().trim();;
		String friendMobile = friendMobileText.getText().toString().trim();
		String giftMsg = giftMsgText.getText().toString().trim();
		
		// At least one contact is required; this error is always shown under the mobile field,
		// even if the email was the intended one.
		if(AppUtil.isBlank(friendMobile) && AppUtil.isBlank(friendEmail)) {
			errorMsg = "Please enter friend's Emaild Id or Mobile Number.";
			friendMobileLayout.setError(errorMsg);
			return false;
		}
		
		// errorMsg is set here only when a mobile was entered; any non-blank result from
		// validateMobile is treated as invalid and replaced by the fixed message.
		if(!AppUtil.isBlank(friendMobile)) {
			errorMsg = AppUtil.validateMobile(friendMobile);
		}
		
		if(!AppUtil.isBlank(errorMsg)) {
			errorMsg = "Please enter correct friend's mobile number.";
			friendMobileLayout.setError(errorMsg);
			return false;
		}
		
		friendMobile = AppUtil.normalizePhoneNumber(friendMobile);
		// Email is optional and is checked only when present, so mobile-only gifts pass through.
		if(!AppUtil.isBlank(friendEmail)) {
			if(!AppUtil.isValidEmail(friendEmail)) {
				errorMsg = "Please enter valid friend's Email address";
				friendEmailLayout.setError(errorMsg);
				return false;
			}
		}
		
		OrderService orderSvc = new OrderService(getActivity());
		// Saves before navigating, so the summary step can read the stored gift details.
		orderSvc.saveGiftDetails(friendEmail, friendMobile, giftMsg);
		host.onRestaurantSelected(CheckoutStep.SUMMARY);
		return true;
	}
}
