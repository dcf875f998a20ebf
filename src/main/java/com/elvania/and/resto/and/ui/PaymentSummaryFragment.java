/*
 * Shows the checkout payment summary for the current order and lets the customer place it or
 * continue to payment. onActivityCreated loads the order, chosen time, order type text, currency
 * symbol and available credit. refreshSummary then rebuilds the header, every charge and discount
 * row, and the credit and button state. Confirmation dialogs share the pendingAction field: it is
 * set just before a dialog is shown, and onOrderClearConfirmed reads it to decide what Yes or No
 * does. Placing the order runs PlaceOrderTask off the UI thread; a "Y" status opens the
 * order-placed screen. Several steps write back to OrderService (time slot, totals, service
 * charge, available credit), so the stored order and the screen stay in step.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.AppSession;
import app.data.model.Dish;
import app.data.model.OfferDetail;
import app.data.model.OfferInfo;
import app.data.model.PaymentDetails;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.database.tables.ConfigMapTable;
import app.order.service.CouponService;
import app.order.service.CreditService;
import app.order.service.DeliveryAddressService;
import app.order.service.OrderService;
import app.order.service.RestaurantSchedule;
import app.order.service.RestaurantSync;
import app.util.AppUtil;
import app.util.SettingFlags;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.elvania.expandablelayout.ExpandableRelativeLayout;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.Date;

/**
 * Registers itself as the listener for its own dialogs, menus, phone selection and the service
 * charge dialog, so all of those callbacks come back to this fragment and are routed by
 * pendingAction.
 */
public class PaymentSummaryFragment extends Fragment implements StringPairListener, MenuCallback, SelectionListener, ServiceChargeFragment.ServiceChargeListener{

	View rootView;
	
	/**
	 * Loaded in onActivityCreated and replaced after a coupon is removed; almost every method
	 * reads or changes it, so it must be non-null before refreshSummary runs.
	 */
	PaymentDetails 	order; 
	/**
	 * Set in bindOrderDetails from the restaurant record and falls back to 6 when that value is
	 * zero or negative.
	 */
	int 			estimatedMinutes;
	/**
	 * The host activity, cast in onAttach; it stays null when the host does not implement
	 * PaymentActivityListener, because the cast failure is only printed.
	 */
	PaymentActivityListener navigator;
	String 		currencySymbol;
	/**
	 * Computed in refreshSummary before refreshCreditAmount runs; when true, refreshCreditAmount
	 * shows only the Place Order button, whatever the total.
	 */
	private boolean creditBlocked;
	
	/**
	 * Records what the next dialog answer means: 1 confirms placing the order, 2 acknowledges a
	 * placement warning, 3 opens card payment, 5 opens the calendar, 6 removes the coupon, and 0
	 * means nothing is pending.
	 */
	int 		pendingAction;
	/**
	 * Holds the adjusted current time in milliseconds; each click handler refreshes it before
	 * comparing it with selectedTime to detect an expired slot.
	 */
	long 		currentTime; 
	
	/**
	 * Starts from the expected delivery time and is overwritten by placeOrder with the stored
	 * slot; bindOrderDetails formats it as the displayed order time.
	 */
	long selectedTime=0;
	
	/**
	 * Holds the order type text for the order's unit; a value of "COD" makes refreshSummary block
	 * credit.
	 */
	private String paymentMethod="";
	/**
	 * Balance read in onActivityCreated; only a value above 0.01 shows the credit row, and
	 * unticking the checkbox sets it to 0.
	 */
	private float creditBalance=0;
	
	/**
	 * Mirrors the use-credit checkbox; when false, resetCreditUsage writes zero available credit
	 * back through OrderService.
	 */
	boolean useCredit = true;
	/**
	 * When true, buildConfirmMessage uses a test-order confirmation text instead of the normal
	 * one.
	 */
	boolean testMode = false;
	
	@Override
	public void onAttach(Context activity) {
		// The host is cast here, so the navigator is available before any view is created.
		super.onAttach(activity);
		
		try {
			navigator = (PaymentActivityListener)activity;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The layout is inflated without a parent, and the same root view is kept for all later
		// findViewById lookups.
		rootView = inflater.inflate(R.layout.include_paymentsummary_new, null);
		return rootView;
	}
	
	/**
	 * Starts the order-placed screen and finishes this activity; FLAG_ACTIVITY_CLEAR_TOP together
	 * with finish() keeps Back from returning to this summary. The "orderId" extra comes from
	 * order.getServerOrderId().
	 */
	private void openOrderPlaced(int loyaltyPointEarned, String maxOrderPerTimeSlotLimitMsg, String maxQtyPerDayLimitMsg, String receiptEMailId) {
		Intent intentOP = new Intent(getActivity(), OrderPlacedActivity.class);
		intentOP.putExtra("loyaltyPointEarned", loyaltyPointEarned);
		intentOP.putExtra("orderId", order.getServerOrderId());
		intentOP.putExtra("maxOrderPerTimeSlotLimitMsg", maxOrderPerTimeSlotLimitMsg);
		intentOP.putExtra("maxQtyPerDayLimitMsg", maxQtyPerDayLimitMsg);
		intentOP.putExtra("receiptEmailId", receiptEMailId);
		intentOP.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentOP);
		getActivity().finish();
	}
	
	/**
	 * Places the order in three stages. onPreExecute checks the network on the UI thread.
	 * doInBackground calls the service only when online and no warning is set. onPostExecute shows
	 * a warning, then an error, then success or a fallback message, in that order of priority.
	 */
	public class PlaceOrderTask extends BaseTask{
		boolean networkAvailable = false;
		String placeStatus;
		String warningMessage = null, errorMessage = null;
		private String maxOrderPerTimeSlotMsg, maxQtyPerDayMsg, receiptEmail;
		public PlaceOrderTask(Activity context, boolean showProgress) {
			super(context, showProgress, false);
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// A warning outranks an error. Its OK answer arrives as pendingAction 2, which clears
			// loyalty points and marks navigation available.
			if(!AppUtil.isBlank(warningMessage)){
				pendingAction = 2;
				new AlertDialogBuilder(PaymentSummaryFragment.this).show(getActivity(), warningMessage, getResources().getString(R.string.lblOk), null);
			}
			else if (!AppUtil.isBlank(errorMessage)) {
				pendingAction = 0;
				new AlertDialogBuilder(PaymentSummaryFragment.this).show(getActivity(), errorMessage, getResources().getString(R.string.lblOk), null);
			}else{
				// Success passes order.getMode() as the loyalty points earned, plus the three
				// messages returned by the service.
				if ("Y".equals(placeStatus)) {
					openOrderPlaced(order.getMode(), maxOrderPerTimeSlotMsg, maxQtyPerDayMsg, receiptEmail);
				} else {
					// Any other status shows a generic message, or the no-internet text when the
					// network check in onPreExecute failed.
					pendingAction = 0;
					String errorMsg = "Error occured while placing order.Please contact to restaurant";
					if(!networkAvailable)
						errorMsg = getResources().getString(R.string.internetNotAvailable);
					new AlertDialogBuilder(PaymentSummaryFragment.this).show(getActivity(), errorMsg, getResources().getString(R.string.lblOk), null);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// When offline, the service is skipped, placeStatus stays null, and onPostExecute
				// falls through to the no-internet message.
				if (networkAvailable && AppUtil.isBlank(warningMessage)) {
					// The result array holds, in order: status, error message, time-slot limit
					// message, daily quantity limit message, and receipt email.
					String[] result = new OrderService(appContext).placeOrder(order, false);
					this.placeStatus = result[0];
					this.errorMessage = result[1];
					this.maxOrderPerTimeSlotMsg = result[2];
					this.maxQtyPerDayMsg = result[3];
					this.receiptEmail = result[4];
				}
			} catch (ServiceException e) {
				// A service failure sets "N", so onPostExecute shows the generic error unless an
				// error message was already set.
				placeStatus = "N";
				e.getMessage();
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The check runs before the background work, so doInBackground and onPostExecute both
			// read the same result.
			networkAvailable = AppUtil.isInternetAvailable(appContext);
		}
	}
	

	/**
	 * Checks run in a fixed order and the first match shows its dialog and stops. The order is:
	 * discount-card-only rule, gift-a-meal, missing time slot, cash limit, then the final
	 * confirmation. Example: a cash limit of 0 falls back to 50, and a subtotal of 62 exceeds it,
	 * so pendingAction becomes 3 and a Yes opens card payment.
	 */
	private void placeOrder(){
		// The rule applies when something is still due and the order carries a loyalty discount
		// (getLoyaltyAmount), applied credit, or a coupon id (getAppliedCouponId) while the session allows discounts
		// only with a card.
		if (order.getBalanceDue() > 0 && (order.getLoyaltyAmount() > 0 || order.getDeduction() > 0 || order.getAppliedCouponId() > 0) && AppSession.getInstance(getActivity()).getDiscountOnlyCreditCardFlag().equalsIgnoreCase("Y")) {
			pendingAction = 0;
			new AlertDialogBuilder(PaymentSummaryFragment.this).show(getActivity(), getResources().getString(R.string.lblDiscountAllowOnlyCreditCard), getResources().getString(R.string.lblOk), null);
		} else if(order.getSubtotal() > 0 && order.getDeduction() <= 0 && "Y".equalsIgnoreCase(new OrderService(getActivity()).getGiftAMealValue())){//if gift a meal option is on then force them to enter a valid credit card number
			// A Yes answer to this prompt expands the card payment section through pendingAction
			// 3.
			pendingAction = 3;
			new AlertDialogBuilder(PaymentSummaryFragment.this, true).show(getActivity(), getResources().getString(R.string.lblGiftAMealForce), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
		} else if( (selectedTime = new OrderService(getActivity()).getSelectedTimeSlot() )<=0 ){
			AppUtil.showInfoDialog(PaymentSummaryFragment.this, getActivity(), "Please select time", "Please select time for place order.", "ok", null,R.drawable.clock);	
		}else {
			float maxGuestCount = AppSession.getInstance(getActivity()).getCodAllowedLimit();
			// Any limit that is not positive falls back to 50.
			if(!(maxGuestCount > 0)) {
				maxGuestCount = 50;
			}
			if(order.getSubtotal() > maxGuestCount) {
				pendingAction = 3;
				String msgCurrentLimit = getResources().getString(R.string.lblMessageCreditCard);
				
				// Inserts "$", the formatted limit and a space before the first lowercase 'p' in
				// the resource text, so that text must contain a 'p' or substring fails on index
				// -1.
				String lblCurrentLimit = msgCurrentLimit.substring(0, msgCurrentLimit.indexOf('p'))+"$"+ TextUtils2.formatMoney(maxGuestCount)+" "+msgCurrentLimit.substring(msgCurrentLimit.indexOf('p'), msgCurrentLimit.length());
				new AlertDialogBuilder(PaymentSummaryFragment.this).show(getActivity(), lblCurrentLimit, getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
			}else {
				// A Yes runs PlaceOrderTask; a No clears the order's reason and status in
				// onOrderClearConfirmed.
				pendingAction = 1;

				new CommonAlertDialog(PaymentSummaryFragment.this, this, true, true).show(getActivity(), buildConfirmMessage(), 
						getResources().getString(R.string.lblYesNo_Yes), 
						getResources().getString(R.string.lblYesNo_NO));
			}
		}
	}
	
	private void clearLoyaltyPoints(){
		// Only a positive version is treated as having points to clear; it is zeroed and the order
		// is completed through OrderService.
		if(order.getServerOrderId() > 0) {
			order.setServerOrderId(0);
			new OrderService(getActivity()).completeOrder(order, false);
		}
	}
	
	/**
	 * When the balance exceeds 0.01 and credit is ticked, credits are applied to the order. A
	 * leftover total between 0 and 0.5 is then moved into the tip and saved, so 0.30 left becomes
	 * a tip of 0.30.
	 */
	private void refreshCreditAmount() {
		if (Float.compare(creditBalance, 0.01f) > 0  ) {
			if(useCredit) {
				new CreditService(getActivity()).applyCredits(order, creditBalance);
				if (order.getBalanceDue() > 0 && order.getBalanceDue() < 0.5) {
					order.setAdhocDiscount(order.getBalanceDue());
					new OrderService(getActivity()).setOrderTotal(order.getId(), order.getAdhocDiscount());
				}
				
				rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.viewCustServiceCharges).setVisibility(View.VISIBLE);
				((TextView)rootView.findViewById(R.id.txtViewCreditAmtApplied)).setText("-"+currencySymbol+TextUtils2.formatMoney(order.getDeduction()));
			} else {
				
				if (order.getAdhocDiscount() > 0) {
					order.setAdhocDiscount(0);
					new OrderService(getActivity()).setOrderTotal(order.getId(), order.getAdhocDiscount());
				}
				
				new CreditService(getActivity()).applyCredits(order, 0);
				rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.GONE);
				rootView.findViewById(R.id.viewCustServiceCharges).setVisibility(View.GONE);
				((TextView)rootView.findViewById(R.id.txtViewCreditAmtApplied)).setText("");
				resetCreditUsage();
				creditBalance=0;
			}
		}else {
			rootView.findViewById(R.id.layoutCreditAmt).setVisibility(View.GONE);
			rootView.findViewById(R.id.viewCustServiceCharges).setVisibility(View.GONE);
		}
		((TextView)rootView.findViewById(R.id.txtViewTotalBillAmount)).setText(currencySymbol+TextUtils2.formatMoney(order.getBalanceDue()));
		
		// Example: 20 of credit against a total of 18 leaves a total of 0, which is below 0.01, so
		// only Place Order shows and the payment step is skipped.
		updatePaymentButtons(Float.compare(order.getBalanceDue(), 0.01f)<0 || creditBlocked);//we do place order in case of $0 total
	}
	
	/**
	 * Builds the order header: the type label with guest count, the order time, the coupon remove
	 * link, the cashback note, and the restaurant and delivery addresses. It also wires the edit
	 * icons and the continue button.
	 */
	private void bindOrderDetails(){
		TextView lblOrderType = (TextView)rootView.findViewById(R.id.txtViewLblOrderType);
		ImageView imgChangeOrder = (ImageView)rootView.findViewById(R.id.imgviewChangeOrderType);
		
		lblOrderType.setMovementMethod(LinkMovementMethod.getInstance());
		String orderType = "";
		// Unit "D" and "T" pick the dining and takeaway labels; any other unit is treated as home
		// delivery.
		if ("D".equalsIgnoreCase(order.getUnit())) {
			orderType = getResources().getString(R.string.DeliveryType_Dining);//"Dining";
		}else if ("T".equalsIgnoreCase(order.getUnit())) {
			orderType = getResources().getString(R.string.DeliveryType_Takeaway);//"Take Away";
		}else {
			orderType = getResources().getString(R.string.DeliveryType_HomeDelivery);//"Home Delivery";
		}
		
		TextView txtOrderTime = (TextView)rootView.findViewById(R.id.txtViewOrderTime);
		TextView txtRestaurantAddress = (TextView)rootView.findViewById(R.id.txtViewLblRestaurantAddress);
		ImageView imgChangeAddress = (ImageView)rootView.findViewById(R.id.imgviewChangeOrderTime);
		View viewRestaurantAddress = rootView.findViewById(R.id.viewRestaurantAddress);
		
		txtOrderTime.setMovementMethod(LinkMovementMethod.getInstance());
		txtOrderTime.setText("Expected "+orderType+" Time : " + TimeUtils.getDateFormat(getActivity(), "hh:mm a,MMM d").format(new Date(selectedTime)));
		
		imgChangeAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleEditAction(3);
			}
		});
		
		TextView txtCoupon = (TextView)rootView.findViewById(R.id.txtViewLblCouponDiscount);
		txtCoupon.setMovementMethod(LinkMovementMethod.getInstance());
		// Action 5 makes "(Remove)" clickable, and the click asks for confirmation before removing
		// the coupon.
		txtCoupon.setText(styleActionText(getResources().getString(R.string.lblCouponDisc)+" (Remove)",5));
		
		TextView txtCashbackView = (TextView)rootView.findViewById(R.id.txtViewCashbackMsg);
		if(order.getAppliedCouponId()>0){//channel contains coupon id
			CouponService couponService = new CouponService(getActivity());
			OfferInfo offer = couponService.getCouponById(order.getAppliedCouponId());
			// A coupon whose getTermsUrl is "C" shows a cashback note with the amount from
			// AppUtil.calculateDiscount.
			if(offer!=null && "C".equalsIgnoreCase(offer.getTermsUrl())) {
				float cashbackAmount = AppUtil.calculateDiscount(offer, order);
				txtCashbackView.setVisibility(View.VISIBLE);
				txtCashbackView.setText("Your Cashback of "+currencySymbol+AppUtil.formatRounded(cashbackAmount)+" added in your credit balance");
			}
		}
		
        boolean showGuest=false;
        boolean guestHide =false;
        String showHeadCount = new ConfigMapTable(getActivity()).getConfigRawValue(AppSession.getInstance(getActivity()).getOrganizationId(), AppSession.getInstance(getActivity()).getFacilityId(),
                AppSession.getInstance(getActivity()).getRestaurantId(), "SHOW_HEAD_COUNT");
        // There are four cases. Head count on with show-guests: always append the count with "
        // Guest" and show no edit icon. Either flag off with show-guests off: append the count
        // only for dining and show the edit icon. Head count off with show-guests on: append only
        // the bare number for dining and show no icon. Example: dining with 4 guests reads
        // "<dining label> - 4 Guest".
        if(showHeadCount.equals("Y")) {
            guestHide= "Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getShowGuests());
            if(guestHide){
                orderType=orderType+" - "+AppSession.getInstance(getActivity()).getGuestCount()+" Guest";
                lblOrderType.setText(getResources().getText(R.string.lblOrderType)+" : " + orderType);
            }else{
                orderType=orderType+("D".equalsIgnoreCase(order.getUnit())?" - "+AppSession.getInstance(getActivity()).getGuestCount()+" Guest":"");
                lblOrderType.setText(getResources().getText(R.string.lblOrderType)+" : " + orderType);
                imgChangeOrder.setVisibility(View.VISIBLE);
                imgChangeOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleEditAction(1);
                    }
                });
            }
        }else{
        guestHide = "Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getShowGuests());
            if(!guestHide){
                orderType=orderType+("D".equalsIgnoreCase(order.getUnit())?" - "+AppSession.getInstance(getActivity()).getGuestCount()+" Guest":"");
                lblOrderType.setText(getResources().getText(R.string.lblOrderType)+" : " + orderType);
                imgChangeOrder.setVisibility(View.VISIBLE);
                imgChangeOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleEditAction(1);
                    }
                });
            }else{
                orderType=orderType+("D".equalsIgnoreCase(order.getUnit())?" - "+AppSession.getInstance(getActivity()).getGuestCount():"");
                lblOrderType.setText(getResources().getText(R.string.lblOrderType)+" : " + orderType);

            }
        }
		
		OfferDetail restaurant = new RestaurantSync(getActivity()).getRestaurant(order.getRestaurantId());
		// Note "C" selects getMinQuantity, otherwise getMaxUses; a result of zero or below becomes
		// 6.
		estimatedMinutes = "C".equalsIgnoreCase(order.getNote()) ? restaurant.getMinQuantity() : restaurant.getMaxUses();
		estimatedMinutes = estimatedMinutes <=0?6 : estimatedMinutes;
		txtRestaurantAddress.setText(getResources().getText(R.string.lblRestaurantAddress) +" : " + restaurant.getLabel() + ", "
				+ restaurant.getSubtitle() + ", " + restaurant.getTitle() + ", "
				+ restaurant.getCallback() + ", " + restaurant.getLink() );
		
		TextView txtCustomerAddress = (TextView)rootView.findViewById(R.id.txtViewLblCustomerAddress);
		ImageView imgChangeCustomerAddress = (ImageView)rootView.findViewById(R.id.imgviewChangeCustomerAddress);
		// All delivery-address views start hidden and appear only when the order has a positive
		// address id that resolves to a stored address.
		txtCustomerAddress.setVisibility(View.GONE);
		imgChangeCustomerAddress.setVisibility(View.GONE);
		viewRestaurantAddress.setVisibility(View.GONE);
		txtCustomerAddress.setMovementMethod(LinkMovementMethod.getInstance());
		if (order.getFlags() > 0){
			Dish deliveryAddr = new DeliveryAddressService(getActivity()).getAddress(order.getFlags());
			if(deliveryAddr != null){
                showGuest = "Y".equalsIgnoreCase(AppSession.getInstance(getActivity()).getShowGuests());
                txtCustomerAddress.setVisibility(View.VISIBLE);
                // With show-guests on, the address includes the category field and offers no edit
                // icon; otherwise the edit icon leads to the review screen.
                if(showGuest) {
                    viewRestaurantAddress.setVisibility(View.VISIBLE);
                    txtCustomerAddress.setText(("LOCATIONS".equalsIgnoreCase(deliveryAddr.getNotes())?	"Delivery Address : "   :	"Delivery Address : ") + deliveryAddr.getCategory() + ", " + deliveryAddr.getThumbnail() + ", " + deliveryAddr.getCode() + ", "
                            + deliveryAddr.getUnit() + ", " + deliveryAddr.getColor() + ", " + deliveryAddr.getSize());
                }else{
                    imgChangeCustomerAddress.setVisibility(View.VISIBLE);
                    viewRestaurantAddress.setVisibility(View.VISIBLE);
                    txtCustomerAddress.setText("Delivery Address : " + deliveryAddr.getThumbnail() + ", " + deliveryAddr.getCode() + ", "
                            + deliveryAddr.getUnit() + ", " + deliveryAddr.getColor() + ", " + deliveryAddr.getSize());
                    imgChangeCustomerAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleEditAction(2);
                        }
                    });
                }
			}
		}
		
		rootView.findViewById(R.id.btnPaymentContinue).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Credit usage is reset first, so an unticked credit is zeroed before leaving. An
				// expired slot is then cleared and reported instead of moving on to payment.
				PaymentSummaryFragment.this.resetCreditUsage();
				currentTime = TimeUtils.getAdjustedNow(getActivity()).getTime();
				if(selectedTime < currentTime) {
					AppUtil.showMessageDialog(getActivity(), "Order Time", "Selected time slot is expired .Please select another time slot .", getResources().getString(R.string.lblOk),
							null,R.drawable.ic_clock_dialog);
					new OrderService(getActivity()).setSelectedTimeSlot(0);
				}else {
					navigator.onRestaurantSelected(CheckoutStep.PAYMENT);
				}
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, so the user must answer it; the three values travel as
	 * fragment arguments.
	 */
	public void showServiceChargeDialog(float custServiceCharge, String serviceChargeMsg, float minServiceChargeAmt){
		ServiceChargeFragment dialog = new ServiceChargeFragment();
		Bundle bundle = new Bundle();
		bundle.putFloat("custServiceCharge",  custServiceCharge);
		bundle.putString("serviceChargeMsg",  serviceChargeMsg);
		bundle.putFloat("minServiceChargeAmt", minServiceChargeAmt);
		dialog.setArguments(bundle);
		dialog.setCancelable(false);
		dialog.show(getChildFragmentManager(), "");
	}
	/**
	 * True shows the Place Order button wired to placeOrder and hides Continue; false removes that
	 * button's listener, hides it and shows Continue.
	 */
	private void updatePaymentButtons(boolean placeOrderOnly){
		if(placeOrderOnly){
			Button btnPlaceOrder = (Button)rootView.findViewById(R.id.btnPayByCredit);
			btnPlaceOrder.setText("Place Order");
			btnPlaceOrder.setVisibility(View.VISIBLE);
			btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					placeOrder();
				}
			});
			
			rootView.findViewById(R.id.btnPaymentContinue).setVisibility(View.GONE);
		}else {
			View btnPlaceOrder = rootView.findViewById(R.id.btnPayByCredit);
			btnPlaceOrder.setOnClickListener(null);
			btnPlaceOrder.setVisibility(View.GONE);
			
			rootView.findViewById(R.id.btnPaymentContinue).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Header binding runs first; creditBlocked must be set before refreshCreditAmount reads it.
	 * The checkbox listener is attached before setChecked, so a checked change immediately applies
	 * the credit.
	 */
	private void refreshSummary(){
		bindOrderDetails();
		
		// Same small-balance rule as in refreshCreditAmount: a total between 0 and 0.5 is moved
		// into the tip and saved.
		if (order.getBalanceDue() > 0 && order.getBalanceDue() < 0.5) {
			order.setAdhocDiscount(order.getBalanceDue());
			new OrderService(getActivity()).setOrderTotal(order.getId(), order.getAdhocDiscount());
		}
		
		// Credit is blocked when setting M is off or the type text is "COD", unless setting F is
		// on. Example: M on, "COD", F off gives true.
		creditBlocked = (!SettingFlags.isSettingM(getActivity())) || "COD".equals(paymentMethod);
		creditBlocked = creditBlocked && !SettingFlags.isSettingF(getActivity());
        
		rootView.findViewById(R.id.progressBarApplyCredit).setVisibility(View.GONE);
		((TextView)rootView.findViewById(R.id.txtViewOrderTotalAmount)).setText(currencySymbol+TextUtils2.formatMoney(order.getSubtotal()));
		((TextView)rootView.findViewById(R.id.txtViewOrderTaxAmount)).setText(currencySymbol+TextUtils2.formatMoney(order.getTaxAmount()));
		
		// Delivery charges appear only for unit "H" with a positive amount.
		if(order.getAmount() > 0 && "H".equalsIgnoreCase(order.getUnit())) {
			rootView.findViewById(R.id.layoutDelCharges).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.viewFodTotal).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.txtViewOrderHomeDelCharges)).setText(currencySymbol+TextUtils2.formatMoney(order.getAmount()));
		}else {
			rootView.findViewById(R.id.layoutDelCharges).setVisibility(View.GONE);
			rootView.findViewById(R.id.viewFodTotal).setVisibility(View.GONE);
		}
		
		// When getCurrency is "Y", the tip text becomes "By Cash" but the tip row stays hidden; a
		// positive shipping amount otherwise shows the row.
		if(order.getTipAmount() > 0 || "Y".equals(order.getCurrency())) {
			((TextView)rootView.findViewById(R.id.txtViewTipAmt)).setText("Y".equals(order.getCurrency()) ? "By Cash": currencySymbol+TextUtils2.formatMoney(order.getTipAmount()));
			if(!"Y".equals(order.getCurrency())) {
				rootView.findViewById(R.id.tipAmtLayout).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.viewTaxAmount).setVisibility(View.VISIBLE);
			}else {
				rootView.findViewById(R.id.tipAmtLayout).setVisibility(View.GONE);
				rootView.findViewById(R.id.viewTaxAmount).setVisibility(View.GONE);
			}
		}else {
			rootView.findViewById(R.id.tipAmtLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.viewTaxAmount).setVisibility(View.GONE);	
		}
		
		// The coupon discount row needs both a coupon id and a positive discount.
		if (order.getAppliedCouponId() > 0 && order.getDiscount() > 0) {
			((TextView)rootView.findViewById(R.id.txtViewOrderDiscountAmount)).setText("-"+currencySymbol+TextUtils2.formatMoney(order.getDiscount()));
			rootView.findViewById(R.id.layoutCouponDisAmt).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.viewUnderValDelCharges).setVisibility(View.VISIBLE);
		}else {
			rootView.findViewById(R.id.layoutCouponDisAmt).setVisibility(View.GONE);
			rootView.findViewById(R.id.viewUnderValDelCharges).setVisibility(View.GONE);
		}
		
		// getLoyaltyAmount is shown here as the loyalty point discount and subtracted in the display.
		if (order.getLoyaltyAmount() > 0) {
			((TextView)rootView.findViewById(R.id.txtViewLoyalPointDiscount)).setText("-"+currencySymbol+TextUtils2.formatMoney(order.getLoyaltyAmount()));
			rootView.findViewById(R.id.layoutLPDisAmt).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.viewCouponDisAmt).setVisibility(View.VISIBLE);
		}else {
			rootView.findViewById(R.id.layoutLPDisAmt).setVisibility(View.GONE);
			rootView.findViewById(R.id.viewCouponDisAmt).setVisibility(View.GONE);
		}
		
		if (order.getConvenienceFee() > 0) {
			rootView.findViewById(R.id.layoutConvFee).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.txtViewConvFeeAmt)).setText(currencySymbol+TextUtils2.formatMoney(order.getConvenienceFee()));
			((TextView)rootView.findViewById(R.id.txtViewLblConvFee)).setText(order.getConvenienceFeeLabel(AppSession.getInstance(getActivity()).getConvFeeLabel(), currencySymbol));
		}else {
			rootView.findViewById(R.id.layoutConvFee).setVisibility(View.GONE);
		}
		
		// This local checkbox hides the boolean field of the same name, which is why the listener
		// writes through PaymentSummaryFragment.this.
		CheckBox useCredit = (CheckBox)rootView.findViewById(R.id.checkboxUseCredit);
        useCredit.setTypeface(AppUtil.loadTypeface(getActivity(), null));
		useCredit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PaymentSummaryFragment.this.useCredit = isChecked;
				refreshCreditAmount();
			}
		});
				
		// setChecked fires the listener only when the state actually changes; the refresh at the
		// end of refreshSummary covers the case where the box was already checked.
		if(Float.compare(creditBalance, 0.01f)>0){
			useCredit.setChecked(true);
		}else {
			refreshCreditAmount();
		}
		
		// The tax percentage comes from the session restaurant's getRating, whereas the header
		// address uses the restaurant from order.getRestaurantId().
		OfferDetail restaurant = new RestaurantSync(getActivity()).getRestaurant(AppSession.getInstance(getActivity()).getRestaurantId());
		((TextView)rootView.findViewById(R.id.txtViewLblTax)).setText("Tax Amount ("+restaurant.getRating()+"%)");
		if(!AppUtil.isBlank(AppSession.getInstance(getActivity()).getTipLabel()))
			((TextView)rootView.findViewById(R.id.txtViewLblTips)).setText(AppSession.getInstance(getActivity()).getTipLabel());
		
		if(AppUtil.hasExtraCharge(getActivity())) {
			rootView.findViewById(R.id.layoutCustServiceCharges).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.viewTipAmt).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.txtViewCustServiceCharges)).setText(currencySymbol+TextUtils2.formatMoney(order.getService()));
			// The tooltip icon appears only when a service note exists to show.
			if(TextUtils2.notEmpty(AppSession.getInstance(getContext()).getServiceNote())){
				rootView.findViewById(R.id.imgTooltip).setVisibility(View.VISIBLE);
			}else {
				rootView.findViewById(R.id.imgTooltip).setVisibility(View.GONE);
			}
		}else {
			rootView.findViewById(R.id.layoutCustServiceCharges).setVisibility(View.GONE);
			rootView.findViewById(R.id.viewTipAmt).setVisibility(View.GONE);
		}
		
		((ImageView)rootView.findViewById(R.id.ivCustServiceChargeChange)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float currentVal = order.getService();
				
				float minServiceCharge = 0;
				if(TextUtils2.notEmpty(AppSession.getInstance(getContext()).getFixedCharge())){
                    String serviceAmtStr = AppSession.getInstance(getContext()).getFixedCharge();

                    // rule is either a fixed amount or "P" followed by a percentage of the subtotal
                    String[] splits = serviceAmtStr.split("P");
                    // Example: rule "P10" splits into "" and "10", so a subtotal of 40 gives a
                    // minimum of 4.0; rule "3.5" has no 'P' and gives 3.5.
                    if (splits.length > 1) {
                        float servicePer = TextUtils2.parseFloat(splits[1]);
                        float itemsOrderAmount = order.getSubtotal();
                        minServiceCharge = (itemsOrderAmount * servicePer) / 100;
                    } else {
                        String serviceAmt = splits[0];
                        minServiceCharge = TextUtils2.parseFloat(serviceAmt);
                    }
                }
				showServiceChargeDialog(currentVal, AppSession.getInstance(getContext()).getServiceNote(), minServiceCharge);
			}
		});
		
		((ImageView)rootView.findViewById(R.id.imgTooltip)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.showTooltip(getContext(), v);
			}
		});
		
		// The under-value delivery charge row appears only when that charge is positive.
		if(order.getSurcharge() > 0) {
			rootView.findViewById(R.id.layoutUnderValDelCharges).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.viewDelCharge).setVisibility(View.VISIBLE);
			((TextView)rootView.findViewById(R.id.txtViewUnderValDelCharges)).setText(currencySymbol+TextUtils2.formatMoney(order.getSurcharge()));
		}else {
			rootView.findViewById(R.id.layoutUnderValDelCharges).setVisibility(View.GONE);
			rootView.findViewById(R.id.viewDelCharge).setVisibility(View.GONE);
		}
		
		// This final call updates the total and buttons even when no checkbox change fired above.
		refreshCreditAmount();
	}
	
	@Override
	public void setServiceCharge(float value, boolean calcOnly) {
	}
	
	/**
	 * Marks the order paid. When calcOnly is true, stores the value as the service charge and
	 * saves it through setOrderDeliveryCharge, then rebuilds the whole summary.
	 */
	public void applyCreditAmount(float value, boolean calcOnly) {
		new OrderService(getContext()).setSCChanged(true);
		
		if (calcOnly) {
			order.setService(value);
			new OrderService(getContext()).updateOrderDelivery(order.getId(), order.getService());
		}
		
		refreshSummary();
	}
	
	@Override
	public void onMenuSelected(int menuId, int subMenuId, int subSubMenuId) {
		
		
	}
	
	
	@Override
	public void onMenuEvent(String id, String title) {
		
	}
	
	public void showRefundPolicy() {
		TextView tvTerm = (TextView)rootView.findViewById(R.id.tvTerm);
		Context context = tvTerm.getContext();
		String linkText = context.getString(R.string.msgRefundPolicy4Contiune);
		// The link starts at the first "Refund" and runs to the end, so the resource text must
		// contain "Refund" or the span start is -1.
		int start = linkText.indexOf("Refund");
		SpannableString ss = new SpannableString(linkText);
		
		ss.setSpan(new URLSpan("http://www.restaurant-ordering.example/return&refund.php"), start, ss.length(),0);
		
		
		ss.setSpan(new ForegroundColorSpan(AppUtil.getColorById(context,R.color.black)), start, ss.length(), 0);
		
		// A movement method is needed for the URL span to respond to taps.
		tvTerm.setMovementMethod(new LinkMovementMethod());
		tvTerm.setText(ss);
	}
	
	@Override
	public void onDestroy() {
		// Runs before the superclass, so unticked credit is zeroed in storage whenever the
		// fragment is destroyed.
		resetCreditUsage();
		super.onDestroy();
	}
	
	@Override
	public void onStringPair(String str1, String str2) {
		// The slot is cleared so the user chooses a time again after changing the order on the
		// review screen.
		new OrderService(getActivity()).setSelectedTimeSlot(0);
		
		Intent itCart = new Intent(getActivity(), ReviewOrderActivity.class);
		itCart.putExtra("DeliveryTypeChanged", 457);
		itCart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itCart);
	}
	@Override
	public void onSelected(String phone) {
		try 
		{
			Uri uri = Uri.parse("tel:"+phone);
			 // ACTION_DIAL only fills in the number in the dialer; the user still has to place the
			 // call.
			 Intent it = new Intent(Intent.ACTION_DIAL, uri);
		     startActivity(it);        
		} 
		catch (Exception e) 
		{
			
		}
	}
	
	@Override
	public void onOrderClearConfirmed(boolean confirmed) {
		// A Yes answer runs the pending action. Case 1 starts placement. Case 3 expands card
		// payment and collapses the other two methods. Case 2 clears loyalty points. Case 6
		// removes the coupon, reloads the order and rebuilds the summary. Case 5 opens the
		// calendar.
		if (confirmed) {
			switch (pendingAction) {
			case 1:
				new PlaceOrderTask(getActivity(), true).execute();
				pendingAction = 0;
				break;
			case 3:
				pendingAction = 0;
				((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutPayment)).setExpanded(true);
				((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutPayatRest)).setExpanded(false);
				((ExpandableRelativeLayout)rootView.findViewById(R.id.layoutAndroidPay)).setExpanded(false);
				break;
			case 2:
				pendingAction = 0;
				clearLoyaltyPoints();
				new OrderService(getActivity()).markNavigateAvailable();
				break;
			case 6:
				rootView.findViewById(R.id.txtViewCashbackMsg).setVisibility(View.GONE);
				new CouponService(getActivity()).applyCoupon(null, order);
				order = new OrderService(getActivity()).findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0);
				refreshSummary();
				break;
			case 5:
				pendingAction =0;
				RestaurantSchedule restaurantSchedule = new RestaurantSchedule(getActivity());
				restaurantSchedule.openCalendarActivity(0, 0, 0, false, null);
			default:
				break;
			}
		}else{
			// The value is copied before it is reset so the switch still sees the declined action;
			// declining placement clears reason and status.
			int logicalPendingAction = pendingAction;
			pendingAction = 0;
			switch (logicalPendingAction) {
			case 1:
				order.setReason(null);
				order.setStatus(null);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// All loading happens before refreshSummary, which needs order, currencySymbol and
		// creditBalance, because every amount is prefixed with the symbol.
		super.onActivityCreated(savedInstanceState);
		
		order = new OrderService(getActivity()).findOrder(AppSession.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0);
		selectedTime = new OrderService(getActivity()).getExpDelTime();
		
		paymentMethod = new OrderService(getActivity()).getOrderTypeText(order.getUnit());
		currencySymbol = AppSession.getInstance(getActivity()).getCurrencySymbol();
		creditBalance = new OrderService(getActivity()).getAvailableCredit();
		currencySymbol.indexOf("$");
		refreshSummary();
		showRefundPolicy();
	}
	
	/**
	 * Colors the text from length minus 8 up to the last character red; for a label ending in
	 * "(Remove)" that covers "(Remove". It also makes the span from the first "(" through its ")"
	 * clickable in red. In this fragment it is called only with action 5.
	 */
	private SpannableStringBuilder styleActionText(String text, final int action) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		
		ssb.setSpan(new ForegroundColorSpan(Color.RED), ssb.length() - ("Remove".length() + 2), ssb.length() - 1, 0);
		int startInd = text.indexOf("(");
		if (startInd != -1) {
			int endInd = text.indexOf(")", startInd) + 1;
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					switch (action) {
					case 3:
						currentTime = TimeUtils.getAdjustedNow(getActivity()).getTime();
						if(selectedTime < currentTime) {
							new OrderService(getActivity()).setSelectedTimeSlot(0);
						}
						navigator.onRestaurantSelected(CheckoutStep.TIMESELECTOR);
						break;
					case 1:
						currentTime = TimeUtils.getAdjustedNow(getActivity()).getTime();
						if(selectedTime < currentTime) {
							new OrderService(getActivity()).setSelectedTimeSlot(0);
						}
						new OrderInfoPopup(PaymentSummaryFragment.this, order.getNote()).show(getActivity());
						break;
					case 2:
						Intent itCart = new Intent(getActivity(), ReviewOrderActivity.class);
						itCart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						itCart.putExtra("DeliveryTypeChanged", 457);
						startActivity(itCart);
						getActivity().finish();
						break;
					case 5:
						pendingAction = 6;
						new AlertDialogBuilder(PaymentSummaryFragment.this).show(getActivity(), getString(R.string.lblRemoveCopoun), getString(R.string.lblYesNo_Yes), getString(R.string.lblYesNo_NO));
					default:
						break;
					}
				}
				
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.RED);
				}
			}, startInd, endInd, 0);

			startInd = text.indexOf("(", endInd);
		}
		return ssb;
	}
	
	/**
	 * Handles the edit icons. 3 goes to time selection, 1 opens the order info popup, and 2
	 * returns to the review screen and finishes this activity. Cases 3 and 1 first clear a slot
	 * that has already expired.
	 */
	private void handleEditAction(int editingPoint){
		switch (editingPoint) {
		case 3:
			currentTime = TimeUtils.getAdjustedNow(getActivity()).getTime();
			if(selectedTime < currentTime) {
				new OrderService(getActivity()).setSelectedTimeSlot(0);
			}
			PaymentActivityListener paymentActivityListener = PaymentSummaryFragment.this.navigator;
			paymentActivityListener.onRestaurantSelected(CheckoutStep.TIMESELECTOR);
			break;
		case 1:
			currentTime = TimeUtils.getAdjustedNow(getActivity()).getTime();
			
			if(selectedTime<currentTime){
				new OrderService(getActivity()).setSelectedTimeSlot(0);
			}
			
			new OrderInfoPopup(PaymentSummaryFragment.this, order.getNote()).show(getActivity());
			break;
		case 2:
			Intent itCart = new Intent(getActivity(), ReviewOrderActivity.class);
			itCart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			itCart.putExtra("DeliveryTypeChanged", 457);
			startActivity(itCart);
			getActivity().finish();
			break;
		case 5:
			pendingAction = 6;
			new AlertDialogBuilder(PaymentSummaryFragment.this).show(getActivity(), getString(R.string.lblRemoveCopoun), getString(R.string.lblYesNo_Yes), getString(R.string.lblYesNo_NO));
		default:
			break;
		}
	}
	
	/**
	 * Combines the restaurant address lines and phone from order.getRestaurantId() with the normal or
	 * test confirmation text.
	 */
	private String buildConfirmMessage(){
		int resId = R.string.msgProceedOrder;
			
		if(testMode)
			resId = AppUtil.isTestMode() ?  R.string.msgProceedTestOrder4MasterApp : R.string.msgProceedTestOrder;
		OfferDetail restaurant = new RestaurantSync(getActivity()).getRestaurant(order.getRestaurantId());
		String msgstr="You are placing order with -         \n\n" + restaurant.getLabel() + ",\n"
				+ restaurant.getSubtitle() + ",\n" + restaurant.getTitle() + ", "
				+ restaurant.getCallback() + ", " + restaurant.getLink() + ",\n Phone No:(" + restaurant.getDescription() + ")\n\n" 
				+ getResources().getString(resId);
		
		return msgstr;
	}
	
	public void resetCreditUsage(){
		// Only an unticked credit writes zero available credit; a ticked one leaves the stored
		// balance unchanged. Called on continue, when credit is unticked, and in onDestroy.
		if(!useCredit)
			new OrderService(getActivity()).setAvailableCredit(0);
	}

}
