/*
 * Shows a non-cancellable dialog for changing the service charge, seeded from the fragment
 * arguments with the current charge, a minimum and an optional message. The minus and plus buttons
 * step the charge by 0.5, and minus clamps at the minimum and shows an error there. Update sends
 * the typed value, rounded, to the hosting activity and closes the dialog. Cancel closes it
 * without sending anything.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.AppUtil;
import app.config.AppSession;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

public class ServiceChargeFragment extends DialogFragment implements MenuCallback{
	
	 View rootView;
	 EditText serviceChargeInput;
	 ServiceChargeListener listener;

	 public interface ServiceChargeListener{
		/**
		 * The second argument is passed as true on every update from this dialog.
		 */
		void setServiceCharge(float partySize, boolean ignoreAutoDiscount);			
	 }
	 
	 float serviceCharge;
	 float minServiceCharge;
	 String serviceChargeMsg;

	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);
		  
	 }

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
	 }

	 @Override
	 public void onAttach(Activity activity) {
		  super.onAttach(activity);
		  try {
			  // The listener is set only when the hosting activity implements
			  // ServiceChargeListener; a failed cast is swallowed.
			  listener = (ServiceChargeListener) activity;
		  } catch (Exception e) {}
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);	  
		  Bundle bundle 			= getArguments();
		  // With no arguments, the charge and the minimum both default to 0 and the message is
		  // empty.
		  serviceCharge				= (bundle != null)?bundle.getFloat("custServiceCharge", 0.0f):0.0f;
		  serviceChargeMsg			= (bundle != null)?bundle.getString("serviceChargeMsg"):"";
		  minServiceCharge			= (bundle != null)?bundle.getFloat("minServiceChargeAmt", 0.0f):0.0f;
	 }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 rootView = inflater.inflate(R.layout.popup_service_charge_dialog, null);
		 rootView.findViewById(R.id.btnMinusCharge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A step is taken only when it stays strictly above the minimum; otherwise the
				// charge snaps to the minimum and the error shows. For example, at 2.0 with a
				// minimum of 1.5, 1.5 is not above 1.5, so the charge becomes 1.5 and the error
				// appears.
				if((serviceCharge-0.5) > minServiceCharge) {
					rootView.findViewById(R.id.tvServiceChargeError).setVisibility(View.GONE);
					serviceCharge -= 0.5;
					serviceChargeInput.setText(TextUtils2.formatMoney(serviceCharge));
				} else {
					serviceCharge = minServiceCharge;
					serviceChargeInput.setText(TextUtils2.formatMoney(serviceCharge));
					rootView.findViewById(R.id.tvServiceChargeError).setVisibility(View.VISIBLE);
					((TextView)rootView.findViewById(R.id.tvServiceChargeError)).setText("Service charge cannot be less than "+AppSession.getInstance(getActivity()).getCurrencySymbol()+TextUtils2.formatMoney(minServiceCharge));
				}
			}
		});
		 rootView.findViewById(R.id.btnPlusCharge).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rootView.findViewById(R.id.tvServiceChargeError).setVisibility(View.GONE);
				// The plus step has no upper bound and clears any shown error.
				serviceCharge  += 0.5;
				serviceChargeInput.setText(TextUtils2.formatMoney(serviceCharge));
			}
		});
		 rootView.findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.hideKeyboardFromView(getContext(), serviceChargeInput);
				// The typed text wins over the stepped value, but manual edits below the minimum
				// are held back and the error shows.
				float val = TextUtils2.parseFloat(serviceChargeInput.getText().toString());
				// The typed value is compared with the rounded minimum, and the rounded typed
				// value is what the listener receives.
				if(val < AppUtil.formatRounded(minServiceCharge)) {
					rootView.findViewById(R.id.tvServiceChargeError).setVisibility(View.VISIBLE);
					((TextView)rootView.findViewById(R.id.tvServiceChargeError)).setText("Service charge cannot be less than "+AppSession.getInstance(getActivity()).getCurrencySymbol()+TextUtils2.formatMoney(minServiceCharge));
					return;
				}
				listener.setServiceCharge(AppUtil.formatRounded(val), true);
				dismiss();
			}
		});
		rootView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				AppUtil.hideKeyboard(getActivity());
			}
		});
		// The input field is looked up after the click listeners are set but before any click can
		// arrive, so the listeners can rely on it.
		serviceChargeInput = (EditText)rootView.findViewById(R.id.etChangeServiceCharge);
		if(!AppUtil.isBlank(serviceChargeMsg)) {
			rootView.findViewById(R.id.tvServiceChargeMsg).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.tvServiceChargeMsg)).setText(serviceChargeMsg);
		}
		// The field starts with the charge from the arguments, formatted as money.
		serviceChargeInput.setText(TextUtils2.formatMoney(serviceCharge));
		return rootView;
	 }
	 
	 @Override
	 public Dialog onCreateDialog(Bundle savedInstanceState) {
		 Dialog d = super.onCreateDialog(savedInstanceState);
		 // Outside touches and back presses do not close the dialog, so only Update and Cancel
		 // dismiss it.
		 d.setCanceledOnTouchOutside(false);
		 d.setCancelable(false);
		 // The title feature is requested before the dialog gets its content, which Android
		 // requires for requestFeature.
		 d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		 return d;
	 }

	@Override
	public void onMenuSelected(int type, int action, int position) {
	}

	@Override
	public void onMenuEvent(String flag, String value) {
	}

	@Override
	public void onOrderClearConfirmed(boolean isConfirmed) {
	}

}
