/*
 * Collects a buyer's name, email and mobile number for the vouchers in the activity-scoped
 * CartViewModel, checks them, and hands a payment request to the hosting activity. onAttach takes
 * the activity as the PaymentRequestListener and onCreate fetches the shared view model.
 * onCreateView inflates rootView, and onActivityCreated uses both to wire the input layouts, the
 * voucher image, the total and the two buttons. Pressing proceed runs validateAndSubmit, which
 * calls the listener only when every field passes; the menu callbacks do nothing.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.util.AppUtil;
import app.config.AppSession;
import app.order.service.ServerUrl;
import app.util2.TextUtils2;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.List;
import java.util.Locale;

public class BuyVoucherFragment extends Fragment implements MenuCallback {

	CartViewModel viewModel;
    View rootView;
    TextInputLayout emailLayout;
    TextInputLayout mobileLayout;
    TextInputLayout nameLayout;
	/**
	 * Set in onAttach when the host activity implements PaymentRequestListener; if the cast fails,
	 * the exception goes to Crashlytics and this stays null.
	 */
	PaymentRequestListener callback;
	
	/**
	 * These three hold the trimmed text last read from the inputs by validateAndSubmit.
	 */
	String buyerName;
	String buyerEmail;
	String buyerMobile;
	
	@Override
	public void onMenuEvent(String command, String value) {
		//Ignore
	}

	@Override
	public void onMenuSelected(int posInList, int menuItem, int navigateTo) {
		//Ignore
	}

	/**
	 * The host receives a Bundle with keys totalAmt (float), buyerEmail, buyerName, buyerMobile,
	 * voucherIds and paymentType (int).
	 */
	public static interface PaymentRequestListener {
		public void onPaymentRequested(Bundle params);
	}

	/**
	 * Checks the name (blank, then format), then the email, then the mobile number, and stops at
	 * the first field that fails, setting that layout's error and focus. Returns true only when
	 * the request Bundle was sent; the click handler ignores the result.
	 */
	private boolean validateAndSubmit(){
    	boolean isValid = false;
    	
    	buyerName = ((EditText)rootView.findViewById(R.id.editTxtBuyerName)).getText().toString().trim();
    	buyerEmail = ((EditText)rootView.findViewById(R.id.editTxtBuyerEmailId)).getText().toString().trim();
    	buyerMobile = ((EditText)rootView.findViewById(R.id.editTxtBuyerMobileNo)).getText().toString().trim();
    	
    	if(AppUtil.isBlank(buyerName)) {
    		nameLayout.setError("Please enter Name");
    		nameLayout.requestFocus();
    	} else if(!AppUtil.isValidName(buyerName)) {
    		nameLayout.setError("Please enter valid Name");
    		nameLayout.requestFocus();
    	} else if(AppUtil.isBlank(buyerEmail) || !AppUtil.isValidEmail(buyerEmail)) {
    		nameLayout.setError("");
    		nameLayout.requestFocus();
    		emailLayout.setError("Please enter Email ID");
    		emailLayout.requestFocus();
    	} else {
    		nameLayout.setError("");
    		nameLayout.requestFocus();
    		emailLayout.setError("");
    		emailLayout.requestFocus();
    		// mobileMsg stays null for a blank number. Otherwise validateMobile's result is read
    		// as an error message, where blank means valid and any other text shows the "valid
    		// Mobile Number" error.
    		String mobileMsg = null;
    		if(!AppUtil.isBlank(buyerMobile)) {
    			mobileMsg = AppUtil.validateMobile(buyerMobile);
    		}
    		
    		if(AppUtil.isBlank(buyerMobile)) {
	    		mobileLayout.setError("Please enter Mobile Number");
	    		mobileLayout.requestFocus();
    		} else if(AppUtil.isBlank(mobileMsg)){
    			mobileLayout.setError("");
    			mobileLayout.requestFocus();
    			isValid = true;
    			
    			// The total comes from the cart, the number is normalised before sending, and
    			// paymentType is always 1 from this screen.
    			Bundle params = new Bundle();
    			params.putFloat("totalAmt", viewModel.getTotal());
    			params.putString("buyerEmail", buyerEmail);
    			params.putString("buyerName", buyerName);
    			params.putString("buyerMobile", AppUtil.normalizePhoneNumber(buyerMobile));
    			params.putString("voucherIds", viewModel.getItemIds());
    			params.putInt("paymentType", 1);

    			callback.onPaymentRequested(params);
    		} else {
	    		mobileLayout.setError("Please enter valid Mobile Number");
	    		mobileLayout.requestFocus();
    		}
    	}
    	return isValid;
    }
    
	@Override
	public void onOrderClearConfirmed(boolean isOk) {
	}

	@Override
	public void onActivityCreated(Bundle paramBundle) {   
		super.onActivityCreated(paramBundle);

		emailLayout =  (TextInputLayout) rootView.findViewById(R.id.textInputLayoutEmailId);
		mobileLayout =  (TextInputLayout) rootView.findViewById(R.id.textInputLayoutMobileNo);
		nameLayout =  (TextInputLayout) rootView.findViewById(R.id.textInputLayoutName);

		ImageView imageView = (ImageView) rootView.findViewById(R.id.imgVoucher);

		// Initialises the shared ImageLoader singleton with a default configuration before any
		// image is requested from it.
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
		imageLoader.init(config);
		
		// The cart must hold at least one voucher here. Only the first voucher's first tag is
		// used, appended as the file name to the server base URL plus
		// FileRendererServlet?fileName=.
		VoucherData v = viewModel.getItems().get(0);
		List<String> images = v.getTags();
		if(images != null) {
			ServerUrl serverUrl = new ServerUrl(getActivity());
			String picUrl = serverUrl.getBaseUrl()+"FileRendererServlet?fileName=";
			String img = images.get(0);
			picUrl += img;
			imageLoader.displayImage(picUrl, imageView);
		}

		TextView txtViewTotalPrice = (TextView) rootView.findViewById(R.id.txtViewTotalPrice);
		txtViewTotalPrice.setText(AppSession.getInstance(getActivity()).getCurrencySymbol() + TextUtils2.formatMoney(viewModel.getTotal()));


        View button = rootView.findViewById(R.id.btnproceedtopay);
        // The keyboard is hidden after validation, whether or not the fields passed.
        button.setOnClickListener(view -> {
          	validateAndSubmit();
          	AppUtil.hideKeyboard(getActivity());
          });

        View cancelbutton = rootView.findViewById(R.id.btncancle);
        cancelbutton.setOnClickListener(view -> {
        	// Cancel returns to the previous fragment on the activity's back stack.
        	getActivity().getSupportFragmentManager().popBackStack();
        	AppUtil.hideKeyboard(getActivity());
          });

		// Locale.US.getCountry() is "US", so the mobile field is formatted as a US number while
		// typing.
		String country = Locale.US.getCountry();
		EditText editTxtMobileNo = ((EditText)rootView.findViewById(R.id.editTxtBuyerMobileNo));
		editTxtMobileNo.addTextChangedListener(new PhoneNumberFormattingTextWatcher(country));
		
	}

	@Override
	public void onAttach(Context paramActivity) {
		super.onAttach(paramActivity);
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		try {
			callback = (PaymentRequestListener) paramActivity;
		} catch (Exception e) {
			crashlytics.recordException(e);
		}
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setHasOptionsMenu(true);
		// Scoped to the activity, so this is the same cart instance any other fragment of that
		// activity gets, such as the cart list.
		viewModel = ViewModelProviders.of(getActivity()).get(CartViewModel.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle paramBundle) {
		rootView = inflater.inflate(R.layout.fragment_buyvoucher, container, false);
		// Touching the background hides the keyboard.
		rootView.setOnTouchListener(touchListener);
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu (Menu menu){
		// These three toolbar items are hidden while the buyer form is shown.
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		menu.findItem(R.id.action_filter).setVisible(false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			AppUtil.hideKeyboard(getActivity());
			// Returning false leaves the touch unconsumed, so normal handling continues.
			return false;
		}
    };
    

	@Override
	public void onResume() {
		super.onResume();
	}

	
}
