/*
 * Collects payment for four kinds of purchase, chosen by the paymentType argument: 1 buys a
 * voucher, 2 buys a gift card, 3 pays for a restaurant order and 4 recharges a gift card.
 * onCreateView reads the arguments, and onActivityCreated loads or creates the order and then
 * calls setupPaymentOptions, which decides which payment radios appear. Card details are validated
 * locally and handed to PaymentProcessorFactory with this fragment as listener. onMenuEvent takes
 * the resulting token or error and starts the matching BaseTask. Every confirm dialog first stores
 * pendingAction, and onOrderClearConfirmed reads it to decide what a Yes or No answer does.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.Wallet;
import com.imenu4u.restaurant.lovinghut.R;

import com.stripe.android.model.Card;
import app.config.AppSession;
import app.data.model.Booking;
import app.data.model.OfferDetail;
import app.data.model.PaymentDetails;
import app.data.model.ProfileDetails;
import app.payment.PaymentException;
import app.payment.PaymentProcessorFactory;
import app.order.service.GiftCardApi;
import app.order.service.OrderService;
import app.order.service.RestaurantDao;
import app.order.service.RestaurantSchedule;
import app.order.service.RestaurantSync;
import app.order.service.UserAccountService;
import app.location.task.BaseTask;
import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.SettingFlags;
import app.util.ThemeColors;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Serves as the listener passed to dialogs and to the payment processor, so onMenuEvent,
 * onOrderClearConfirmed and onSelected are where those flows come back. Most state lives in fields
 * shared by the nested tasks, which read order, paymentType and the amounts when they run rather
 * than copying them.
 */
public class PaymentFormFragment extends Fragment implements MenuCallback, SelectionListener{
	
	/**
	 * Never null once onCreateView has run, because a blank PaymentDetails is created there.
	 * onActivityCreated replaces it with another blank one for types 1, 2 and 4, or with the
	 * stored current order for type 3.
	 */
	private PaymentDetails order;
	RadioButton radioGiftCard;
	RadioButton radioCreditCard;
	RadioButton radioPayAtRestaurant;
	PaymentActivityListener activityListener;
	String giftCardCode;
	/**
	 * Order type text for the order's unit, set only for type 3. isCreditCardAvailable accepts
	 * "BOT" or "ATO" and isPayAtRestaurantAvailable accepts "BOT" or "COD", so "BOT" enables both
	 * options. It stays empty for other types, so every comparison fails.
	 */
	private String cardType =""; 
	/**
	 * Static, so the debounce is shared by every instance of this fragment. The pay button and
	 * showUseCreditDialog ignore a tap when TimeUtils.secondsBetween reports zero or less since
	 * the stored time.
	 */
	static long lastClickTime;
	private StringBuilder formattedCardNumber;
	Booking selectedDeal;
	PaymentResultCallback resultCallback;
	private String currencySymbol;
	private EditText expiryDateField;
	/**
	 * Set from SettingFlags.isSettingA for type 3. It chooses whether tapping the gift card radio
	 * opens ApplyCreditFragment or GiftCardDialog.
	 */
	boolean creditAvailable = false;
	ProgressDialog progressDialog;
	RadioButton radioAndroidPay;
	/**
	 * True when the session test mode is "Y". It changes the confirm text, and in onMenuEvent it
	 * asks for a Yes before running checkout.
	 */
	boolean testMode  = false;
	float rechargeAmount;
	/**
	 * voucherAmount and giftCardAmount both come from the same "totalAmt" argument, so they always
	 * hold the same value.
	 */
	float voucherAmount;
	float giftCardAmount;
	/**
	 * Read from the arguments, with -1 when absent. The values 1 to 4 drive every branch in this
	 * class. Any other value makes onActivityCreated return before payment options are set up.
	 */
	int paymentType;
	String buyerName;
	View rootView;
	/**
	 * Written only by the isReadyToPay callback in setupAndroidPay, so it is false until that
	 * asynchronous result arrives.
	 */
	boolean androidPayReady = false;
	/**
	 * When true, the wallet radio stays hidden even after readiness is confirmed.
	 */
	boolean androidPayDisabled = false;
	/**
	 * Tells onOrderClearConfirmed what the open dialog confirms. 0 means nothing, 1 runs checkout, 2
	 * clears the order, 3 only resets, 4 reads the card form and submits, and 5 opens the
	 * calendar.
	 */
	private int pendingAction = 0;
	/**
	 * Compared with Date.getTime(), so it is in milliseconds. It is read from OrderService in
	 * onCreateView and read again in validateAndConfirmOrder.
	 */
	long selectedTimeSlot;

	/**
	 * Id of the detail layout now visible, or -1 for none. Every switch of method hides it first,
	 * so at most one payment layout shows at a time.
	 */
	int selectedLayoutId = -1;
	
	/**
	 * Runs for both checking and unchecking. Only a checked button switches layouts and turns red;
	 * an unchecked one is just reset to black.
	 */
	CompoundButton.OnCheckedChangeListener paymentMethodListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int txtColor = Color.BLACK;
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.radioCrediCard:
					if(selectedLayoutId!=-1)
						rootView.findViewById(selectedLayoutId).setVisibility(View.GONE);
					rootView.findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
				    AppSession session=AppSession.getInstance(getContext());
					// The zipcode field and its label appear only when the session flag is "Y".
					// validateAndSubmitCard applies the same flag to require a value.
					if("Y".equalsIgnoreCase(session.getZipcodeRequiredFlag())){
						rootView.findViewById (R.id.editTxtZipcode).setVisibility(View.VISIBLE);
						rootView.findViewById (R.id.tvLblZipcode).setVisibility(View.VISIBLE);
					}else{
						rootView.findViewById (R.id.editTxtZipcode).setVisibility(View.GONE);
						rootView.findViewById (R.id.tvLblZipcode).setVisibility(View.GONE);
					}
					// Reapplies the session convenience fee each time card is picked, because
					// choosing pay at restaurant sets that fee to zero.
					applyCouponDiscount();
					// The label amount depends on the type: voucherAmount, rechargeAmount or
					// giftCardAmount for types 1, 4 and 2, and the order's balance due for type 3.
					if(paymentType == 1) {
						((Button)rootView.findViewById  (R.id.btnPayNow)).setText("Pay "+TextUtils2.formatCurrency(voucherAmount,AppSession.getInstance(getActivity()).getCurrencySymbol()));
					} else if(paymentType == 4) {
						((Button)rootView.findViewById (R.id.btnPayNow)).setText("Pay "+TextUtils2.formatCurrency(rechargeAmount,AppSession.getInstance(getActivity()).getCurrencySymbol()));
					} else if (paymentType == 2) {
						((Button)rootView.findViewById (R.id.btnPayNow)).setText("Pay "+TextUtils2.formatCurrency(giftCardAmount,AppSession.getInstance(getActivity()).getCurrencySymbol()));
					}else {
						((Button)rootView.findViewById  (R.id.btnPayNow)).setText("Pay "+currencySymbol+TextUtils2.formatMoney(order.getBalanceDue()));
					}
					selectedLayoutId=R.id.layoutPayment;
					 AppUtil.hideKeyboard(getActivity());
					break;
				case R.id.radioAndroidPay:
					if(selectedLayoutId!=-1)
						rootView.findViewById(selectedLayoutId).setVisibility(View.GONE);
					 // Hands payment to a separate activity under request code 1014.
					 // onActivityResult reads a "token" extra from its result. Only types 1, 2 and
					 // 4 send an amount extra; type 3 sends just the type.
					 Intent intent = new Intent(getActivity(), PaymentByAndroidPayActivity.class);
					 intent.putExtra("paymentType", paymentType);
					 if(paymentType == 1) {
						intent.putExtra("buyVoucherAmount", voucherAmount);
					 } else if(paymentType == 2) {
						intent.putExtra("buyGiftCardAmount", giftCardAmount);
				     }else if(paymentType == 4) {
							intent.putExtra("rechargeAmount", rechargeAmount);
					 }
					 startActivityForResult(intent, 1014);
					 AppUtil.hideKeyboard(getActivity());
					 break;
				case R.id.radioPayAtRestaurant:
					AppUtil.hideKeyboard(getActivity());	
				    if(selectedLayoutId!=-1)
						rootView.findViewById(selectedLayoutId).setVisibility(View.GONE);
				    // Pay at restaurant carries no convenience fee. The credit card branch puts it
				    // back through applyCouponDiscount.
				    order.setConvenienceFee(0);
					rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.VISIBLE);
					selectedLayoutId=R.id.layoutPayatRest;
					break;
				}
				txtColor = Color.RED;
			} 
			buttonView.setTextColor(txtColor);
		}
	};	

	/**
	 * Used by the Retry Payment button. Focus returns to the card number so the user can type a
	 * new card straight away.
	 */
	private void clearCardFields() {
		EditText cardNumberField = (EditText) rootView.findViewById(R.id.editTxtCardNumber);
		cardNumberField.setText("");
		((EditText) rootView.findViewById(R.id.editTxtCVC)).setText("");
		((EditText) rootView.findViewById(R.id.editTxtExpiryDate)).setText("");
		cardNumberField.requestFocus();
	}

	/**
	 * Despite its name, this only decides whether setupAndroidPay runs. It returns true for types
	 * 1, 2 and 4, and for other types only when the session getAndroidPayFlag is "Y".
	 */
	private boolean isPayAtRestaurantAllowed() {
		boolean show = false;

		if(paymentType == 1 || paymentType == 2
				|| paymentType == 4) {
			show = true;
		} else {
			String payAtRestaurantSettings = AppSession.getInstance(getActivity()).getAndroidPayFlag();
			if("Y".equals(payAtRestaurantSettings)) {
				show = true;
			}
		}
		return show;
	}

	/**
	 * Types 1, 2 and 4 always offer a card. Type 3 needs SettingFlags.isSettingI and an order type
	 * of "BOT" or "ATO", compared case-insensitively.
	 */
	private boolean isCreditCardAvailable() {
		boolean show = false;
		if(paymentType == 1 || paymentType == 2
				|| paymentType == 4) {
			show = true;
		} else if(SettingFlags.isSettingI(getActivity())) {
			if("BOT".equalsIgnoreCase(cardType) || "ATO".equalsIgnoreCase(cardType)) {
				show = true;
			}
		}
		return show;
	}

	/**
	 * Offered only for restaurant orders (type 3), and only when SettingFlags.isSettingF is set.
	 */
	private boolean isGiftCardAvailable() {
		boolean show = false;
		if(paymentType == 3) {
			if(SettingFlags.isSettingF(getActivity())) {
				show = true;
			}
		}
		return show;
	}

	/**
	 * Needs type 3, SettingFlags.isSettingI and an order type of "BOT" or "COD".
	 * setupPayAtRestaurant may still hide the option afterwards when credit has been applied.
	 */
	private boolean isPayAtRestaurantAvailable() {
		boolean show = false;
		if(paymentType == 3) {
			if(SettingFlags.isSettingI(getActivity())) {
				if("BOT".equalsIgnoreCase(cardType) || "COD".equalsIgnoreCase(cardType)) {
					show = true;
				}
			}
		}
		return show;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP together with finishing the host keeps the user from going back into
	 * a paid form. The caller decides what goes into each extra. PlaceOrderTask, for example,
	 * passes order.getMode() as loyalty points and order.getBranch(), which holds the email set
	 * during card submission.
	 */
	private void openOrderPlaced(int loyaltyPointEarned, String maxOrderPerTimeSlotLimitMsg,
			String maxQtyPerDayLimitMsg,String receiptEmailId) {
		Intent intent = new Intent(getActivity(), OrderPlacedActivity.class);
		intent.putExtra("loyaltyPointEarned", loyaltyPointEarned);
		intent.putExtra("orderId", order.getServerOrderId());
		intent.putExtra("maxOrderPerTimeSlotLimitMsg", maxOrderPerTimeSlotLimitMsg);
		intent.putExtra("maxQtyPerDayLimitMsg", maxQtyPerDayLimitMsg);
		intent.putExtra("receiptEmailId", receiptEmailId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Runs for the pay at restaurant button. It reloads the time slot because the user may have
	 * picked a new one, and an expired slot stops everything else. Each path sets pendingAction
	 * before showing its dialog, so onOrderClearConfirmed knows how to act on the answer.
	 */
	private void validateAndConfirmOrder() {
		selectedTimeSlot = (new OrderService(getActivity())).getSelectedTimeSlot();
		Date  currentDate = TimeUtils.getAdjustedNow(getActivity());
		if(selectedTimeSlot>=currentDate.getTime()) {
			if(selectedTimeSlot <= 0){
				AppUtil.showInfoDialog(this, getActivity(),
						"Please select time", "Please select time for place order.", "ok",
						null, R.drawable.clock);
			} else {				
				// If there is a balance due, any loyalty amount, credit deduction or coupon blocks
				// paying at the restaurant when discounts are limited to cards. pendingAction 0
				// makes the OK do nothing further.
				if(order.getBalanceDue() > 0) {
					if(order.getLoyaltyAmount()>0||order.getDeduction()>0||order.getAppliedCouponId()>0) {
						if(AppSession.getInstance(getActivity()).getDiscountOnlyCreditCardFlag().equalsIgnoreCase("Y") ) {
							pendingAction = 0;
							AppUtil.showInfoDialog(this, getActivity(), "Remove Coupon/Loyalty point", getString(R.string.lblDiscountAllowOnlyCreditCard),
									getResources().getString(R.string.lblOk), null,R.drawable.coupon);
							return;
						}
					}
				}
				// A positive subtotal with a negative deduction, or gift-a-meal set to "Y", is
				// refused here. pendingAction 3 means a Yes only resets state.
				if((order.getSubtotal()>0&& order.getDeduction()<0) ||("Y".equals(new OrderService(getActivity()).getGiftAMealValue()))) {
					pendingAction = 3;
					AppUtil.showInfoDialog(this, getActivity(), "Remove Coupon/Loyalty point", getString(R.string.lblDiscountAllowOnlyCreditCard),
							getResources().getString(R.string.lblOk), null,R.drawable.coupon);
					 	new AlertDialogBuilder(this, true).show(getActivity(),getResources().getString(R.string.lblGiftAMealForce), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
					
					return;
				}

				// The !(x>0) test also catches NaN, so any limit that is zero, negative or NaN
				// falls back to 50. Example: limit unset and subtotal 60 gives 60 > 50, so the
				// over-limit dialog is shown instead of checkout.
				float codAllowedLimit = AppSession.getInstance(getActivity()).getCodAllowedLimit();
				if(!(codAllowedLimit>0))codAllowedLimit = 50;
				if(order.getSubtotal()>codAllowedLimit){
					pendingAction = 3;
					String message = getResources().getString(R.string.lblMessageCreditCard);
					// The message resource must contain a lowercase 'p'. The amount is inserted
					// before the first 'p'. For example, limit 75 turns "...please pay..." into
					// "...$75 please pay...". With no 'p', indexOf returns -1 and substring
					// throws.
					message = message.substring(0,message.indexOf('p'))+currencySymbol
							+TextUtils2.formatMoney(codAllowedLimit)+" "+message.substring(message.indexOf('p'),message.length());

					AppUtil.showInfoDialog(this, getActivity(), getString(R.string.lblPayment), message,
							getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO),
							R.drawable.clock);
				} else {
					// Under the limit, a Yes in this confirmation reaches onOrderClearConfirmed
					// with pendingAction 1, which starts CheckoutTask.
					pendingAction = 1;
					(new CommonAlertDialog(this, this,true,true)).show(getActivity(), buildOrderConfirmMessage(), getResources().getString(R.string.lblYesNo_Yes),getResources().getString(R.string.lblYesNo_NO));
				}
			}
		} else {
			// Clearing the stored slot to 0 forces a new choice before the next attempt.
			AppUtil.showMessageDialog(getActivity(),
					"Order Time", "Selected time slot is expired .Please select another time slot .", getResources().getString(R.string.lblOk),
					null, R.drawable.ic_clock_dialog);
			(new OrderService(getActivity())).setSelectedTimeSlot(0);	

		}
	}
	
	/**
	 * Chooses the closing text. Test mode uses msgProceedTestOrder, or its master-app variant when
	 * AppUtil.isMasterApp is true, and live mode uses msgProceedOrder. The restaurant record's
	 * fields are joined in the order shown, and getDescription is displayed as the phone number.
	 */
	private String buildOrderConfirmMessage() {
		int testMsgKey = R.string.msgProceedTestOrder;
		if(testMode) {
			if(AppUtil.isMasterApp()) {
				testMsgKey = R.string.msgProceedTestOrder4MasterApp;
			}
		} else {
			testMsgKey = R.string.msgProceedOrder;
		}
		OfferDetail offer = new RestaurantSync(getActivity()).getRestaurant(order.getRestaurantId()); 		
		 return 
		 "You are placing order with  \n\n"
		 +offer.getLabel()+",\n"+
         offer.getSubtitle()+",\n"+
		 offer.getTitle()+", "+offer.getCallback()+", "+
		 offer.getLink()+",\n Phone No:("+offer.getDescription()+")\n\n"+
		 getResources().getString(testMsgKey);
    }
	
	/**
	 * Used for types 1, 2 and 4. Instead of loading the restaurant, it builds a blank OfferDetail
	 * that carries only the session gateway key in its tag list. Any failure in the processor
	 * surfaces as PaymentException to the caller.
	 */
	private void placeOrderRequest(String cardNumber, int expMonth, int expYear,
		 String cvv, String zipCode) throws PaymentException {
		OfferDetail offer = new OfferDetail();
		offer.setTagList(AppSession.getInstance(getActivity()).getGatewayKey());
		PaymentProcessorFactory.process(offer, order, getActivity(), this, "", cardNumber, expMonth, expYear, cvv,  null, null,zipCode);
	}

	/**
	 * This method and the two after it each start one BaseTask with the payment token. Their
	 * onPostExecute hands success to resultCallback, or shows an error dialog or toast.
	 */
	private void buyGiftCard(String token){
		BuyGiftCardTask buyTask = new BuyGiftCardTask(getActivity(), token);
		buyTask.execute();
	}

	private void rechargeGiftCard(String token){
		RechargeGiftCardTask rechargeTask = new RechargeGiftCardTask(getActivity(), token);
		rechargeTask.execute();
	}

	private void buyVoucher(String token){
		BuyVoucherTask buyTask = new BuyVoucherTask(getActivity(), token);
		buyTask.execute();
	}

	/**
	 * Prefills the form and wires its widgets. It runs only through setupPaymentFormAndRefresh,
	 * and only when the card option is available, so when there is no card option the pay button,
	 * the scan button and progressDialog are never set up.
	 */
	private void setupPaymentForm() {	
		UserAccountService userAccountService = new UserAccountService(getActivity());
		ProfileDetails profile = userAccountService.getCurrentPerson();
		
		if(profile != null) {
			((EditText)rootView.findViewById  (R.id.editTxtEmailId)).setText(profile.getStreet());
			if(!AppUtil.isBlank(profile.getName())) {
				((EditText)rootView.findViewById  (R.id.editTxtName)).setText(profile.getName());
			}
		}
		
		// A buyerName argument takes priority over the profile name, since it is written after it.
		if(TextUtils2.notEmpty(buyerName)) {
			((EditText)rootView.findViewById  (R.id.editTxtName)).setText(buyerName);
		}
		
		expiryDateField = ((EditText)rootView.findViewById  (R.id.editTxtExpiryDate));
		expiryDateField.addTextChangedListener(new ExpiryDateWatcher());

		EditText cardNumberField = (EditText)rootView.findViewById  (R.id.editTxtCardNumber);
		cardNumberField.addTextChangedListener(cardNumberWatcher);
		
		Button payButton = (Button)rootView.findViewById  (R.id.btnPayNow);
		if(paymentType == 1) {
            payButton.setText("Pay "+TextUtils2.formatCurrency(voucherAmount,AppSession.getInstance(getActivity()).getCurrencySymbol()));
		} else if(paymentType == 2) {
            payButton.setText("Pay "+TextUtils2.formatCurrency(giftCardAmount,AppSession.getInstance(getActivity()).getCurrencySymbol()));
		}else if(paymentType == 4) {
			payButton.setText("Pay "+TextUtils2.formatCurrency(rechargeAmount,AppSession.getInstance(getActivity()).getCurrencySymbol()));
		}else {
            // For type 3 the email field is hidden, but it still holds the profile value.
            // validateAndSubmitCard still checks that value and stores it on the order.
            payButton.setText("Pay "+currencySymbol+ TextUtils2.formatMoney(order.getBalanceDue()));			
			rootView.findViewById  (R.id.editTxtEmailId).setVisibility(View.GONE);
			rootView.findViewById  (R.id.tvlblEmail).setVisibility(View.GONE);
		}

		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Drops a repeat tap in the same second, so one payment cannot be submitted twice
				// by a quick double tap.
				long current = (new java.util.Date()).getTime();
				if(lastClickTime != 0) {
					long diff = TimeUtils.secondsBetween(current, lastClickTime);
					if(diff <= 0) {
						return;
					}
				}
				lastClickTime = current;
				// The slot is checked again at tap time because it can expire while the form is
				// open.
				if(paymentType == 3) {
					 Date currentDate = TimeUtils.getAdjustedNow(getActivity());
					 if(selectedTimeSlot<currentDate.getTime()) {
						 AppUtil.showMessageDialog(getActivity(),
								"Order Time", "Selected time slot is expired  .Please select another time slot .", getResources().getString(R.string.lblOk),
								null, R.drawable.ic_clock_dialog);
						(new OrderService(getActivity())).setSelectedTimeSlot(0);							 
						 return;
					 }
				}

				validateAndSubmitCard();
			}
		});

		Button scanButton = (Button) rootView.findViewById(R.id.btnScanCreditCard);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Launches card.io under request code 1013. The cardholder name is requested only
				// when the name field is blank. Expiry and CVV are always required, and manual
				// entry inside the scanner is suppressed.
				Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
				String cardHolderName = ((EditText)rootView.findViewById(R.id.editTxtName)).getText().toString();
				scanIntent.putExtra("io.card.payment.requireCardholderName",AppUtil.isBlank(cardHolderName));
				scanIntent.putExtra("io.card.payment.requireExpiry", true);
				scanIntent.putExtra("io.card.payment.requireCVV", true);
				scanIntent.putExtra("io.card.payment.requirePostalCode", false);
				scanIntent.putExtra("io.card.payment.restrictPostalCodeToNumericOnly", false);
				scanIntent.putExtra("io.card.payment.suppressManual", true);
				scanIntent.putExtra("io.card.payment.useCardIOLogo", true);
				scanIntent.putExtra("io.card.payment.keepApplicationTheme", false);
				scanIntent.putExtra("io.card.payment.capturedCardImage", true);
				startActivityForResult(scanIntent, 1013);
			}
		});
		// showProgress and hideProgress use this dialog, so they depend on this method having run
		// first.
		progressDialog  = new ProgressDialog(getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getResources().getString  (R.string.requestInProgressString));
	}

	/**
	 * Works in a fixed order: card first, then pay at restaurant, then gift card, then the wallet
	 * option. Each later option is checked only if no earlier one was. Example: type 3 with
	 * isSettingI and order type "COD" hides card and checks pay at restaurant.
	 */
	private void setupPaymentOptions() {
		radioCreditCard = (FontRadioButton) rootView.findViewById(R.id.radioCrediCard);
		radioGiftCard = (FontRadioButton) rootView.findViewById(R.id.radioGiftCard);
		radioPayAtRestaurant = (FontRadioButton) rootView.findViewById(R.id.radioPayAtRestaurant);
		radioAndroidPay = (FontRadioButton) rootView.findViewById(R.id.radioAndroidPay);
		
		radioCreditCard.setOnCheckedChangeListener(paymentMethodListener);
		radioGiftCard.setOnCheckedChangeListener(paymentMethodListener);
		radioPayAtRestaurant.setOnCheckedChangeListener(paymentMethodListener);
		radioAndroidPay.setOnCheckedChangeListener(paymentMethodListener);
		// The gift card radio also gets a click listener, so a tap opens its dialog even when the
		// radio is already checked.
		radioGiftCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtil.hideKeyboard(getActivity());
				if(selectedLayoutId!=-1)
					rootView.findViewById(selectedLayoutId).setVisibility(View.GONE);
				if (creditAvailable) {
					showUseCreditDialog(null);
				} else {
					showGiftCardDialog();
				}
				selectedLayoutId=R.id.layoutPayment;
			}
		});
		
		boolean hasPayOption = false;
		if(isCreditCardAvailable()) {

			radioCreditCard.setVisibility(View.VISIBLE);
			radioCreditCard.setChecked(true);
			hasPayOption = true;
			// On a first setup androidPayReady is still false, since only the readiness callback
			// sets it. So for types 1, 2 and 4 the card radio starts hidden, even though its form
			// is wired, until the callback shows it again.
			if(!androidPayReady) {
				if(paymentType == 1
						|| paymentType == 2
						|| paymentType == 4) {
					radioCreditCard.setVisibility(View.GONE);
				}
			}

			// Must run before any card payment, because it is the only place the pay button gets
			// its click listener.
			setupPaymentFormAndRefresh();
		} else {
			radioCreditCard.setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutPayment).setVisibility(View.GONE);
		}
		
		if(isPayAtRestaurantAvailable()) {
			radioPayAtRestaurant.setVisibility(View.VISIBLE);
			if(!hasPayOption) {
				// Checked only if the card option did not claim the selection, so one radio at
				// most is checked in the order of the checks above.
				radioPayAtRestaurant.setChecked(true);
				hasPayOption = true;
			}
			setupPayAtRestaurant();
		} else {
			radioPayAtRestaurant.setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.GONE);
		}

		if(isGiftCardAvailable()) {
			radioGiftCard.setVisibility(View.VISIBLE);
			if(!hasPayOption) {
				radioGiftCard.setChecked(true);
			}
		} else {
			radioGiftCard.setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutGiftCardCreditOrGC).setVisibility(View.GONE);
		}

		// The wallet setup starts here, and the radio appears later, only after isReadyToPay
		// reports success.
		if(isPayAtRestaurantAllowed()) {
			setupAndroidPay();
		} else {
			radioAndroidPay.setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutAndroidPay).setVisibility(View.GONE);
		}
		
		rootView.findViewById(R.id.radioGroupPmtOptions).setVisibility(View.VISIBLE);
	}

	/**
	 * Only an order that already has a server id is reset. Its id becomes 0 and it is passed to
	 * completeOrder with false. The retry dialog's cancel handler does the same steps without the
	 * check.
	 */
	private void clearPendingRedemption() {
		if(order.getServerOrderId() > 0) {
			order.setServerOrderId(0);
			(new OrderService(getActivity())).completeOrder(order,false);
		}
	}

	/**
	 * Both buttons are toggled together while a request runs, so neither can start a second
	 * payment.
	 */
	private void setPayButtonsEnabled(boolean enabled) {
		rootView.findViewById  (R.id.btnPayNow).setEnabled(enabled);
		rootView.findViewById  (R.id.btnPayAtRestaurant).setEnabled(enabled);
	}

	/**
	 * Builds a GoogleApiClient with the Wallet API only to ask whether the device is ready to pay.
	 * The connection callbacks are empty, and the client is disconnected as soon as the readiness
	 * result arrives. Payment mode "PM" selects environment 1; anything else selects 3.
	 */
	private void setupAndroidPay() {
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
		builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle bundle) {
			}

			@Override
			public void onConnectionSuspended(int i) {
			}
		});

		builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
			}
		});
		
		Api<Wallet.WalletOptions> walletApi = Wallet.API;
		Wallet.WalletOptions.Builder walletOptions = new Wallet.WalletOptions.Builder();
        String paymentMode = AppSession.getInstance(getActivity()).getPaymentMode();
        int environment = "PM".equals(paymentMode) ? 1 : 3;
        walletOptions.setEnvironment(environment);
		walletOptions.setTheme(1);
		builder.addApi(walletApi, walletOptions.build());
		final GoogleApiClient client = builder.build();
		client.connect();

		Wallet.Payments.isReadyToPay(client).setResultCallback(new ResultCallback<BooleanResult>() {
			@Override
			public void onResult(BooleanResult result) {
				client.disconnect();
				// Ready only when the call succeeds and also returns true; a failed status counts
				// as not ready.
				androidPayReady = result.getStatus().isSuccess() && result.getValue();
				if(androidPayReady && ! androidPayDisabled) {
					radioAndroidPay.setVisibility(View.VISIBLE);
					// For types 1, 2 and 4 the card radio, hidden in setupPaymentOptions, is shown
					// again and checked, so its listener swaps in the card layout.
					if(paymentType == 1
							|| paymentType == 2
							|| paymentType == 4) {
						//since credit card options was hidden earlier hence display now
						radioCreditCard.setVisibility(View.VISIBLE);
						radioCreditCard.setChecked(true);
					}
				}
			}
		});
	}
	
	/**
	 * Debounced like the pay button. giftCardCode is null when opened from the gift card radio,
	 * and is filled when it comes back from request code 556 in onActivityResult.
	 */
	private void showUseCreditDialog(String giftCardCode) {
		long current = (new java.util.Date()).getTime();
		if(lastClickTime != 0) {
			long diff = TimeUtils.secondsBetween(current, lastClickTime);
			if(diff <= 0) {
				return;
			}
		}
		lastClickTime = current;
		ApplyCreditFragment usecreditDialog = new ApplyCreditFragment();
		Bundle arguments = new Bundle();
		arguments.putString("gcCode", giftCardCode);
		// Credit applied (CREDIT_APPLIED) above 0 counts as credit already used.
		arguments.putBoolean("creditUsed", order.getDeduction()>0);
		usecreditDialog.setArguments(arguments);
		usecreditDialog.setCancelable(false);
		usecreditDialog.show(getActivity().getSupportFragmentManager(), "Use Credit");
	}

	/**
	 * When credit is already applied and the session flag is "Y", both the radio and its layout
	 * are hidden. Otherwise the button runs validateAndConfirmOrder.
	 */
	private void setupPayAtRestaurant() {
		if(order.getDeduction() > 0 && "Y".equals(AppSession.getInstance(getActivity()).getCreditPayAtRestaurantFlag())) {
			radioPayAtRestaurant.setVisibility(View.GONE);
			rootView.findViewById(R.id.layoutPayatRest).setVisibility(View.GONE);
		} else {
			Button payAtRestButton = (Button) rootView.findViewById(R.id.btnPayAtRestaurant);
			payAtRestButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					validateAndConfirmOrder();
				}
			});
		}
	}

	private void showProgress() {
		progressDialog.show();
	}

	private void hideProgress() {
		progressDialog.dismiss();
	}

	/**
	 * Returns when the view is gone, so a late result cannot touch missing widgets. An error
	 * message resets pendingAction and re-enables the buttons. Otherwise the token goes to the
	 * flow for paymentType. For type 3 a null token does nothing beyond hiding progress.
	 */
	@Override
	public void onMenuEvent(String token, String errorMessage) {
		if(isScreenUnusable()) {
			return;
		}

		if(!AppUtil.isBlank(errorMessage)) {
			pendingAction = 0;
			AlertDialogBuilder helper = new AlertDialogBuilder(this);
			helper.show(getActivity(), errorMessage, getResources().getString(R.string.lblOk), null);
			hideProgress();
			setPayButtonsEnabled(true);
		} else {
			hideProgress();
			if(paymentType == 1) {
				buyVoucher(token);
			} else if(paymentType == 2) {
				buyGiftCard(token);
			} else if(paymentType == 4) {
				rechargeGiftCard(token);
			} else if(paymentType == 3) {
				// An order without a server id goes through checkout. In test mode this waits for
				// a Yes, with pendingAction 1 read by onOrderClearConfirmed.
				if(token != null && order.getServerOrderId() <= 0) {
					order.setReason(token);
					if(!testMode) {
						CheckoutTask processCardPaymentTask = new CheckoutTask(getActivity(), true);
						processCardPaymentTask.execute();	
					} else {
						pendingAction = 1;
						AlertDialogBuilder dialogHelper = new AlertDialogBuilder(this);
						dialogHelper.show(getActivity(), getActivity().getResources().getString(R.string.msgProceedTestOrder),
								getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
					}
				} else if(token != null && order.getServerOrderId() > 0) {
					order.setReason(token);
					PlaceOrderTask processCardPaymentTask = new PlaceOrderTask(getActivity(), true, true, null);
					processCardPaymentTask.execute();
				}
			}
		}
	}	
	
	/**
	 * Clears any pending server redemption before handing control back, so going back to
	 * restaurant selection does not leave a half-created order.
	 */
	public void onOrderPrepared(CheckoutStep step) {
		clearPendingRedemption();
		activityListener.onRestaurantSelected(step);
	}

	/**
	 * Keeps the expiry field masked as MM/YY. It strips everything except digits and dots and
	 * fills the missing positions from "MMYY". Typing "1" gives "1M/YY", typing "2" next gives
	 * "12/YY", and "1234" gives "12/34".
	 */
	class ExpiryDateWatcher implements TextWatcher {

		/**
		 * Last text this watcher wrote. It stops the setText call inside afterTextChanged from
		 * reprocessing its own output.
		 */
		private String previousText = "";
		private String format = "MMYY";
		private Calendar calendar ;

		public ExpiryDateWatcher() {
			calendar = TimeUtils.getCalendar(getActivity(), new java.util.Date());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String currentText =s.toString();
			// Deleting every digit produces "MM/YY". That text is cleared here, and the empty text
			// then returns at the next check, so the field ends up empty.
			if(currentText.equals("MM/YY")){
				expiryDateField.setText("");
				return;
			}else if(currentText.equals("")) {
				return;
			}
			if (!s.toString().equals(previousText)) {
				String cleanDate = s.toString().replaceAll("[^\\d.]", "");
				String cleanPreviousDate = previousText.replaceAll("[^\\d.]", "");
				// Cursor goes after the last digit, plus one for each slash crossed. Example: two
				// digits give 2+1=3, right after "12/". Four digits give 4+2=6, which is clamped
				// to the length of 5 below.
				int selectionIndex = cleanDate.length();
				for(int i=2;i<=cleanDate.length()&&i<6;i+=2){
					selectionIndex++;
				}
				// Same digits as before means only a mask character or slash was deleted. Stepping
				// back one place lets the cursor move left over it.
				if (cleanDate.equals(cleanPreviousDate)) {
					selectionIndex--;
				}
				String result = null;
				if(cleanDate.length()<5){
					result=cleanDate + format.substring(cleanDate.length());
				}else{
					// With five or more digits, any listed punctuation, a dot for example,
					// replaces the entry with the current month and two-digit year.
					if(Pattern.compile("[$&+,:;=?@#|'<>.^*()%!-]").matcher(s).find()) {
						Calendar now = TimeUtils.getCalendar(getActivity(), new java.util.Date());
						cleanDate = (now.get(Calendar.MONTH)+1)+String.valueOf(now.get(Calendar.YEAR)).substring(2, 4);
					}
					// A single-digit month gives only three characters, so a leading zero is added
					// to keep month and year aligned.
					if (cleanDate.length() <= 3)
						cleanDate = "0" + cleanDate;
					int month = Integer.parseInt(cleanDate.substring(0, 2));
					int year = Integer.parseInt(cleanDate.substring(2, 4));

					// Month is capped at 12 and the fifth digit is dropped. Example: "15349" gives
					// month 15, which becomes 12, and year 34, so the text is "12/34".
					if(month>12)month=12;
					calendar.set(Calendar.MONTH, month-1);
					int fullYear=year+2000;
					if(fullYear<1900)
						year=1900;
					else if(fullYear>2100)
						year=2100;
					result = String.format("%02d%02d", month, year);
				}
				previousText = String.format("%s/%s", result.substring(0, 2),result.substring(2, 4));
				expiryDateField.setText(previousText);
				// Exceptions from positioning the cursor are swallowed, so a cursor problem never
				// interrupts typing.
				try{
					if(!Character.isSpaceChar(expiryDateField.getText().charAt(0))){
						if(selectionIndex >= previousText.length()) {
							selectionIndex = previousText.length();
						}
						expiryDateField.setSelection(selectionIndex);
					}
				}catch(Exception ex){

				}
				String[] expiryDate=previousText.split("/");
				int expMonth = TextUtils2.parseIntArg(expiryDate, 0);
				int expYear = TextUtils2.parseIntArg(expiryDate, 1);
				// Focus moves to the CVC field once month and year both parse to positive numbers.
				if(expMonth>0&&expYear>0){
					rootView.findViewById(R.id.editTxtCVC).requestFocus();
				}
			}
		}
	}

	/**
	 * True when the host activity is destroyed or this fragment has no view, is being removed, is
	 * detached or is not added. Task results check it before touching widgets.
	 */
	protected boolean isScreenUnusable() {
		boolean unusable = false;
		if(AppUtil.isActivityDestroyed(getActivity())) {
			unusable = true;
		} else if(getView() == null || isRemoving() || isDetached() || !isAdded()) {
			unusable = true;
		}
		return unusable; 
	}

   	/**
   	 * A null code is ignored. The code and amount are stored through OrderService, and then the
   	 * host is cast to FinalizeOrderActivity, so the host must be that class for this call to work.
   	 */
   	public void applyGiftCard(String giftCardCode, float giftcardAmount) {
   		if(giftCardCode != null) {
   			(new OrderService(getActivity())).setCreditMap(giftCardCode);
			(new OrderService(getActivity())).setAvailableCredit(giftcardAmount);
			((FinalizeOrderActivity)getActivity()).showSummary();
		}
	 }

   	/**
   	 * Unlike showUseCreditDialog it has no tap debounce. It also passes whether the gift card
   	 * should be attached.
   	 */
   	public void showUseCreditDialogWithCard(String giftCardCode, boolean attachGiftCard) {
		ApplyCreditFragment usecreditDialog =new ApplyCreditFragment();
		Bundle arguments = new Bundle();
		arguments.putString("gcCode", giftCardCode);		
		arguments.putBoolean("creditUsed", order.getDeduction() > 0);
		arguments.putBoolean("attachGiftCard", attachGiftCard);
		usecreditDialog.setArguments(arguments);
		usecreditDialog.setCancelable(false);
		usecreditDialog.show(getActivity().getSupportFragmentManager(), "Use Credit");		
	}

   	/**
   	 * Recharges the gift card. The server response is split on "~": part 0 equal to "Y" means
   	 * success and part 1 is the new balance. Example: "Y~25.5" gives success with a balance of
   	 * 25.5.
   	 */
   	private class RechargeGiftCardTask extends BaseTask {
		String token;
		String errorMessage = null;
		String rechargeMessage;
		float availableCredit;
		boolean success = false;
  		
   		public RechargeGiftCardTask(Activity context, String token){
   			super(context, true, false);
   			this.token =token;
   		}
   		
   		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(success) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("ispaymentdone", true);
				bundle.putFloat("availablecredit", availableCredit);
				bundle.putString("rechargemsg", rechargeMessage);
				bundle.putString("buygcresponse", null);
				// The bundle always carries ispaymentdone true, the new balance and the message,
				// with buygcresponse explicitly null.
				resultCallback.onResult(bundle);
			} else {
				pendingAction = 0;
				AlertDialogBuilder helper =  new AlertDialogBuilder(PaymentFormFragment.this);
				helper.show(getActivity(), errorMessage, getString(R.string.lblOk), null);	
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String response = (new GiftCardApi(appContext)).rechargeGiftCard(order,
						token, giftCardCode, rechargeAmount, selectedDeal);
				String[] resultTokens = response.split("~");
				String rechargeStatus = TextUtils2.getArg(resultTokens,0);
				success = "Y".equals(rechargeStatus);
				availableCredit = TextUtils2.parseFloatArg(resultTokens,1);
				rechargeMessage =  "Gift card loaded successfully with "+AppSession.getInstance(getActivity()).getCurrencySymbol()
						+ TextUtils2.formatMoney(selectedDeal != null ? selectedDeal.getFee() : rechargeAmount)
						+ ". Your total balance is "+AppSession.getInstance(getActivity()).getCurrencySymbol()+TextUtils2.formatMoney(availableCredit);
			} catch (ServiceException ex) {
				errorMessage = ex.getMessage();
			}
			return null;
		}
   	}
   	
   	/**
   	 * Buys a gift card through GiftCardApi using the token and the fragment's arguments. A null
   	 * result means the service threw, so its message goes to a toast.
   	 */
   	public class BuyGiftCardTask extends BaseTask {
   		String token;
   		String errorMessage = null;
   		Bundle result;
  		
  		public BuyGiftCardTask(Activity context, String token) {
  			super(context, true);
  			this.token = token;
  		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgress();
			if(this.result != null) {
				// Only payment status "D" counts as done. The result is then filled with buyer and
				// recipient details copied from the arguments before it goes to resultCallback.
				if("D".equals(this.result.get("paymentStatus"))) {
					this.result.putString("buyerEmail", getArguments().getString("buyerEmail"));
					this.result.putString("toEmailIds", getArguments().getString("toEmailIds"));
					this.result.putFloat("gcAmount", getArguments().getFloat("gcAmount"));
					this.result.putBoolean("ispaymentdone", true);
					this.result.putFloat("availableCredit", 0);
					this.result.putString("buygcresponse", null);
					this.result.putString("buyerPhone", getArguments().getString("buyerMobileNo"));
					resultCallback.onResult(this.result);
				} else {
					pendingAction = 0;
					AlertDialogBuilder helper = new AlertDialogBuilder(PaymentFormFragment.this);
					helper.show(getActivity(), "Error occured while buying gift card.Please try again", getString(R.string.lblOk), null);
				}
			} else {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				result = (new GiftCardApi(appContext)).purchaseGiftCard(order, token,getArguments());
			} catch (ServiceException ex) {
				errorMessage = ex.getMessage();
				result = null;
			}			
			return null;
		}
   	}

	/**
	 * Follows the same steps as BuyGiftCardTask, but calls buyVoucher and copies different buyer
	 * fields into the result.
	 */
	public class BuyVoucherTask extends BaseTask {
		String token;
		String errorMessage = null;
		Bundle result;

		public BuyVoucherTask(Activity context, String token) {
			super(context, true);
			this.token = token;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgress();
			if(this.result != null) {
				if("D".equals(this.result.get("paymentStatus"))) {
					this.result.putString("buyerEmail", getArguments().getString("buyerEmail"));
					this.result.putString("buyerName", getArguments().getString("buyerName"));
					this.result.putString("buyerMobile", getArguments().getString("buyerMobile"));
					// totalAmt here is giftCardAmount, which is read from the same "totalAmt"
					// argument as voucherAmount.
					this.result.putFloat("totalAmt", giftCardAmount);
					resultCallback.onResult(this.result);
				} else {
					pendingAction = 0;
					AlertDialogBuilder helper = new AlertDialogBuilder(PaymentFormFragment.this);
					helper.show(getActivity(), "Error occured while buying voucher.Please try again", getString(R.string.lblOk), null);
				}
			} else {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				result = (new GiftCardRequests(appContext)).buyVoucher(order, token,getArguments());
			} catch (ServiceException ex) {
				errorMessage = ex.getMessage();
				result = null;
			}
			return null;
		}
	}

   	/**
   	 * Runs after a Yes on the type 3 card confirmation (pendingAction 4) and re-reads the form.
   	 * The name splits on spaces: "Ann Lee" gives first "Ann" and last "Lee", while "Ann Marie Lee"
   	 * gives last " Marie Lee", with a leading space from the loop. A blank name sends both parts
   	 * empty.
   	 */
   	public void readCardFormAndSubmit() {
		String cardHolderName = ((EditText)rootView.findViewById  (R.id.editTxtName)).getText().toString();
		String cardNumber = ((EditText)rootView.findViewById  (R.id.editTxtCardNumber)).getText().toString();
		cardNumber=cardNumber.replaceAll("-", "");
		String cvv = ((EditText)rootView.findViewById  (R.id.editTxtCVC)).getText().toString();
		String expiry = ((EditText)rootView.findViewById  (R.id.editTxtExpiryDate)).getText().toString();
		String[] expiryDate=expiry.split("/");
		int expMonth = TextUtils2.parseInt(AppUtil.getStringAt(expiryDate, 0));
		int expYear = TextUtils2.parseInt(AppUtil.getStringAt(expiryDate, 1));
		String zipCode =((EditText)rootView.findViewById  (R.id.editTxtZipcode)).getText().toString();
		UserAccountService userAccountService = new UserAccountService(getActivity());
		ProfileDetails profile = userAccountService.getCurrentPerson();
		// The email comes from the profile, not from the hidden email field.
		String emailId =null;
		if(profile != null && !TextUtils2.isEmpty(profile.getStreet())) {
			emailId = profile.getStreet();
		}

		String lastName = "";
		String firstName;
		if(!AppUtil.isBlank(cardHolderName)) {
			String[] nameTokens = cardHolderName.split(" ");
			if(nameTokens.length < 2) {
				Toast.makeText(getActivity(), "Please enter card holder first name and last name.", Toast.LENGTH_LONG).show();
				return;
			}
			firstName = nameTokens[0];
			if(nameTokens.length > 2) {
				for(int i = 1; i < nameTokens.length; i++) {
					lastName = lastName+" "+nameTokens[i];
				}
			} else {
				lastName =nameTokens[1];
			}
		} else {
			firstName = "";
		}
		submitCardPayment(lastName, firstName, emailId, cardHolderName,
				cardNumber, expMonth, expYear, cvv, zipCode);
		
	}
   	
	public void setupPaymentFormAndRefresh() {
		setupPaymentForm();
		applyCouponDiscount();
	}
	
	/**
	 * Reformats the card number as it is typed. The watcher removes itself before setText and adds
	 * itself back afterwards, so its own change does not trigger it again. The cursor is then
	 * placed at the end of the formatted text.
	 */
	TextWatcher cardNumberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formattedCardNumber = AppUtil.formatCardNumber(s.toString());
                EditText cardNumberField = (EditText)rootView.findViewById(R.id.editTxtCardNumber);
                cardNumberField.removeTextChangedListener(cardNumberWatcher);
                cardNumberField.setText(formattedCardNumber.toString());
                int selectionIndex = ((EditText)rootView.findViewById(R.id.editTxtCardNumber)).getText().length();
                cardNumberField.setSelection(selectionIndex);
                cardNumberField.addTextChangedListener(cardNumberWatcher);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
    };

	/**
	 * Opens the dialer with the number filled in rather than placing a call. Any exception, for
	 * example when no app handles the intent, is ignored.
	 */
	@Override
	public void onSelected(String phoneNmbr) {
		try {
			Uri number = Uri.parse("tel:" + phoneNmbr);
			Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
			startActivity(callIntent);
		} catch(Exception ex) {
		}
	}

	/**
	 * Fallback path for types 1, 2 and 4 when the session gateway key or publishable key is blank.
	 * It checks in the background that payment is enabled, then calls placeOrderRequest on the
	 * main thread.
	 */
	private class CardPaymentTask extends BaseTask {
		String cardNumber;
		int expMonth;
		int expYear;
		String cvv;
		String zipCode;
		String errorMessage = null;
		boolean success = false;
		
		public CardPaymentTask(Activity context, String cardNumber, int expMonth, int expYear, String cvv, String zipCode) {
			super(context, false);
			this.cardNumber = cardNumber;
			this.cvv = cvv;
			this.expMonth = expMonth;
			this.expYear = expYear;
			this.zipCode = zipCode;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (success) {
				try {
					placeOrderRequest(cardNumber, expMonth, expYear, cvv, zipCode);
				} catch (PaymentException ex) {
					pendingAction = 0;
					AlertDialogBuilder helper = new AlertDialogBuilder(PaymentFormFragment.this);
					helper.show(getActivity(), ex.getMessage(), getResources().getString(R.string.lblOk), null);
					ex.printStackTrace();
					hideProgress();
				}
			} else {
				hideProgress();
				if (AppUtil.isBlank(errorMessage)) {
					// An empty service message is replaced by a fixed text, so the dialog never
					// shows blank.
					errorMessage = "Error occured while processing paymentType.Please try again";
				}
				pendingAction = 0;
				AlertDialogBuilder helper = new AlertDialogBuilder(PaymentFormFragment.this);
				helper.show(getActivity(), errorMessage, getString(R.string.lblOk), null);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				success = (new RestaurantDao(appContext)).checkPaymentEnabled();
			} catch (ServiceException ex) {
				errorMessage = ex.getMessage();
			}
			return null;
		}
	}
   	
	/**
	 * Stores the email in the order's branch field and the split name on the order. It disables
	 * the pay buttons before calling the processor. A PaymentException undoes both so the user can
	 * try again.
	 */
	public void submitCardPayment(String lastName, String firstName, String emailId,
			String cardHolderName, String cardNumber,
			int expMonth, int expYear, String cvv, String zipCode) {
		order.setBranch(emailId);
		order.setLastName(lastName);
		order.setFirstName(firstName);
		try {
			showProgress();
			setPayButtonsEnabled(false);
			// The restaurant is looked up by the session's restaurant id, not by the order's own
			// id.
			OfferDetail offer = new RestaurantSync(getActivity()).getRestaurant(AppSession.getInstance(getActivity()).getRestaurantId());
			PaymentProcessorFactory.process(offer, order, getActivity(), this, cardHolderName, cardNumber,
					expMonth, expYear, cvv, "", "",zipCode);
		} catch (PaymentException orderException) {
			pendingAction = 0;
			AlertDialogBuilder helper = new AlertDialogBuilder(this);
			helper.show(getActivity(), orderException.getMessage(),
					getResources().getString(R.string.lblOk), null);
			orderException.printStackTrace();
			hideProgress();
			setPayButtonsEnabled(true);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: the name must have two words, the
	 * email must be valid if given, the zipcode must be present when required, then Stripe's Card
	 * checks the number, expiry and CVC. Only the first card error is reported.
	 */
	public void validateAndSubmitCard() {
		String cardHolderName = ((EditText)rootView.findViewById  (R.id.editTxtName)).getText().toString();
		String cardNumber = ((EditText)rootView.findViewById  (R.id.editTxtCardNumber)).getText()
				.toString();
		cardNumber = cardNumber.replaceAll("-", "");
		String emailId = ((EditText)rootView.findViewById(R.id.editTxtEmailId)).getText()
				.toString();
		String cvv = ((EditText)rootView.findViewById(R.id.editTxtCVC)).getText().toString();
		String expiry = ((EditText)rootView.findViewById(R.id.editTxtExpiryDate)).getText()
				.toString();
		String[] expiryDate = expiry.split("/");
		int expMonth = TextUtils2.parseInt(AppUtil.getStringAt(expiryDate, 0));
		// "12/34" splits into month 12 and year 34, the two-digit year passed to Card.
		int expYear = TextUtils2.parseInt(AppUtil.getStringAt(expiryDate, 1));
		String zipCode = ((EditText)rootView.findViewById(R.id.editTxtZipcode)).getText()
				.toString();

		if(!AppUtil.isBlank(cardHolderName)) {
			String[] nameTokens = cardHolderName.split(" ");
			if(nameTokens.length < 2) {
				pendingAction = 0;
				AlertDialogBuilder helper = new AlertDialogBuilder(this);
				helper.show(getActivity(), "Please enter card holder first name and last name.",
						getResources().getString(R.string.lblOk), null);
				return;
			}
		}

		if (!TextUtils2.isEmptyOrNull(emailId) && !AppUtil.isValidEmail(emailId)) {
			pendingAction = 0;
			AlertDialogBuilder helper = new AlertDialogBuilder(this);
			helper.show(getActivity(), "Please enter valid email address.",
					getResources().getString(R.string.lblOk), null);
			return;
		}
		
		AppSession session=AppSession.getInstance(getContext());
		if("Y".equalsIgnoreCase(session.getZipcodeRequiredFlag())){
			if(AppUtil.isBlank(zipCode)){
				pendingAction = 0;
				AlertDialogBuilder helper = new AlertDialogBuilder(this);
				helper.show(getActivity(), "Please enter zipcode.",
						getResources().getString(R.string.lblOk), null);
				return;
			}
		}

		String error = "";
		Card card;
		// The longer Card constructor is used only so a zipcode can be attached; all other
		// optional fields stay empty.
		if(AppUtil.isBlank(zipCode))
			card = new Card(cardNumber, expMonth, expYear, cvv);
		else
			card = new Card(cardNumber, expMonth, expYear, cvv, "", "", "", "", "",zipCode, "", "");

			if (!card.validateNumber()) {
				error = "The card number that you entered is invalid";
			} else if (!card.validateExpiryDate()) {
				error = "The expiration date that you entered is invalid";
			} else if (!card.validateCVC()) {
				error = "The CVV code that you entered is invalid";
			}

		if (!AppUtil.isBlank(error)) {
			pendingAction = 0;
			AlertDialogBuilder helper = new AlertDialogBuilder(this);
			helper.show(getActivity(), error, getResources().getString(R.string.lblOk), null);
		} else {
			AppUtil.hideKeyboard(getActivity());
			// Purchases and recharges are charged at once and marked paid. Restaurant orders first
			// need a Yes, which sets pendingAction 4 and then re-reads the form.
			if(paymentType == 1 || paymentType == 2
					|| paymentType == 4) { 
				try {
					order.setPaid(true);
					order.setBranch(emailId);
					showProgress();
					
					String token1 = AppSession.getInstance(getActivity()).getGatewayKey();
					// With both keys set the processor is called directly; otherwise
					// CardPaymentTask first checks that payment is enabled.
					if(!AppUtil.isBlank(token1) && !AppUtil.isBlank(AppSession.getInstance(getActivity()).getPublishableKey())) {
						placeOrderRequest(cardNumber, expMonth, expYear, cvv, zipCode);
					} else {
						CardPaymentTask task = new CardPaymentTask(getActivity(), cardNumber, expMonth, expYear, cvv, zipCode);
						task.execute();
					}
				} catch(PaymentException ex) {
					AlertDialogBuilder helper = new AlertDialogBuilder(this);
					helper.show(getActivity(), ex.getMessage(), getResources().getString(R.string.lblOk), null);
					ex.printStackTrace();
					hideProgress();
				}
			} else if(paymentType ==  3) {
					pendingAction = 4;
					(new CommonAlertDialog(this, this,true,true)).show(getActivity(), buildOrderConfirmMessage(),
							 getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
			}
		}
	}	
	
    /**
     * Pays an order that already exists through OrderService.payOrder. On success it opens the
     * confirmation screen with the order's mode and branch. The buttons are disabled in
     * onPreExecute and enabled again in onPostExecute.
     */
    public class PlaceOrderTask extends BaseTask {
		boolean success;
		String errorMessage = null;
		boolean fromCardPayment;

		public PlaceOrderTask(Activity context, boolean showProgress, boolean fromCardPayment,
				String approvalCode) {
			super(context, showProgress, false);
			this.fromCardPayment = fromCardPayment;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			setPayButtonsEnabled(true);
			if (success) {
				openOrderPlaced(order.getMode(),null, null,order.getBranch());
			} else {
				// Only a card payment that fails without a service message offers a retry. A
				// service error, or any failure when fromCardPayment is false, shows the fixed
				// contact-the-restaurant message.
				if (AppUtil.isBlank(errorMessage) && fromCardPayment) {
					if(fromCardPayment) {
						showRetryDialog(order.getReceiptCode()+".\nYou can Retry Payment by Credit Card",null, null);
					}
					return;
				}
				pendingAction = 0;
				AlertDialogBuilder helper = new AlertDialogBuilder(PaymentFormFragment.this);
				helper.show(getActivity(),
						"Error occured while placing order.Please contact to restaurant", getResources()
								.getString(R.string.lblOk), null);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				success = (new OrderService(appContext)).payOrder(order,fromCardPayment);
			} catch (ServiceException ex) {
				errorMessage = ex.getMessage();
				success = false;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPayButtonsEnabled(false);
		}
	}
	
    /**
     * Sets the convenience fee from the session's label. A "%" value is taken as a share of the
     * balance due, so "5%" on 40 gives 2. Any other value is a flat amount, so "1.5" gives 1.5. A
     * blank label leaves the fee unchanged.
     */
    public void applyCouponDiscount(){
		AppSession session=AppSession.getInstance(getActivity());
		String couponDiscount=session.getConvFeeLabel();
		if(!TextUtils2.isEmptyOrNull(couponDiscount)){
			if(couponDiscount.contains("%")){
				float couponAmount=TextUtils2.parseFloat(TextUtils2.getArg(couponDiscount.split("%"), 0));
				float discountAmount=order.getBalanceDue()*(couponAmount/100);
				order.setConvenienceFee(discountAmount);
			}else{
				float couponAmount=TextUtils2.parseFloat(couponDiscount);
				order.setConvenienceFee(couponAmount);
			}
		}
	}
   	
   	/**
   	 * The dialog cannot be cancelled, so the user must close it from inside.
   	 */
   	public void showGiftCardDialog(){
		GiftCardDialog giftcardDialog =new GiftCardDialog();
		giftcardDialog.setCancelable(false);
		if(giftcardDialog.isAdded()) {
			return;
		}
		giftcardDialog.show(getActivity().getSupportFragmentManager(), "Use Gift Card");
	}
  
	/**
	 * On Yes: 1 starts CheckoutTask and then resets. 2 clears the pending redemption and removes
	 * the current order. 4 submits the card form. 5 opens the calendar. 3 only resets, and any
	 * other value returns untouched. On No, pending 1 also clears the stored token and status and
	 * re-enables the buttons; any other pending value is just reset.
	 */
	@Override
	public void onOrderClearConfirmed(boolean flag) {
		if(flag) {
			if(pendingAction == 1) {
				CheckoutTask processCardPaymentTask = new CheckoutTask(getActivity(), true);
				processCardPaymentTask.execute();	
			} else if(pendingAction == 2) {
				pendingAction = 0;
				clearPendingRedemption();
				(new OrderService(getActivity())).removeOrder(0, AppSession.getInstance(getActivity()).getCurrentOrderId());
				return;
			} else if(pendingAction == 4) {
				pendingAction = 0;
				readCardFormAndSubmit();
				return;
			}else if(pendingAction == 5) {
				pendingAction = 0;
				(new RestaurantSchedule(getActivity())).openCalendarActivity(0, 0, 0, false,null);
				return;
			} else if(pendingAction != 3) {
				return;
			}
		} else if(pendingAction == 1) {			
			pendingAction = 0;
			order.setReason(null);
			order.setStatus(null);			
			setPayButtonsEnabled(true);
			return;
		}
		pendingAction = 0;
	}
	
	/**
	 * Creates the restaurant order through OrderService.placeOrder. It is called only when the
	 * device was online in onPreExecute. The response is read by position: status, error, info
	 * message and two extra values.
	 */
	public class CheckoutTask extends BaseTask {
		String paymentStatus;
		String errorMessage = null;
		String message = null;
		private String infoMessage;
		private String infoExtra;
		private String infoExtra2;
        boolean internetAvailable = false;

		public CheckoutTask(Activity context, boolean showProgress) {
			super(context, showProgress, false);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A non-empty message makes the OK clear the order, since pendingAction 2 removes it
			// in onOrderClearConfirmed.
			if(!AppUtil.isBlank(message)) {
				pendingAction = 2;
				AlertDialogBuilder helper = new AlertDialogBuilder(PaymentFormFragment.this);
				helper.show(getActivity(), message, getResources().getString(R.string.lblOk), null);
			} else if (AppUtil.isBlank(errorMessage)) {
				if ("Y".equals(paymentStatus)) {
					// Status "Y" with order payment status "E" and SettingFlags.isSettingI set
					// offers a retry instead of finishing. Any other "Y" result opens the
					// confirmation screen with the third extra value as receipt email.
					if (SettingFlags.isSettingI(getActivity())
							&& "E".equalsIgnoreCase(order.getPaymentStatus())) {
						showRetryDialog(order.getReceiptCode()+".\nYou can Retry Payment by Credit Card", 
								infoMessage, infoExtra);
						setPayButtonsEnabled(true);
					} else {
						openOrderPlaced(order.getMode(), infoMessage, infoExtra, infoExtra2);
					}
				} else {
					setPayButtonsEnabled(true);			
					pendingAction = 0;
					AlertDialogBuilder helper = new AlertDialogBuilder(PaymentFormFragment.this);
					String errorMessage = "Error occured while placing order.Please contact to restaurant";
					// When offline, placeOrder was never called, so the status is still unset and
					// the internet message replaces the generic one.
					if(!internetAvailable) {
						errorMessage = getResources().getString(R.string.internetNotAvailable);
					}
					helper.show(getActivity(),errorMessage , getResources()
							.getString(R.string.lblOk), null);
				}
			}  else {
				setPayButtonsEnabled(true);			
				pendingAction = 0;
				AlertDialogBuilder helper = new AlertDialogBuilder(PaymentFormFragment.this);
				helper.show(getActivity(), errorMessage, getResources()
						.getString(R.string.lblOk), null);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (internetAvailable && AppUtil.isBlank(message)) {
					String[] response = (new OrderService(appContext)).placeOrder(order,false);
					paymentStatus = response[0];
					errorMessage = response[1];
					infoMessage = response[2];
					infoExtra = response[3];
					infoExtra2 = response[4];
				}
			} catch (ServiceException ex) {
				// A service failure is recorded as status "N" with no error text, so it leads to
				// the generic failure message.
				paymentStatus = "N";
				ex.getMessage();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            internetAvailable = AppUtil.isInternetAvailable(appContext);
			setPayButtonsEnabled(false);
		}
	}
	
	/**
	 * Clears the stored token so a retry must get a new one. Retry Payment only empties the card
	 * fields. Cancelling the dialog resets the server order id and passes the order to
	 * completeOrder with false.
	 */
	public void showRetryDialog(String errorMessage, final String infoMessage, final String infoExtra) {
		order.setReason(null);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.common_alert_dialog, null);
		final AlertDialog dialog = (new  AlertDialog.Builder(getActivity())).create();
		dialog.setView(layout);

		// The facility name is the title, falling back to the app name when it is blank.
		String headerTitle = AppSession.getInstance(getActivity()).getFacilityName();
		if(AppUtil.isBlank(headerTitle)) {
			headerTitle = getResources().getString(R.string.app_name);
		}
		TextView txtHeaderTitle = (TextView) layout.findViewById(R.id.txtViewHeaderTitle);
		txtHeaderTitle.setText(headerTitle);

		Button btnPositive = (Button) layout.findViewById(R.id.btnPositive);
		btnPositive.setText("Retry Payment");
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				clearCardFields();
			}
		});

		// The pay at restaurant button is offered only when the order type is "BOT", and not when
		// credit is applied while the session's credit flag is "Y".
		boolean showPAR = false;
		if(order.getDeduction() > 0 && AppSession.getInstance(getActivity()).getCreditPayAtRestaurantFlag().equals("Y")) {
			showPAR = false;
		} else {
			String cardHolder = new OrderService(getActivity()).getOrderTypeText(order.getUnit());
			if("BOT".equalsIgnoreCase(cardHolder)) {
				showPAR = true;
			}
		}
		if(showPAR) {
			Button btnNegative = (Button) layout.findViewById(R.id.btnNegative);
			btnNegative.setText("Pay at Restaurant");
			btnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();

					// Uses the same limit rules as validateAndConfirmOrder, with 50 as the
					// default. An allowed order goes through PlaceOrderTask with fromCardPayment
					// false, so a failure there shows the fixed error instead of another retry.
					float codAllowedLimit = AppSession.getInstance(getActivity()).getCodAllowedLimit();
					if(!(codAllowedLimit>0))codAllowedLimit = 50;
					if(order.getSubtotal()>codAllowedLimit){
						pendingAction = 3;
						String message = getResources().getString(R.string.lblMessageCreditCard);
						// Here the currency symbol is inserted before the first 'p', and the
						// resource must contain a 'p' as in validateAndConfirmOrder.
						message = message.substring(0,message.indexOf('p'))+currencySymbol
								+TextUtils2.formatMoney(codAllowedLimit)+" "+message.substring(message.indexOf('p'),message.length());
						AlertDialogBuilder helper = new AlertDialogBuilder(PaymentFormFragment.this);
						helper.show(getActivity(), message, getResources().getString(R.string.lblYesNo_Yes),
								getResources().getString(R.string.lblYesNo_NO));
					} else if(order.getBalanceDue() > 0) {
						boolean validDiscount = (order.getLoyaltyAmount() > 0 || order.getDeduction() > 0 || order.getAppliedCouponId() > 0) ? true : false;
						if(validDiscount&&AppSession.getInstance(getActivity()).getDiscountOnlyCreditCardFlag().equalsIgnoreCase("Y") ) {
							pendingAction = 0;
							AlertDialogBuilder helper = new AlertDialogBuilder(PaymentFormFragment.this);
							helper.show(getActivity(), getResources().getString(R.string.lblDiscountAllowOnlyCreditCard), getResources().getString(R.string.lblOk), null);	
							
						} else {
							PlaceOrderTask placeOrderTask = new PlaceOrderTask(getActivity(), true, false, null); 
							placeOrderTask.execute();
						}
					} else {
						(new PlaceOrderTask(getActivity(), true, false, null)).execute();
					}
				}
			});
			layout.setBackgroundColor(ThemeColors.getColor2(getActivity(), "APP_CUST_BACKGROUND_COLOR"));
			// The suffix matches the buttons offered, so the text mentions paying at the
			// restaurant only when that button exists.
			errorMessage = errorMessage+" or Pay At Restaurant.";
		} else {
			layout.findViewById(R.id.btnNegative).setVisibility(View.GONE);
			errorMessage = errorMessage+".";
		}

		TextView content = (TextView) layout.findViewById (R.id.txtViewDialogContent);
		content.setTextColor(ThemeColors.getColor2(getActivity(), "APP_CUST_BODY_TEXT_COLOR"));
		content.setText(errorMessage);
		if(!AppUtil.isBlank(infoMessage) || !AppUtil.isBlank(infoExtra)) {
			
			// infoExtra is used only when infoMessage is blank. The phone placeholder is replaced
			// with the restaurant's formatted number, the whole text is red, and the first
			// occurrence of the number becomes a link that calls the restaurant.
			String message = infoMessage;
			if(AppUtil.isBlank(infoMessage)) message = infoExtra;
			String placeholder;
			placeholder = "<Restaurant_Phone_No>";
			OfferDetail rest =  (new RestaurantSync(getActivity())).getRestaurant(AppSession.getInstance(getActivity()).getRestaurantId());
			String restPhone = PhoneNumberUtils.formatNumber(rest.getDescription());
			message = message.replace(placeholder, restPhone);
			
			int phoneStartIndex = message.indexOf(restPhone);
			int phoneEndIndex = phoneStartIndex+restPhone.length();

			SpannableString word = new SpannableString(message);
			word.setSpan(new ForegroundColorSpan(Color.RED), 0, word.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View v) {
					(new RestaurantSync(getActivity())).callRestaurant(getActivity());
				}
			};
			word.setSpan(clickableSpan, phoneStartIndex, phoneEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			content.setMovementMethod(LinkMovementMethod.getInstance());
			content.setText(TextUtils.concat(errorMessage,"\n",word));
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				order.setServerOrderId(0);
				(new OrderService(getActivity())).completeOrder(order,false);
			}
		});

		dialog.show();
	}
            
	/**
	 * The host is expected to implement both interfaces. If a cast fails, the exception is only
	 * printed and the fields stay null, so later calls through them would throw.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			activityListener = (PaymentActivityListener) activity;
			resultCallback = (PaymentResultCallback) activity;
		} catch(Exception ex) {
			ex.printStackTrace();
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Runs after onCreateView, so paymentType and selectedTimeSlot are already set. An expired
	 * type 3 slot returns before any option is set up, leaving the radio group hidden.
	 */
	@Override
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		
		if(paymentType == 1) {
			order	 = new PaymentDetails();
		} else if(paymentType == 2) {
			order	 = new PaymentDetails();
		}else if(paymentType == 4) {
			order	 = new PaymentDetails();
		}else if(paymentType == 3) {
			Date currentDate = TimeUtils.getAdjustedNow(getActivity());
			if(selectedTimeSlot<currentDate.getTime()) {
       		   AppUtil.showMessageDialog(getActivity(),
                        "Order Time", "Selected time slot is expired .Please select another time slot .", getResources().getString(R.string.lblOk),
                        null, R.drawable.ic_clock_dialog);
			   (new OrderService(getActivity())).setSelectedTimeSlot(0);					
			   return;
			}
            order = (new OrderService(getActivity())).findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0);
			currencySymbol = AppSession.getInstance(getActivity()).getCurrencySymbol();
			creditAvailable = SettingFlags.isSettingA(getActivity()) ? true : false;
			// cardType depends on the stored order, so it must be read after the order is loaded.
			cardType = (new OrderService(getActivity())).getOrderTypeText(order.getUnit());
			testMode  = "Y".equals(AppSession.getInstance(getActivity()).getTestMode());
			OrderService or = new OrderService(getActivity());
			or.getAvailableCredit();
		} else {
			return;
		}
		setupPaymentOptions();
	}		
	
	/**
	 * Requires arguments to be present, since each argument read dereferences getArguments().
	 * Missing amounts default to 0.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_payment_form_new_changed, null);
		order = new PaymentDetails();
		setHasOptionsMenu(true);
		paymentType = getArguments().getInt("paymentType", -1);
		giftCardCode = getArguments().getString("gcCode");
		selectedDeal = getArguments().getParcelable("selectedDeal");
		rechargeAmount = getArguments().getFloat("rechargeAmount", 0);
		voucherAmount = getArguments().getFloat("totalAmt", 0);
		giftCardAmount = getArguments().getFloat("totalAmt", 0);
		buyerName = getArguments().getString("buyerName");
		if(paymentType == 1){
			rootView.findViewById(R.id.voucherbuyerDetailContainer).setVisibility(View.VISIBLE);
		}
		selectedTimeSlot = (new OrderService(getActivity())).getSelectedTimeSlot();
		return rootView; 
	}
	
	@Override
	public void onViewCreated(View arg0, Bundle savedInstanceState) {
		// For vouchers, a buyer detail fragment is placed in its container and added to the back
		// stack. It receives the same arguments as this fragment.
		if(paymentType == 1){
			Fragment fragment = new VoucherBuyerDetailFragment();
			fragment.setArguments(getArguments());
			FragmentManager manager = getChildFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.voucherbuyerDetailContainer, fragment);
			transaction.addToBackStack("BUYVOUCHER");
			transaction.commit();
		}
		TextView tvLblPrivacyPolicy = (TextView)arg0.findViewById(R.id.tvLblPrivacyPolicy);
		BaseActivity.setPrivacyPolicyText(tvLblPrivacyPolicy, R.string.msgPrivacyPolicy4Contiune);
	}

	/**
	 * Code 556 carries a gift card code for the credit dialog. 1013 is the card scan, handled
	 * whatever the result code. 1014 is the wallet payment and needs RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 556 && Activity.RESULT_OK== resultCode) {
			String giftCardCode = data.getStringExtra("gcCode");
			showUseCreditDialog(giftCardCode);
		} else if(requestCode == 1013) {
			if(data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
				CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
				if(!AppUtil.isBlank(scanResult.cardholderName)) {
					((EditText) rootView.findViewById(R.id.editTxtName)).setText(scanResult.cardholderName);
				}
				((EditText) rootView.findViewById(R.id.editTxtCardNumber)).setText
						(scanResult.getFormattedCardNumber());
				String strCvv = !AppUtil.isBlank(scanResult.cvv) ? scanResult.cvv : "";
				((EditText) rootView.findViewById(R.id.editTxtCVC)).setText(strCvv);
				String expiry = scanResult.isExpiryValid() ? String.format("%02d/%s", scanResult.expiryMonth,
								scanResult.expiryYear%100) : "";
 				((EditText) rootView.findViewById(R.id.editTxtExpiryDate)).setText(expiry);	
			} else {
				Toast.makeText(getActivity(), "Scanning cancelled", Toast.LENGTH_LONG).show();
			}
		}else if(requestCode==1014&&Activity.RESULT_OK== resultCode){
			String token=data.getStringExtra("token");
			// A token of "-1" stops the flow with a test-environment message, and the token is
			// never stored.
			if("-1".equals(token)){
				pendingAction = 0;
				AlertDialogBuilder helper = new AlertDialogBuilder(PaymentFormFragment.this);
				helper.show(getActivity(), "Android Pay running in test environment.Order could not be processed.",
						"OK", null);
				return;
			}if(!AppUtil.isBlank(token)){
				// The token is kept as the order's reason with status "Y" until the user confirms.
				// A No clears both again in onOrderClearConfirmed.
				order.setReason(token);
				order.setStatus("Y");
				pendingAction = 1;
				(new CommonAlertDialog(PaymentFormFragment.this, PaymentFormFragment.this,true,true)).show(getActivity(), buildOrderConfirmMessage(), getResources().getString(R.string.lblYesNo_Yes),getResources().getString(R.string.lblYesNo_NO));
			}else{
				Toast.makeText(getActivity(),"Error Occured.Please try again.", Toast.LENGTH_LONG).show();
			}
		}
	}


	@Override
	public void onMenuSelected(int paramInt1, int paramInt2, int paramInt3) {
	}
	
	/**
	 * Hides the filter action while this form is shown.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_filter);
		if(item != null) {
			item.setVisible(false);
		}
	}
	
    /**
     * Implemented by the host. It receives the bundles built by the voucher, gift card purchase
     * and recharge tasks once payment succeeds.
     */
    public interface PaymentResultCallback {
		public void onResult(Bundle result);
	}
}
