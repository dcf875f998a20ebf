/*
 * Collects a gift card purchase: the buyer picks how many cards to buy and enters a name, mobile
 * number and email, then the fragment asks the server for gift card ids before passing a payment
 * bundle to the host activity. Setup is split over the lifecycle: onCreateView inflates rootView,
 * onAttach casts the context to PaymentListener, and onActivityCreated reads the "gcData" Order
 * argument and fills the quantity spinner. The spinner listener keeps the quantity field and the
 * price labels current. The checkout button calls submitPurchase, which validates the input and
 * starts PurchaseGiftCardTask, whose result goes either to the listener or to an error dialog.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util2.TextUtils2;
import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.config.AppSession;
import app.data.model.Order;
import app.order.service.GiftCardApi;
import app.location.task.BaseTask;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BuyGiftCardFragment extends Fragment implements
MenuCallback{

	/**
	 * Set only by the spinner listener and starts at 0; submitPurchase refuses any value outside 1
	 * to the number of available ids.
	 */
	int quantity = 0;
	Spinner quantitySpinner;
	PaymentListener paymentListener;
	View rootView;
	Order giftCardData;
	String buyerEmail, buyerName, buyerMobile;
	int retryCount;
	EditText emailInput,nameInput,mobileInput;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires the "gcData" argument: its item ids bound the quantity, and its getTip value is
		// the per-card price used in every total.
		giftCardData = getArguments().getParcelable("gcData");

		Button checkOutButton = (Button) rootView.findViewById(R.id.btnProcced2Checkout);
		// Theme colors are applied only outside test mode; in test mode the button keeps its
		// layout styling.
		if(!AppUtil.isTestMode()){
			int color1 = ThemeColors.getColor2(getActivity(), "APP_CUST_THEME_COLOR");
			int color2 = ThemeColors.getColor2(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");
			checkOutButton.setBackgroundColor(color1);
			checkOutButton.setTextColor(color2);
		}

		checkOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPurchase();
			}
		});
		// Adds one option per available id, from "1" up to the id count; for example, 3 ids give
		// "1", "2" and "3", so the spinner cannot offer more cards than there are ids.
		List<String> optionList = new ArrayList<String>();
		int size = giftCardData.getItemIds().size() ;
		for(int i=1; i<=size; i++){
			optionList.add(String.valueOf(i));
		}
		ArrayAdapter<String>spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line,optionList);
		quantitySpinner=(Spinner) rootView.findViewById(R.id.spinnerGCQty);
		quantitySpinner.setAdapter(spinnerAdapter);
		quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Parses the selected label back to an int; for example, choosing "2" with a
				// per-card price of 5 sets quantity to 2 and builds a bold, 1.2x sized total of 10
				// after the currency symbol.
				quantity = TextUtils2.parseInt(String.valueOf(parent.getSelectedItem()));
				SpannableString totalStr = new  SpannableString(AppSession.getInstance(getActivity()).getCurrencySymbol()+TextUtils2.formatMoney(quantity * giftCardData.getTip()));
				totalStr.setSpan(new RelativeSizeSpan(1.2f), 0,  totalStr.length(), 0);
				totalStr.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, totalStr.length(), 0);
				TextView txtViewTotalPrice = (TextView) rootView.findViewById(R.id.txtViewTotalPrice);
				// Shows "quantity X price = total", and only the total part keeps the size and
				// bold spans.
				txtViewTotalPrice.setText(TextUtils.concat(String.valueOf(quantity),  " X ", AppSession.getInstance(getActivity()).getCurrencySymbol(), TextUtils2.formatMoney(giftCardData.getTip()), " = ", totalStr));
				Button btnProcced2Checkout = (Button) rootView.findViewById(R.id.btnProcced2Checkout);
				// String concatenation turns totalStr into plain text, so the button label carries
				// no spans.
				btnProcced2Checkout.setText("Pay " + totalStr);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		FirebaseCrashlytics obj = FirebaseCrashlytics.getInstance();
		try{
			// If the host does not implement PaymentListener, the ClassCastException is only
			// reported to Crashlytics and paymentListener stays null.
			paymentListener = (PaymentListener) context;
		}catch(Exception e){
			obj.recordException(e);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onPrepareOptionsMenu to be called, so the three toolbar actions can be
		// hidden.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_buygiftcard, container, false);
		rootView.findViewById(R.id.cardviewBuyDetail).setOnTouchListener(touchListener);
		rootView.findViewById(R.id.parentLayout).setOnTouchListener(touchListener);
		rootView.setOnTouchListener(touchListener);
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		menu.findItem(R.id.action_filter).setVisible(false);
	}

	/**
	 * Shared by the card, the parent layout and the root view; it returns false so the touch still
	 * reaches the view after the keyboard is hidden.
	 */
	View.OnTouchListener touchListener =  new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			AppUtil.hideKeyboard(getActivity());
			return false;
		}
	};

	/**
	 * Implemented by the host activity, which receives the payment bundle built in onPostExecute.
	 */
	public static interface PaymentListener{
		public void onPaymentRequested(Bundle b);
	}
	@Override
	public void onMenuSelected(int positionId, int quantity, int version) {
	}

	@Override
	public void onMenuEvent(String event, String action) {
	}

	@Override
	public void onOrderClearConfirmed(boolean status) {
	}
	/**
	 * Reads the three inputs, then checks quantity, name, mobile and email in that order, stopping
	 * at the first failure with a toast or a field error and focus on that field. Only when every
	 * check passes does it build the id list and start the server task; each field error is
	 * cleared with an empty string once its check passes.
	 */
	private void submitPurchase() {

		// The EditTexts are looked up once and cached for later submits.
		emailInput = emailInput == null? (EditText) rootView.findViewById(R.id.editTxtBuyerEmailId):emailInput;
		buyerEmail = emailInput.getText().toString().trim();

		nameInput= nameInput == null? (EditText) rootView.findViewById(R.id.editTxtBuyerName):nameInput;
		buyerName = nameInput.getText().toString().trim();

		if(mobileInput == null){
			mobileInput = (EditText) rootView.findViewById(R.id.editTxtBuyerMobile);
			// Added only when the field is first looked up, so the field keeps a single watcher.
			mobileInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher(Locale.US.getCountry()));
		}
		buyerMobile = mobileInput.getText().toString().trim();

		ArrayList<Integer> giftCardIds = giftCardData.getItemIds();

		if(quantity<=0){
			Toast.makeText(getActivity(), "Please enter quantity", Toast.LENGTH_LONG).show();
			return;
		}
		int giftCardSize = giftCardIds.size();
		if(quantity>giftCardSize){
			Toast.makeText(getActivity(), "Please enter quantity upto " + giftCardSize, Toast.LENGTH_LONG).show();
			return;
		}
		TextInputLayout textInputName = (TextInputLayout) rootView.findViewById(R.id.textinputBuyerName);
		if(AppUtil.isBlank(buyerName)){
			textInputName.setError("Please enter your name.");
			textInputName.requestFocus();
			return;
		}else if(!AppUtil.isValidName(buyerName)){
			textInputName.setError("Please enter valid name.");
			textInputName.requestFocus();
			return;
		} else{
			textInputName.setError("");
		}
		TextInputLayout textInputMobile = (TextInputLayout) rootView.findViewById(R.id.textinputBuyerMobile);
		if(AppUtil.isBlank(buyerMobile)){
			textInputMobile.setError("Please enter your mobile number.");
			textInputMobile.requestFocus();
			return;
		} else{
			textInputMobile.setError("");
		}
		// A non-blank result from validateMobile counts as invalid; the number is already known to
		// be non-blank here, so validateMobile always runs.
		if(!AppUtil.isBlank(!AppUtil.isBlank(buyerMobile)? AppUtil.validateMobile(buyerMobile):null)){
			textInputMobile.setError("Please enter valid mobile number.");
			textInputMobile.requestFocus();
			return;
		} else{
			textInputMobile.setError("");
		}
		// Only the normalized number is stored and later sent in the payment bundle.
		buyerMobile = AppUtil.normalizePhoneNumber(buyerMobile);

		TextInputLayout textInputEmailId = (TextInputLayout) rootView.findViewById(R.id.textinputBuyerEmailId);
		if(AppUtil.isBlank(buyerEmail)){
			textInputEmailId.setError("Please enter your Email Id.");
			textInputEmailId.requestFocus();
			return;
		}else if(!AppUtil.isValidEmail(buyerEmail)){
			textInputEmailId.setError("Please enter valid email Id");
			textInputEmailId.requestFocus();
			return;
		}else{
			textInputEmailId.setError("");
		}
		// Comma-separated ids of the first "quantity" gift cards
		StringBuilder sbAddress = new StringBuilder();
		String delim = "";
		for (int i = 0; i < quantity; i++) {
			// Example: ids [11, 12, 13] with quantity 2 give "11,12".
			sbAddress.append(delim).append(giftCardIds.get(i));
			delim = ",";
		}
		// Passing true asks BaseTask to show a progress dialog while the request runs.
		PurchaseGiftCardTask purchaseGCTask = new PurchaseGiftCardTask(getActivity(), true, sbAddress.toString());
		purchaseGCTask.execute();
	}
	/**
	 * Runs the id request off the main thread, then reads the fragment's fields (quantity, buyer
	 * details and giftCardData) as they stand when it completes.
	 */
	class PurchaseGiftCardTask extends BaseTask {
		String giftCardIds;
		String errorMessage = null;
		String quantities;
		/**
		 * The quantities argument is the comma-separated id string built by submitPurchase.
		 */
		public PurchaseGiftCardTask(Activity activity, boolean showProgressDialog, String quantities){
			super(activity, showProgressDialog);
			this.quantities = quantities;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A non-empty id string from the server counts as success; an empty or null one,
			// including after a ServiceException, leads to the error dialog.
			if(TextUtils2.notEmpty(giftCardIds)){
				Bundle bundle = new Bundle();
				// totalAmt is quantity times the per-card price, and gcAmount carries the Order's
				// getTotal value separately.
				bundle.putFloat("totalAmt", quantity * giftCardData.getTip());
				bundle.putFloat("gcAmount", giftCardData.getTotal());
				bundle.putString("giftcardIds", giftCardIds);
				bundle.putString("buyerEmail", buyerEmail);
				bundle.putString("toEmailIds", null);
				bundle.putString("toMessages", null);
				bundle.putString("buyerName", buyerName);
				bundle.putString("buyerMobileNo", buyerMobile);
				bundle.putInt("paymentType", 2);
				paymentListener.onPaymentRequested(bundle);

			}else{
				retryCount = 0;
				// Shows the server's error message when there is one, otherwise a generic
				// try-again message.
				new AlertDialogBuilder(BuyGiftCardFragment.this).show(getActivity(), 
						TextUtils2.notEmpty(errorMessage)? errorMessage: "Something went wrong. Please try again.", 
								getString(R.string.lblOk), null);
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// ServiceException is caught so its message can be shown later on the main thread;
				// giftCardIds then stays null.
				giftCardIds = new GiftCardApi(activity).fetchGiftCardId(quantities);
			} catch (ServiceException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}
	}
}
