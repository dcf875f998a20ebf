/*
 * Shows a dialog that explains how to use a coupon passed in its arguments and lets the user act
 * on it. onCreate reads the OfferInfo and a master-search flag from the arguments, and
 * onCreateView keeps the inflated root. onActivityCreated then fills in the usage text and terms
 * and wires up the buttons. The place-order button marks the coupon as in progress through
 * CouponService. It then either opens review of the current order or, when there is no order,
 * picks a route based on where the dialog was opened from.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.config.AppSession;
import app.data.model.OfferInfo;
import app.data.model.OfferRule;
import app.order.service.CouponService;
import app.order.service.RestaurantDao;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.Date;

public class UseCouponDialog extends DialogFragment {
	
	OfferInfo coupon;
    View rootView;
    boolean isFromMasterSearch = false;
    ActivityCallback listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        
	    try {
	    	// The host activity becomes the listener only if it implements ActivityCallback;
	    	// otherwise the cast fails, the exception is ignored and listener stays null.
	    	listener = (ActivityCallback) activity;
	    } catch (Exception e) {
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry a "couponData" parcelable; without arguments this line fails.
		coupon = getArguments().getParcelable("couponData");
		isFromMasterSearch = getArguments().getBoolean("isFromMasterSearch", isFromMasterSearch);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.popup_usecoupon, null);
		return rootView;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    return dialog;
	}
	
	 
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 // A terms URL of "C", compared without case, switches the wording from discount to
		 // cashback; the same test picks the max-amount wording below.
		 String couponUsage = "C".equalsIgnoreCase(coupon.getTermsUrl())?" coupon code has to be applied to avail cashback offer":" coupon code has to be applied to avail discount offer";
		 ((TextView)rootView.findViewById(R.id.txtHowtoUse)).setText(coupon.getHeadline()+couponUsage);
		 
		 StringBuilder terms = new StringBuilder();
		 // The end date is treated as milliseconds since the epoch and formatted with the pattern
		 // dd MMM yyyy.
		 terms.append("- Valid on successful order placed till "+TimeUtils.getDateFormat(getActivity(), "dd MMM yyyy").format(new Date(coupon.getEndDate())));
		 String currencySymbol = AppSession.getInstance(getActivity()).getCurrencySymbol();
		 // A minimum of zero or less reads as no minimum; the max-amount line is left out entirely
		 // when the max is zero or less.
		 terms.append(coupon.getMinOrderAmount() > 0f?"\n- Valid on minimum order total "+TextUtils2.formatCurrency(coupon.getMinOrderAmount(), currencySymbol):"\n- No minimum order amount");
		 if(coupon.getMaxDiscount() > 0) terms.append("C".equalsIgnoreCase(coupon.getTermsUrl())?"\n- Max cashback of "+TextUtils2.formatCurrency(coupon.getMaxDiscount(), currencySymbol):"\n- Max discount of "+TextUtils2.formatCurrency(coupon.getMaxDiscount(), currencySymbol));
		 ((TextView)rootView.findViewById(R.id.txtTerms)).setText(terms.toString());
		 
		 rootView.findViewById(R.id.btnPlaceOrder4Coupon).setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 // An order id of zero or less means no order is open.
				 if(AppSession.getInstance(getActivity()).getCurrentOrderId() <= 0) {
					 new CouponService(getActivity()).setInProgressCoupon(coupon, false);
					 if(isFromMasterSearch){
						// A group id of zero or less makes the coupon start a sync with the
						// offer rule looked up by its cashback amount; this needs the host to be a
						// DataSyncActivity. Any other value sends the user to restaurant selection
						// carrying the coupon.
						if(coupon.getGroupId() <= 0){
							new CouponService(getContext()).setInProgressCoupon(coupon, false);
							OfferRule rule = new RestaurantDao(getContext()).findLocalItem(coupon.getCashbackAmount());
							((DataSyncActivity)getActivity()).startSync(getActivity(), true, rule, true, null);
						}else {
							Intent intent = new Intent(UseCouponDialog.this.getContext(), RestaurantSelectionActivity.class);
							intent.putExtra("isSelectedCoupon", coupon);
							startActivity(intent);
						}
					 }else {
						 // Outside master search, the host is told to close through its
						 // ActivityCallback, so this path needs the host to implement that
						 // interface.
						 listener.onDismiss();
					 }
				 } else {
					 new CouponService(getActivity()).setInProgressCoupon(coupon, false);
					 // With an open order, the coupon is set and the review screen opens for that
					 // order; FLAG_ACTIVITY_CLEAR_TOP reuses an existing ReviewOrderActivity in
					 // the task and closes the activities above it.
					 Intent intent = new Intent(getActivity(),ReviewOrderActivity.class);
					 intent.putExtra("appOrderId", AppSession.getInstance(getActivity()).getCurrentOrderId());
					 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 getActivity().startActivity(intent);
				 }
				// Runs after every branch, so the dialog always closes once the button has been
				// handled.
				dismiss();
			 }
		 });
		 
		 rootView.findViewById(R.id.imgQuit).setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 dismiss();
			 }
		 });
	 }

}
