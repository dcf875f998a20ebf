/*
 * Shows one stored order's items and bill breakdown. An order whose status is "OIP" can still be
 * edited: items, coupon, fund raiser code and order time can change before checkout. Other orders
 * are read-only and offer reorder, favourite and removal. onCreate loads the order and the
 * restaurant settings, and onResume calls refreshOrderView, which rebuilds the list and ends in
 * refreshBillSummary to fill every bill row. Each confirmation dialog first stores a code in
 * pendingAction, and onOrderClearConfirmed dispatches on that code. Three inner tasks do service
 * work in doInBackground and refresh or close the screen in onPostExecute.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.SettingFlags;
import app.util.TimeUtils;
import app.config.AppSession;
import app.data.model.Dish;
import app.data.model.Invoice;
import app.data.model.OfferDetail;
import app.data.model.OfferInfo;
import app.data.model.PaymentDetails;
import app.data.model.PaymentSummary;
import app.data.model.Product;
import app.order.service.CouponService;
import app.order.service.DeliveryAddressService;
import app.order.service.LocationPrefs;
import app.order.service.MenuItemService;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import app.order.service.OrderSummaryBuilder;
import app.order.service.RestaurantSchedule;
import app.order.service.RestaurantSync;
import app.order.service.UserAccountService;
import app.location.task.BaseTask;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

/**
 * Receives item row actions through onMenuSelected, order-time results through onStringPair and
 * dialog answers through onOrderClearConfirmed. All three act on the shared order field.
 */
public class ReviewOrderActivity extends BaseActivity implements MenuCallback, StringPairListener {

	/**
	 * Passed unchanged to MenuItemService.startAddOrderActivity whenever an item is opened for
	 * editing.
	 */
	String deliveryNote;
	/**
	 * The order being shown. refreshOrderView, refreshBillSummary and pendingAction case 23
	 * replace it with a fresh copy from OrderService. Most methods dereference it without a null
	 * check, so it must be loaded before any of them runs.
	 */
	PaymentDetails order;
	ListView orderListView;
	/**
	 * Local id of the order, taken from the "appOrderId" extra or from the session's current order
	 * when that extra is zero or negative.
	 */
	int orderId;
	/**
	 * Code of the action waiting for a dialog answer, with 0 meaning none. 7 deletes the order
	 * after its last item goes, 16 removes the order, 17 and 18 continue an edit or add after the
	 * loyalty warning, and 29 replaces the coupon. 10 reorders, 9 contacts the restaurant, 8 and
	 * 11 close the screen, 23 reloads the fund raiser, and 4 clears it. 1 and 5 start login, 24
	 * opens the menu, and 25 clears the order.
	 */
	int pendingAction = 0;
	/**
	 * Comes from the restaurant detail in setupListHeaderFooter and is put in front of every
	 * formatted amount.
	 */
	String currencySymbol;

	/**
	 * Taken from the "isFavouriteOrders" extra. When it is false and the status is "OP", the
	 * cancel and favourite buttons are shown.
	 */
	boolean isFavouriteOrder = false;
	/**
	 * True only for status "OIP". It selects between the editable screen and the read-only screen
	 * in almost every method.
	 */
	boolean isOrderInProgress = false;
	/**
	 * True when AppUtil.getLoginType returns 1. Marking a favourite without it leads to a login
	 * prompt instead.
	 */
	boolean isLoggedIn = false;
	/**
	 * Set in refreshOrderView from a positive loyalty amount and handed to the item adapter.
	 */
	Boolean hasLoyaltyDiscount;
	/**
	 * Assigned only in updateOrderTime when the order has a due date. updateOrderTimeDisplay
	 * writes into it.
	 */
	TextView orderDateView;
	String orderTimeLabel = "";
	/**
	 * A global layout listener fires on every layout pass, so this flag makes the automatic Place
	 * Order click happen once.
	 */
	boolean autoPlaceOrder = true;

	//-------------Data Section----------------//
	float minDeliveryAmount;
	//---------------Temp-------------------//
	PaymentSummary pendingItem;
	/**
	 * itemId, menuItemId, itemQuantity and pendingItem hold the item chosen in onMenuSelected.
	 * After the loyalty warning is confirmed, case 17 can then open that item for editing.
	 */
	int itemId;
	int menuItemId;
	int itemQuantity;
	/**
	 * Kept as fields so the remove-coupon click listener can hide both views later.
	 */
	TextView couponMsgView;
	ImageView removeCouponButton;
	/**
	 * Tax rate from the restaurant detail, shown inside the "Tax Amount (...%)" label.
	 */
	float taxPercent;

	/**
	 * Colours the last 8 characters: black when the session lock flag is "Y", red otherwise. With
	 * the "(Change)" suffix, those 8 characters are exactly "(Change)". With the lock flag, the
	 * label has no suffix, so the last 8 characters of the label itself turn black. Each
	 * parenthesised part then gets a click span that opens OrderInfoPopup with the order note.
	 */
	private SpannableStringBuilder buildOrderTimeText(String v) {
		SpannableStringBuilder sb = new SpannableStringBuilder(v);
		if ("Y".equalsIgnoreCase(AppSession.getInstance(getApplicationContext()).getLockedFlag())) {
			ForegroundColorSpan foreColorCyan =  new ForegroundColorSpan(Color.BLACK);
			sb.setSpan(foreColorCyan, sb.length()-8, sb.length(), 0);
		} else {
			ForegroundColorSpan foreColorCyan =  new ForegroundColorSpan(Color.RED);
			sb.setSpan(foreColorCyan, sb.length()-8, sb.length(), 0);
		}

		// every "(...)" part becomes a clickable link
		int ind = v.indexOf("(");
		// Each pass takes the ")" after the current "(" and links the range up to and including
		// it. The next search starts from that ")", so the groups are handled left to right
		// without overlap.
		while (ind != -1) {
			final int end = v.indexOf(")", ind);
			String fullString = v.substring(ind, end+1);
			sb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View v) {
					new OrderInfoPopup(ReviewOrderActivity.this, order.getNote()).show(ReviewOrderActivity.this);
				}
				// Leaving out the super call drops the default link colour and underline, so the
				// linked text is only painted red.
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.RED);
				}
			}, ind, end+1, 0);
			ind = v.indexOf("(", end);
		}
		return sb;
	}

	/**
	 * Checks the coupon held as "in progress" by CouponService against the current order. A
	 * non-null validation message is shown in red with a remove icon, and tapping the icon clears
	 * the in-progress coupon and hides both views. A null message means the coupon is applied and
	 * a blue confirmation is shown. Both paths end in refreshBillSummary, which re-reads the order
	 * so the new discount appears.
	 */
	private void showCouponStatus() {

		CouponService couponService = new CouponService(this);
		int couponId = couponService.getInProgressCouponId();
		OfferInfo couponInfo = couponService.getCouponById(couponId);

		CouponService couponSService = new CouponService(getApplicationContext());
		String invalidMsg = couponSService.getCouponValidationMessage(couponInfo, order);

		if (invalidMsg!= null) {
			couponMsgView = (TextView) findViewById(R.id.txtViewCouponMsg);
			removeCouponButton = (ImageView) findViewById(R.id.txtViewRemoveCoupon);
			couponMsgView.setVisibility(View.VISIBLE);
			removeCouponButton.setVisibility(View.VISIBLE);
			couponMsgView.setText(invalidMsg);
			couponMsgView.setTextColor(Color.RED);
			removeCouponButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CouponService couponService = new CouponService(ReviewOrderActivity.this);
					couponService.setInProgressCoupon(null, true);
					couponMsgView.setVisibility(View.GONE);
					removeCouponButton.setVisibility(View.GONE);
				}
			});
		} else {
			TextView msgView = (TextView) findViewById(R.id.txtViewCouponMsg);
			msgView.setVisibility(View.VISIBLE);
			msgView.setText("Coupon applied successfully.");
			msgView.setTextColor(Color.BLUE);
			CouponService couponServiceNew = new CouponService(this);
			couponServiceNew.applyCoupon(couponInfo, order);

		}
		refreshBillSummary();
	}

	/**
	 * Chooses how to treat a coupon picked elsewhere. Suppose the in-progress id is 12. If the
	 * order has no coupon, showCouponStatus applies 12. If it already has 12, the coupon is
	 * revalidated and a toast says it is applied. If it has 7, a dialog asks whether to replace
	 * it, and case 29 removes 7 before applying 12. With no in-progress coupon, the existing
	 * coupon is only revalidated.
	 */
	private void checkCouponBeforeApply() {
		CouponService couponService = new CouponService(this);
		int couponIdPrev = couponService.getInProgressCouponId();
		if (couponIdPrev>0) {
			if (order.getAppliedCouponId() <= 0) {
				showCouponStatus();
			} else if (order.getAppliedCouponId() == couponIdPrev ) {
				revalidateCoupon();
				Toast.makeText(this, getResources().getString(R.string.msgCouponAlreadyApplied), Toast.LENGTH_LONG).show();
			} else {
				pendingAction = 29;
				AlertDialogBuilder alert = new AlertDialogBuilder(this);
				alert.show(this, "Coupon is already applied.Do you want to replace it with new coupon?", "Yes", "No");
			}
		}else{
			revalidateCoupon();
		}
	}

	/**
	 * Asks OrderService.prepareReorder to copy this order into a new current order. A result of -1
	 * shows a toast and stays on this screen. 0 marks a menu change, 2 marks a price change, and
	 * any other value marks neither. The activity then restarts itself with the session's new
	 * current order id and these flags, so onResume in the new instance can show the menu-change
	 * notice. Exceptions are printed, and the progress dialog is dismissed in finally.
	 */
	private void openOrderForEditing() {
		ProgressDialog progress = null;
		try {
			progress = new ProgressDialog(this);
			progress.setMessage(getResources().getString(R.string.requestInProgressString));
			progress.show();

			boolean hasPriceChanged = false;
			boolean hasMenuChanged = false;
			OrderService orderService = new OrderService(this);
			int menuChangeInfo = orderService.prepareReorder(order.getId());
			if (menuChangeInfo == -1) {
				Toast.makeText(this, "You may not be able to see order details of this order as menus are not available or changed." , Toast.LENGTH_LONG).show();
			} else {
				progress.dismiss();
				if (menuChangeInfo == 0) {
					hasMenuChanged = true;
				} else if (menuChangeInfo == 2) {
					hasPriceChanged = true;
				}
				// Reusing this activity's own intent starts the same screen again. Only the three
				// extras are overwritten.
				Intent intent = getIntent();
				intent.putExtra("appOrderId", AppSession.getInstance(getApplicationContext()).getCurrentOrderId());
				intent.putExtra("hasMenuChange", hasMenuChanged);
				intent.putExtra("hasPriceChanged", hasPriceChanged);
				startActivity(intent);
				finish();
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (progress !=null) {
				progress.dismiss();
			}
		}
	}

	/**
	 * Handles three states. A stored fund raiser label is shown as "Fund Raiser" plus the label,
	 * with a remove icon that is only visible and enabled while the order is in progress. With no
	 * label, an in-progress order shows an "Apply Fund Raiser" prompt. A read-only order with no
	 * label hides the fund raiser row and the "more options" heading.
	 */
	private void refreshFundRaiser() {
		TextView txtViewLblFrCode = (TextView) findViewById(R.id.txtViewLblFrCode);
		if (!AppUtil.isBlank(order.getLabel())) {
			txtViewLblFrCode.setEnabled(isOrderInProgress);
			String fundRaiserCode = "Fund Raiser\n"+order.getLabel();
			txtViewLblFrCode.setText(fundRaiserCode);

			ImageView imgViewFundRaiser = (ImageView) findViewById(R.id.imgViewFundRaiser);
			imgViewFundRaiser.setImageResource(R.drawable.ic_action_remove);
			imgViewFundRaiser.setVisibility(isOrderInProgress?View.VISIBLE:View.GONE);
		} else if (isOrderInProgress) {
			txtViewLblFrCode.setText("Apply Fund Raiser");
			ImageView imgViewFundRaiser = (ImageView) findViewById(R.id.imgViewFundRaiser);
			imgViewFundRaiser.setImageResource(R.drawable.ic_back_gray);
			txtViewLblFrCode.setEnabled(true);
		} else {
			findViewById(R.id.layoutFRCode).setVisibility(View.GONE);
			findViewById(R.id.txtViewLblMoreOptions).setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the order and its items, and closes the screen if the order no longer exists. A new
	 * adapter is built on each call. Read-only orders swap the checkout buttons for reorder and
	 * favourite, with the favourite caption depending on whether getMessage is "Y". In-progress
	 * orders recompute the order time.
	 */
	private void refreshOrderView() {
		order = new OrderService(this).findOrder(orderId, null, -1, false, 0);
		if (order == null) {
			finish();
		} else {
			hasLoyaltyDiscount = (order.getLoyaltyAmount()>0);
			ArrayList<PaymentSummary> mList = new OrderItemService(this).getOrderItemList(orderId);
			OrderItemsAdapter adapter = new OrderItemsAdapter(mList, this, this, isOrderInProgress, hasLoyaltyDiscount);
			orderListView.setAdapter(adapter);

			if (!isOrderInProgress) {
				findViewById(R.id.btnPlaceOrder).setVisibility(View.GONE);
				findViewById(R.id.btnBack).setVisibility(View.GONE);
				findViewById(R.id.btnCancelOrder).setVisibility(View.GONE);
				findViewById(R.id.layoutOrderDate).setVisibility(View.GONE);
				findViewById(R.id.btnReOrder).setVisibility(View.VISIBLE);
				findViewById(R.id.btnChangeFavouriteOrder).setVisibility(View.VISIBLE);
				String favCaption = ("Y".equalsIgnoreCase(order.getMessage())) ? getResources().getString(R.string.lblDeleteFavourite) : getResources().getString(R.string.lblMarkFavourite); 
				Button btn = (Button) findViewById(R.id.btnChangeFavouriteOrder);
				btn.setText(favCaption);
			} else {
				updateOrderTime();
			}

			// This runs after the read-only block, so an "OP" order that did not come from
			// favourites shows cancel again.
			if (!isFavouriteOrder) {
				if("OP".equalsIgnoreCase(order.getOrderStatus())){
					findViewById(R.id.btnCancelOrder).setVisibility(View.VISIBLE);
					findViewById(R.id.btnChangeFavouriteOrder).setVisibility(View.VISIBLE);
				}
			}
			((TextView) findViewById(R.id.txtViewLblTax)).setText("Tax Amount (" +taxPercent+  "%)");

			// Every path of checkCouponBeforeApply except the replace-coupon dialog reaches
			// refreshBillSummary. Read-only orders go there directly.
			if (isOrderInProgress) {
				checkCouponBeforeApply();
			} else {
				refreshBillSummary();
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing FinalizeOrderActivity in the task and closes any
	 * activities above it.
	 */
	private void openFinalizeOrder() {
		Intent intent = new Intent(ReviewOrderActivity.this, FinalizeOrderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Restores the two buttons that onClickOfPlaceOrderButton hides while its checks run.
	 */
	private void showPlaceOrderButtons() {
		findViewById(R.id.btnPlaceOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
	}

	/**
	 * Home delivery charges appear only for unit "H" with a positive amount. The under-value
	 * surcharge row is only ever made visible by this method, and only when the surcharge is above
	 * zero.
	 */
	private void updateDeliveryCharges() {
		if (order.getAmount() > 0 && "H".equalsIgnoreCase(order.getUnit())) {
			findViewById(R.id.layoutDelCharges).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtViewOrderHomeDelCharges)).setText(currencySymbol+TextUtils2.formatMoney(order.getAmount()));
			if (order.getSurcharge() > 0) {
				findViewById(R.id.layoutUnderValDelCharges).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtViewUnderValDelCharges)).setText(currencySymbol + TextUtils2.formatMoney(order.getSurcharge()));
			}
		} else {
			findViewById(R.id.layoutDelCharges).setVisibility(View.GONE);
		}	
	}

	/**
	 * Only runs when a due date exists. When getDescription is "Y", the due time is always
	 * recomputed from the adjusted current time. Otherwise it is recomputed only when the saved
	 * timestamp is already in the past. Finally, the due time is raised to the earliest time
	 * computeDeliveryTime allows. For example, a due time of 10:00 with an earliest allowed 10:30
	 * becomes 10:30. Each change is saved through setDeliveryTimes.
	 */
	private void updateOrderTime() {
		if (order.getDueDate() > 0) {
			long systemDate = TimeUtils.getAdjustedNow(this).getTime();
			OrderService orderService = null;
			if ("Y".equals(order.getDescription())) {
				long newOrderTime = new OrderService(this).computeDeliveryTime(order.getUnit(), TimeUtils.getAdjustedNow(this).getTime(), true);
				order.setDueDate(newOrderTime);
				order.setTimestamp(systemDate);
				orderService = new OrderService(this);
				orderService.setDeliveryTimes(newOrderTime, systemDate, order.getDescription(), false);
			} else if (order.getTimestamp() < systemDate ) {
				long newOrderTime = new OrderService(this).computeDeliveryTime(order.getUnit(), systemDate, "Y".equals(order.getDescription()));
				order.setDueDate(newOrderTime);
				order.setTimestamp(systemDate);
				orderService = new OrderService(this);
				orderService.setDeliveryTimes(order.getDueDate(), systemDate, order.getDescription(), false);
			}

			// Recomputed even after the branches above, because an order that skipped them may
			// still hold a due time earlier than the current allowed minimum.
			long lastOrderTime = new OrderService(this).computeDeliveryTime(order.getUnit(), systemDate, "Y".equals(order.getDescription()));
			if (lastOrderTime > order.getDueDate()) {
				order.setDueDate(lastOrderTime);
				orderService = new OrderService(this);
				orderService.setDeliveryTimes(order.getDueDate(), order.getTimestamp(), order.getDescription(), false);
			}

			orderDateView = (TextView) findViewById(R.id.txtViewLblOrderDate);
			updateOrderTimeDisplay();
		} else {
			TextView orderTimePickerView = (TextView) findViewById(R.id.txtViewLblOrderDate);
			orderTimePickerView.setText("Set Order Time");
		}
	}

	@Override
	public void onMenuEvent(String eventType, String msg) {
	}

	/**
	 * Refreshes the order-time label after a result. For type "H", when the session lock flag is
	 * not "Y", the delivery address dialog opens next.
	 */
	@Override
	public void onStringPair(String type, String note) {
		updateOrderTimeDisplay();
		if ("H".equalsIgnoreCase(type) && !"Y".equalsIgnoreCase(AppSession.getInstance(getApplicationContext()).getLockedFlag())) {
			DeliveryAddressService das = new DeliveryAddressService(this);
			das.showAddressDialog(this);
		}
	}

	/**
	 * Replaces order with the stored copy, so values set only in memory are dropped here. It then
	 * fills, in order, the subtotal, tax, service charge, tips, coupon, loyalty, convenience fee
	 * and credit rows. The fund raiser row and totals come last because they read the order that
	 * was just reloaded.
	 */
	public void refreshBillSummary() {
		order = new OrderService(this).findOrder(order.getId(), null, -1, false, 0);
		((TextView) findViewById(R.id.txtViewOrderTotalAmount)).setText(currencySymbol+TextUtils2.formatMoney(order.getSubtotal()));
		((TextView) findViewById(R.id.txtViewOrderTaxAmount)).setText(currencySymbol + TextUtils2.formatMoney(order.getTaxAmount()));

		if (AppUtil.hasExtraCharge(this)) {
			findViewById(R.id.layoutCustServiceCharges).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtViewCustServiceCharges)).setText(currencySymbol + TextUtils2.formatMoney(order.getService()));

			if (TextUtils2.notEmpty(AppSession.getInstance(getApplication()).getServiceNote())) {
				findViewById(R.id.imgTooltip).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.imgTooltip).setVisibility(View.GONE);
			}

		}
		// A read-only order with no service charge hides the row, even when AppUtil.hasExtraCharge
		// showed it just above.
		if (!isOrderInProgress && order.getService() == 0) {
			findViewById(R.id.layoutCustServiceCharges).setVisibility(View.GONE);
		}

		((ImageView) findViewById(R.id.imgTooltip)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.showTooltip(getApplicationContext(), v);
			}
		});

		updateDeliveryCharges();

		if (!AppUtil.isBlank(AppSession.getInstance(getApplication()).getTipLabel())) {
			((TextView) findViewById(R.id.txtViewLblTips)).setText(AppSession.getInstance(getApplication()).getTipLabel());
		} 

		// When getCurrency is "Y", the tip row reads "By Cash" whatever the amount. With no tip
		// and no such flag, the row is hidden.
		if ((order.getTipAmount()>0) || "Y".equals(order.getCurrency())) {
			((TextView) findViewById(R.id.txtViewTipAmt)).setText( ("Y".equals(order.getCurrency()))?"By Cash":currencySymbol+TextUtils2.formatMoney(order.getTipAmount()));
		} else {
			findViewById(R.id.tipAmtLayout).setVisibility(View.GONE);
		}

		// The coupon label uses the headline only when the coupon is found locally. The discount
		// row needs both an applied coupon and a positive discount.
		int couponId = order.getAppliedCouponId();
		if (couponId > 0) {
			OfferInfo couponInfo = new CouponService(this).getCouponById(couponId);
			if (couponInfo!= null) {
				((TextView) findViewById(R.id.txtViewLblCouponDiscount)).setText(getResources().getString(R.string.lblCouponDisc) + " (" + couponInfo.getHeadline() + ")");
			}
			if (order.getDiscount() > 0) {
				((TextView) findViewById(R.id.txtViewOrderDiscountAmount)).setText("-" + currencySymbol + TextUtils2.formatMoney(order.getDiscount()));
				findViewById(R.id.layoutCouponDisAmt).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layoutCouponDisAmt).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.layoutCouponDisAmt).setVisibility(View.GONE);
		}	

		if (order.getLoyaltyAmount() > 0) {
			findViewById(R.id.layoutLPDisAmt).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtViewLoyalPointDiscount)).setText("-" + currencySymbol + TextUtils2.formatMoney(order.getLoyaltyAmount()));
		} else {
			findViewById(R.id.layoutLPDisAmt).setVisibility(View.GONE);
		}

		if (order.getConvenienceFee() > 0) {
			findViewById(R.id.layoutConvFee).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtViewConvFeeAmt)).setText(currencySymbol+TextUtils2.formatMoney(order.getConvenienceFee()));
			((TextView) findViewById(R.id.txtViewLblConvFee)).setText(order.getConvenienceFeeLabel(AppSession.getInstance(this).getConvFeeLabel(), currencySymbol));
		} else {
			findViewById(R.id.layoutConvFee).setVisibility(View.GONE);
		}

		updateCreditAmount();

		refreshFundRaiser();
		updateTotals();
	}

	/**
	 * Looks up the category whose price threshold (getRating) matches the subtotal and joins its
	 * item names with " or ". The hint shows when the subtotal is not equal to the threshold and
	 * 1.5 times the subtotal reaches it. Subtotal 20 against threshold 25 gives 30 >= 25, so the
	 * hint reads "Add more items worth 5.00". Subtotal 10 gives 15 < 25, so it is hidden. Every
	 * path that does not return early hides the message.
	 */
	public void updatePromoMessage() {
		Product product = new MenuItemService(getApplicationContext()).getCategoryByPrice(order.getSubtotal());
		if (product!=null) {
			ArrayList<Invoice> invoiceList = new MenuItemService(getApplicationContext()).getItemsForCategory(product);
			String tempItemName = "";
			if (invoiceList != null && invoiceList.size() > 0) {
				for (Invoice item : invoiceList) {
					tempItemName = TextUtils2.isEmpty(tempItemName) ? item.getCustomerName() : (tempItemName + " or " + item.getCustomerName());
				}
			}
			if (!AppUtil.isBlank(tempItemName)) {
				float itemAmt = order.getSubtotal();
				float dish2BuyAmt = product.getRating();
				String promoMsg = "";
				if (itemAmt != dish2BuyAmt && (float) (itemAmt * 0.50) + itemAmt >= dish2BuyAmt) {
					findViewById(R.id.linearMsg).setVisibility(View.VISIBLE);
					float amtRemaining = product.getRating() - itemAmt;
					promoMsg = "Add more items worth " + AppUtil.getCurrencySymbol(this) + TextUtils2.formatMoney(amtRemaining) + " to get free " + tempItemName;
					((TextView) findViewById(R.id.txtViewPromoMsg)).setText(promoMsg);

					return;

				}

			}
		}
		findViewById(R.id.linearMsg).setVisibility(View.GONE);
	}

	/**
	 * A custom action view does not send its clicks through the menu. The menu item is kept in the
	 * view's tag and forwarded to onOptionsItemSelected, which handles it as action_clear_order.
	 */
	protected void addClearOrderAction(Menu menu) {
		MenuItem menuItemRemove = menu.findItem(R.id.action_clear_order).setVisible(true);
		View view = getLayoutInflater().inflate(R.layout.actionview_clear_order, null);
		MenuItemCompat.setActionView(menuItemRemove, view);
		view.setTag(menuItemRemove);
		view.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onOptionsItemSelected((MenuItem) v.getTag());  			    
			}
		});
	}

	/**
	 * A confirmed answer runs the case for pendingAction. The reset after the switch covers cases
	 * that do not clear the code themselves. A declined answer only matters for code 11, where the
	 * order is reloaded. Any other code stays set until a later handler replaces it.
	 */
	@Override
	public void onOrderClearConfirmed(boolean confirmed) {
		if (confirmed) {
			// runs the action that opened the confirmation dialog
			switch(pendingAction) {
				// Deletes the session's current order using server id 0 and closes the screen.
				case 7: {
					OrderService delService = new OrderService(getApplicationContext());
					delService.removeOrder(0, AppSession.getInstance(getApplicationContext()).getCurrentOrderId());
					finish();
					break;
				}
				case 16: {
					pendingAction = 0;
					new RemoveOrderTask(this, true).execute();
					break;
				}
				case 17: {
					pendingAction = 0;
					MenuItemService mus = new MenuItemService(this);
					mus.startAddOrderActivity(itemId, itemQuantity, deliveryNote, menuItemId, false, pendingItem);
					finish();
					break;
				}
				// Removes the old coupon's order row and zeroes the coupon in memory.
				// showCouponStatus can then apply the in-progress coupon to a clean order.
				case 29: {
					pendingAction = 0;
					OrderService orderService = new OrderService(getApplicationContext());
					orderService.removeOrderItem(order.getId(), order.getAppliedCouponId());
					order.setAppliedCouponId(0);
					order.setDiscount(0);
					showCouponStatus();
					break;
				}
				case 18:{
					pendingAction =0;
					new OrderService(this).openMenuList();
					finish();
					break;
				}
				case 10:{
					pendingAction = 0;
					openOrderForEditing();
					break;
				}
				// Reached from the cancel-order dialog, whose positive button contacts the
				// restaurant.
				case 9: {
					RestaurantSync restaurantSync = new RestaurantSync(this);
					restaurantSync.callRestaurant(this);
					break;
				}
				case 8:
				case 11: {
					pendingAction = 0;
					finish();
					break;
				}
				// Runs after the fund raiser dialog started from the label click. The reload picks
				// up the stored label before the row is redrawn.
				case 23: {
					pendingAction = 0;
					order = new OrderService(getApplicationContext()).findOrder(order.getId(), null, 0, false,0);
					refreshFundRaiser();
					break;
				}
				// Clears the three fund raiser fields both in storage and in memory, so the redraw
				// shows the "Apply" prompt.
				case 4: {
					OrderService orderService = new OrderService(getApplicationContext());
					orderService.updateOrderField(orderId, "", "","");
					order.setLabel("");
					order.setSubtitle("");
					order.setHint("");
					refreshFundRaiser();
					break;
				}
				case 1:
				case 5: {
					pendingAction = 0;
					UserAccountService userAccountService= new UserAccountService(this);
					userAccountService.startLogin(false);
					break;
				}
				case 24: {
					pendingAction = 0;
					OrderService orderService = new OrderService(this);
					orderService.openMenuList();
					break;
				}
				// Deletes the order before opening the menu list. Unlike case 7, this case does
				// not close the screen.
				case 25: {
					pendingAction = 0;
					new OrderService(getApplicationContext()).removeOrder(0, order.getId());
					OrderService orderService = new OrderService(this);
					orderService.openMenuList();
					break;
				}
				default:
					break;
			}
			pendingAction = 0;
		} else {
			// Code 11 comes from the favourite dialog. Reloading on a decline re-reads the stored
			// favourite flag for the button caption.
			if (pendingAction == 11) {
				pendingAction = 0;
				refreshOrderView();
			}
		}
	}
	/**
	 * Picks the label by the session delivery type: "D" gives dine-in time with the guest count,
	 * "T" gives pickup time, and anything else gives delivery time. When the session lock flag is
	 * "Y", no "(Change)" link is appended, so the time cannot be changed. orderDateView must
	 * already be assigned.
	 */
	public void updateOrderTimeDisplay() {
		if ("Y".equalsIgnoreCase(AppSession.getInstance(getApplicationContext()).getLockedFlag())) {
			orderTimeLabel = "D".equalsIgnoreCase(AppSession.getInstance(this).getDeliveryType())?(getResources().getString(R.string.lblDineInTime)+ " - "+AppSession.getInstance(this).getGuestCount()+" Guest"):("T".equalsIgnoreCase(AppSession.getInstance(this).getDeliveryType())?getResources().getString(R.string.lblPickUpTime):getResources().getString(R.string.lblDelveryTime));
			orderDateView.setText(buildOrderTimeText(orderTimeLabel));
		} else {
			orderTimeLabel = "D".equalsIgnoreCase(AppSession.getInstance(this).getDeliveryType())?(getResources().getString(R.string.lblDineInTime)+" - "+AppSession.getInstance(this).getGuestCount()+" Guest"):("T".equalsIgnoreCase(AppSession.getInstance(this).getDeliveryType())?getResources().getString(R.string.lblPickUpTime):getResources().getString(R.string.lblDelveryTime));
			orderDateView.setText(buildOrderTimeText(orderTimeLabel+"(Change)"));
		}
	}

	/**
	 * Called from onCreate before onResume sets the adapter. It loads currencySymbol,
	 * minDeliveryAmount and taxPercent, which the later bill methods use. Header and footer are
	 * added as non-selectable views. Because of them, the list adapter later comes wrapped in a
	 * HeaderViewListAdapter, which onMenuSelected unwraps.
	 */
	public void setupListHeaderFooter() {
		findViewById(R.id.btnPlaceOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);

		RestaurantSync disSs = new RestaurantSync(getApplicationContext());
		OfferDetail discDetail = disSs.getRestaurant(AppSession.getInstance(getApplicationContext()).getRestaurantId());
		currencySymbol = discDetail.getThumbnail();
		minDeliveryAmount = discDetail.getDistance();
		taxPercent = discDetail.getRating();
		boolean allowMinOrderAmountCheck = "Y".equals(discDetail.getSubject());
		String restoClosedNote = discDetail.getReplyTo();

		View footerView = getLayoutInflater().inflate(R.layout.listview_review_footer , null);
		View headerView = getLayoutInflater().inflate(R.layout.listview_review_header  , null);
		orderListView.addFooterView(footerView,null,false);
		orderListView.addHeaderView(headerView, null, false);

		// Fund raiser controls exist only when SettingFlags.isSettingB is on. Code 23 is set
		// before the dialog opens so that a confirmation reloads the label.
		if (SettingFlags.isSettingB(getApplicationContext())) {
			findViewById(R.id.txtViewLblFrCode).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pendingAction = 23;
					new FundRaiserDialog(ReviewOrderActivity.this, ReviewOrderActivity.this).showFundRaiserDialog();
				}
			});
			// With a label present, the icon asks to remove it (case 4). Otherwise it behaves like
			// a tap on the label.
			findViewById(R.id.imgViewFundRaiser).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AppUtil.isBlank(order.getLabel())) {
						pendingAction = 4;
						AlertDialogBuilder alert = new AlertDialogBuilder(ReviewOrderActivity.this);
						alert.show(ReviewOrderActivity.this, "Do you want to remove Fund Raiser Code?",
								getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
					} else {
						findViewById(R.id.txtViewLblFrCode).performClick();
					}

				}
			});
		} else {
			findViewById(R.id.layoutFRCode).setVisibility(View.GONE);
		}

		// A cancelled "OCL" order with a merchant value shows it as a refund id. Otherwise a bank
		// name value is shown as the payment id. With neither, the row keeps its layout default.
		if ("OCL".equalsIgnoreCase(order.getOrderStatus()) && !AppUtil.isBlank(order.getMerchant())) {
			findViewById(R.id.layoutTransId).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtViewLblTransId)).setText("Refund Id:");
			((TextView) findViewById(R.id.txtViewTransId)).setText(order.getMerchant());
		} else if(!AppUtil.isBlank(order.getBankName())) {
			findViewById(R.id.layoutTransId).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtViewLblTransId)).setText("Payment Id:");
			((TextView) findViewById(R.id.txtViewTransId)).setText(order.getBankName());
		}
	}

	/**
	 * The buttons are restored first because place-order hid them before opening the address
	 * screen. Only request 456 with RESULT_OK is handled. The chosen address's charges and
	 * distance are saved through updateOrderTotals and mirrored into order. Zero delivery charges
	 * remove an applied coupon of type "FD". If the address id is not found, the screen stays as
	 * it is.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		findViewById(R.id.btnPlaceOrder).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);

		if (requestCode == 456 && -1 == resultCode) {
			int addressId = data.getIntExtra("selectedAddressId", -1);
			DeliveryAddressService addressService = new DeliveryAddressService(getApplicationContext());
			Dish address = addressService.getAddress(addressId);
			if (address!=null) {
				float delCharges = data.getFloatExtra("deliveryCharges", 0F);
				float deliveryUnderValCharge = data.getFloatExtra("underValueDelCharge", 0F);
				double delDistance = data.getDoubleExtra("delDistance", 0D);
				OrderService orderService = new OrderService(this);
				orderService.updateOrderTotals(order.getId(), address.getServings(), delCharges, deliveryUnderValCharge, delDistance);
				order.setAmount(delCharges);
				order.setFlags(address.getServings());
				order.setSurcharge(deliveryUnderValCharge);
				order.setRate(delDistance);

				if (order.getSurcharge() > 0) {
					findViewById(R.id.layoutUnderValDelCharges).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.txtViewUnderValDelCharges)).setText(currencySymbol+ TextUtils2.formatMoney(order.getSurcharge()));
				}
				if (delCharges <= 0 && order.getAppliedCouponId()>0) {
					OfferInfo couponInfo = new CouponService(getApplicationContext()).getCouponById(order.getAppliedCouponId());
					if (couponInfo!= null && "FD".equalsIgnoreCase(couponInfo.getCouponType())) {
						OrderService orderService1 = new OrderService(getApplicationContext());
						orderService1.removeOrderItem(order.getId(), order.getAppliedCouponId());
						order.setAppliedCouponId(0);
						order.setDiscount(0);
						findViewById(R.id.txtViewCouponMsg).setVisibility(View.GONE);
					}
				}
				// The bill is redrawn from storage before moving on to finalize, so both screens
				// see the saved charges.
				refreshBillSummary();
				openFinalizeOrder();
			}
		}
	}

	/**
	 * The super call closes this screen, and the menu list then opens in its place.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		OrderService orderService = new OrderService(this);
		orderService.openMenuList();
	}

	/**
	 * Orders with loyalty points go through a confirmation first (code 18). Otherwise the menu
	 * list opens and this screen closes.
	 */
	public void onClickOfAddMoreItemsButton(View v) {
		findViewById(R.id.layoutCustServiceCharges).setVisibility(View.GONE);
		int lpPoints = order.getPoints();
		if (lpPoints>0) {
			pendingAction = 18;
			new AlertDialogBuilder(this).show(this, getResources().getString(R.string.msgLPConfirmation),"Yes","No");
		} else {
			OrderService orderService = new OrderService(this);
			orderService.openMenuList();
			finish();
		}
	}

	public void onClickOfCancelOrderButton(View v) {
		pendingAction = 9;
		AlertDialogBuilder alert = new AlertDialogBuilder(this);
		alert.show(this, getResources().getString(R.string.msgOrderMsg), getResources().getString(R.string.lblContactRest), getResources().getString(R.string.lblOk));
	}

	/**
	 * Only read-only orders can change favourite status. Guests get a login prompt (code 5).
	 * Logged-in users get MarkFavouriteDialog with code 11, so a declined answer triggers a
	 * reload.
	 */
	public void onClickOfFavouriteButton(View v) {
		if (!isOrderInProgress) {
			if (!isLoggedIn) {
				pendingAction = 5;
				AlertDialogBuilder alert = new AlertDialogBuilder(this);
				alert.show(this, getResources().getString(R.string.msgLoginUser), "Login", getResources().getString(R.string.lblOk));
			} else {
				pendingAction = 11;
				new MarkFavouriteDialog(this, this, order).toggleFavourite();	
			}
		}
	}

	/**
	 * Checks run in order: item validity, then a set order time, then restaurant closure, then
	 * coupon validity, then the minimum delivery amount. Home delivery ("H") then opens the
	 * address screen with request 456, which onActivityResult handles. Other types go straight to
	 * finalize. An order without a due time is sent back to the menu list instead.
	 */
	public void onClickOfPlaceOrderButton(View v) {
		// Buttons are hidden during checks to prevent double taps; each failure path shows them
		// again.
		findViewById(R.id.btnPlaceOrder).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setVisibility(View.GONE);

		OrderItemService orderItemService = new OrderItemService(getApplicationContext());			
		// The result of isItemVoided is used as "items are valid": false blocks placing the order.
		boolean isValid = orderItemService.isItemVoided(order.getId());
		if (!isValid) {
			Toast.makeText(this, getResources().getString(R.string.msgItemsNAForPlaceOrder), Toast.LENGTH_LONG).show();	
			showPlaceOrderButtons();
			return;
		} else {
			if (order.getDueDate()>0) {
				RestaurantSchedule schdSvc = new RestaurantSchedule(getApplicationContext());
				String schdMsg = schdSvc.getClosureMessage(TimeUtils.getAdjustedNow(this));
				// The curbside schedule flag is used when the order note is "C", and the regular
				// schedule flag otherwise. Checkout is blocked only when that flag is "Y" and a
				// closure message exists.
				boolean isRestoClosed = ("Y".equals(("C".equalsIgnoreCase(order.getNote()))?AppSession.getInstance(this).getCurbsideScheduleFlag():AppSession.getInstance(this).getScheduleFlag()));
				if (!AppUtil.isBlank(schdMsg) && isRestoClosed) {
					showPlaceOrderButtons();
					pendingAction = 0;
					AlertDialogBuilder alert = new AlertDialogBuilder(this);
					alert.show(this, getResources().getString(R.string.msgRestoClosed), getResources().getString(R.string.lblOk), null);
					return;
				}

				boolean isValidCoupon = revalidateCoupon();
				if (!isValidCoupon) {
					showPlaceOrderButtons();
					return;
				} else {
					if ("H".equals(AppSession.getInstance(getApplicationContext()).getDeliveryType()) && minDeliveryAmount > 0) {
						// With a minimum of 15.00 and a subtotal of 12.50, the message asks the
						// user to add 2.50 to reach 15.00. On success, the buttons stay hidden
						// until onActivityResult or onResume restores them.
						if (order.getSubtotal() < minDeliveryAmount) {
							showPlaceOrderButtons();
							String minOrderAmt = currencySymbol+TextUtils2.formatMoney(minDeliveryAmount);
							String message = "Minimum " + minOrderAmt + " order is required to request delivery. Please add " + currencySymbol+TextUtils2.formatMoney(minDeliveryAmount - order.getSubtotal()) + " to make " +minOrderAmt;
							pendingAction = 0;
							new AlertDialogBuilder(this).show(this, message, "OK", null);
							return;
						}
					}
				}
				if ("H".equals(AppSession.getInstance(getApplicationContext()).getDeliveryType())) {
					DeliveryAddressService addressService = new DeliveryAddressService(this);
					addressService.openAddressScreen(this, true, 456, order.getFlags(),order.getAmount(), order.getSurcharge(),order.getRate());
				} else {
					openFinalizeOrder();
				}
			} else {
				OrderService orderService = new OrderService(ReviewOrderActivity.this);
				orderService.setOnlyFirstTime(true);
				OrderService os = new OrderService(this);
				os.openMenuList();
			}
		}
		// Runs only on the paths that did not return early.
		new LocationPrefs(this).setPromptShown(false);
	}

	/**
	 * A reorder goes ahead only when the item check passes. The confirmation text differs when the
	 * session already holds a current order, and code 10 sends a confirmation to
	 * openOrderForEditing.
	 */
	public void onClickOfReorderButton(View v) {
		OrderItemService orderItemService = new OrderItemService(getApplicationContext());
		boolean isValid = orderItemService.isItemVoided(orderId);

		if (!isValid) {
			pendingAction = 0;
			AlertDialogBuilder alert = new AlertDialogBuilder(this);
			alert.show(this, "Can not re-order as menus are not available or changed.", getResources().getString(R.string.lblOk), null);
		} else {
			String msg = (AppSession.getInstance(getApplicationContext()).getCurrentOrderId() >0)?getResources().getString(R.string.msgConfirmReorderWithClearORder):getResources().getString(R.string.msgConfirmReorder);
			pendingAction = 10;
			new AlertDialogBuilder(this).show(this, msg,
					getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The order must exist here, because its status is read without a null check. When this is not
	 * the session's current order and the item check returns false, LoadOrderTask fetches the
	 * items. In-progress orders are synced so that expired menu items drop out before the list is
	 * built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_order_layout_new);
		initToolbar();
		toolbar.setBackground(getDrawable(R.drawable.toolbar_background_img));
		// An "appOrderId" extra of 0 falls back to the session's current order. An extra of 42
		// loads order 42. A missing "serverOrderId" becomes -1.
		orderId = (getIntent().getIntExtra("appOrderId", 0) <=0)?AppSession.getInstance(this).getCurrentOrderId():getIntent().getIntExtra("appOrderId", 0);
		isFavouriteOrder = getIntent().getBooleanExtra("isFavouriteOrders", false);
		int serverOrderId = (getIntent().getIntExtra("serverOrderId", 0) <=0)?-1:getIntent().getIntExtra("serverOrderId", 0);

		order = new OrderService(this).findOrder(orderId, null, serverOrderId, false, 0);
		isOrderInProgress = "OIP".equalsIgnoreCase(order.getOrderStatus());
		TextView titleView = (TextView) findViewById(R.id.customToolbarTitle);
		titleView.setText(order.getServerOrderId()>0?"Order Id-"+order.getCount():getResources().getString(R.string.lblReviewOrder));

		if (AppUtil.showRestaurantNameInToolbar()) {
			toolbar.setSubtitle(AppSession.getInstance(getApplicationContext()).getRestaurantName());
		}
		isLoggedIn = (AppUtil.getLoginType(getApplicationContext())==1);

		if (AppSession.getInstance(getApplicationContext()).getCurrentOrderId() != orderId && !new OrderItemService(getApplicationContext()).isItemVoided(orderId)) {
			LoadOrderTask task = new LoadOrderTask(this, true);
			task.execute();
		}

		orderListView = (ListView) findViewById(R.id.listViewOrderDetailList);
        setupListHeaderFooter();
        TextView frTextView = (TextView)findViewById(R.id.txtViewLblOrderDate);
        // Without LinkMovementMethod, the click spans from buildOrderTimeText would not respond to
        // taps.
        frTextView.setMovementMethod(LinkMovementMethod.getInstance());
	
        if (isOrderInProgress) {
        	OrderItemService oiService = new OrderItemService(this);
			boolean hasInvalidItems = oiService.syncOrderDetails(order.getId());
			if (hasInvalidItems) {
				Toast.makeText(this, "Order updated due to expired menus.", Toast.LENGTH_LONG).show();
			}
		}

		// When "DeliveryTypeChanged" is 457, the first layout pass presses Place Order
		// automatically. The listener stays registered, and autoPlaceOrder stops later passes from
		// pressing it again.
		if (getIntent().getIntExtra("DeliveryTypeChanged", 0) == 457) {
			final View activityRootView = getWindow().getDecorView().getRootView();
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (autoPlaceOrder) {
								findViewById(R.id.btnPlaceOrder).performClick();
								autoPlaceOrder = false;
							}
						}
					}
			);
		}
		if (isOrderInProgress) {
			updatePromoMessage();
		}
	}

	/**
	 * The custom clear-order action view is only attached for in-progress orders.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (isOrderInProgress) {
			addClearOrderAction(menu);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		order = null;
		super.onDestroy();
	}

	/**
	 * Home acts like back. Clear order (code 25) and remove order (code 16) wait for a dialog
	 * before anything is deleted.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (item.getItemId() == R.id.action_clear_order) {
			
			pendingAction = 25;
			AppUtil.showMessageDialog(this, "Clear Orders",
						getResources().getString(R.string.lblClear),getResources().getString(R.string.lblYesNo_Yes),
						getResources().getString(R.string.lblYesNo_NO),R.drawable.ic_clear_order);
			return true;
		} else if (item.getItemId() == R.id.action_remove) {
			pendingAction = 16;
			AlertDialogBuilder alert = new AlertDialogBuilder(this);
			alert.show(this, getResources().getString(R.string.msgRemoveOrder), getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
			return true;
		} 
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Clear is offered only while the order is in progress, and remove only afterwards. The other
	 * two items are always hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_clear_order).setVisible(isOrderInProgress);
		menu.findItem(R.id.action_review_order).setVisible(false);
		menu.findItem(R.id.action_remove).setVisible(!isOrderInProgress);
		menu.findItem(R.id.action_home).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Redraws the whole order each time the screen returns. The menu-change notice resets its
	 * extras on the same intent, so it appears only once per intent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshOrderView();
		if (isOrderInProgress) {
			findViewById(R.id.btnPlaceOrder).setVisibility(View.VISIBLE);
			findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		}
		if ((getIntent().getBooleanExtra("hasMenuChange", false) || getIntent().getBooleanExtra("hasPriceChanged", false) == true)){
			getIntent().putExtra("hasMenuChange", false);
			getIntent().putExtra("hasPriceChanged", false);
			pendingAction = 0;
			new AlertDialogBuilder(this).show(this, "Please note that Menu has been changed after you marked it favorite. Please review the Menu and Modifiable Options before placing order.", "OK", null);
		}
	}

	/**
	 * The credit row needs SettingFlags.isSettingA and a positive deduction. Otherwise it is
	 * hidden.
	 */
	public void updateCreditAmount() {
		if (!SettingFlags.isSettingA(this)) {
			findViewById(R.id.layoutCreditAmt).setVisibility(View.GONE);
		} else {
			if (order.getDeduction() > 0) {
				findViewById(R.id.layoutCreditAmt).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtViewCreditAmtApplied)).setText("-" + currencySymbol + TextUtils2.formatMoney(order.getDeduction()));		
			} else {
				findViewById(R.id.layoutCreditAmt).setVisibility(View.GONE);
			}	
		}
	}

	/**
	 * The balance due is written both to the summary bar and to the bill total. The cashback note
	 * appears only when the applied coupon's getTermsUrl is "C", with the amount from
	 * AppUtil.calculateDiscount.
	 */
	public void updateTotals() {
		String totalItems = "";
		String totalAmt = "";

		OrderItemService orderItemService = new OrderItemService(this);
		int itemCount = orderItemService.getItemQuantity(order.getId());
		totalItems = "Items: "+itemCount;
		totalAmt = "Total: "+currencySymbol+TextUtils2.formatMoney(order.getBalanceDue());
		((TextView) findViewById(R.id.txtViewTotalItems)).setText(totalItems);
		((TextView) findViewById(R.id.txtViewTotalBill)).setText(totalAmt);

		totalAmt = currencySymbol+TextUtils2.formatMoney(order.getBalanceDue());
		((TextView) findViewById(R.id.txtViewTotalBillAmount)).setText(totalAmt);

		TextView cashbackMsg = (TextView) findViewById(R.id.txtViewCashbackMsg);
		cashbackMsg.setVisibility(View.GONE);
		if (order.getAppliedCouponId() > 0) {
			CouponService couponService = new CouponService(this);
			OfferInfo couponInfo = couponService.getCouponById(order.getAppliedCouponId());
			if (couponInfo!= null) {
				if ("C".equalsIgnoreCase(couponInfo.getTermsUrl())) {
					float cashback = AppUtil.calculateDiscount(couponInfo, order);
					cashbackMsg.setVisibility(View.VISIBLE);
					cashbackMsg.setText("Your Cashback of " + currencySymbol + TextUtils2.formatDecimal(cashback) + " added in your credit balance");
				}else {
					cashbackMsg.setVisibility(View.GONE);
				}
			}
		}	
	}

	/**
	 * Returns true when there is no coupon or the coupon still validates. In that case the
	 * discount is recalculated before refreshBillSummary replaces order with the stored copy. A
	 * coupon missing locally starts ApplyCouponTask and returns false straight away, skipping the
	 * redraw. An invalid coupon is cleared, its message is shown, and false is returned.
	 */
	public boolean revalidateCoupon() {
		boolean isValid = true;
		int couponId = order.getAppliedCouponId();
		if (couponId>0) {
			CouponService couponService = new CouponService(this);
			OfferInfo couponInfo = couponService.getCouponById(order.getAppliedCouponId());
			if (couponInfo==null) {
				ApplyCouponTask task = new ApplyCouponTask(this, false, order.getAppliedCouponId());
				task.execute();
				return false;
			} else {
				String invalidMsg = couponService.getCouponValidationMessage(couponInfo, order);
				if (!AppUtil.isBlank(invalidMsg)) {
					CouponService couponService1 = new CouponService(this);
					couponService1.applyCoupon(null, order);
					order.setAppliedCouponId(0);
					order.setDiscount(0);
					isValid = false;	
					pendingAction = 0;
					AlertDialogBuilder alert = new AlertDialogBuilder(this);		
					alert.show(this, invalidMsg, getResources().getString(R.string.lblOk), null);
				}else {
					float discAmt = couponService.applyCoupon(couponInfo, order);
					order.setAppliedCouponId(couponInfo.getCouponId());
					order.setDiscount(discAmt);
				}
			}
		}
		refreshBillSummary();
		return isValid;
	}

	/**
	 * menuType carries the row position. menuId 1 removes an item, or asks to clear the whole
	 * order when it is the only item (code 7). menuId 2 opens the item for editing, menuId 3
	 * redraws the bill, and menuId 4 redraws the delivery charges.
	 */
	@Override
	public void onMenuSelected(int menuType, int menuId, int params) {
		if (menuId == 1) {
			// The adapter must be unwrapped because setupListHeaderFooter added a header and
			// footer.
			OrderItemsAdapter itemsAdapter = (OrderItemsAdapter) ((HeaderViewListAdapter) orderListView.getAdapter()).getWrappedAdapter();
			if (itemsAdapter.getCount()>1) {
				PaymentSummary orderItem = itemsAdapter.removeItem(menuType);
				if (orderItem!=null ) {
					OrderItemService oiService = new OrderItemService(this);
					// The service returns the new subtotal, which is copied into order before the
					// coupon is checked again.
					float dt = oiService.removeOrderItem(orderItem.getId(), orderId, false);
					order.setSubtotal(dt);
					itemsAdapter.notifyDataSetChanged();
					supportInvalidateOptionsMenu();
					revalidateCoupon();
					updateCreditAmount();
				}
			} else {
				pendingAction = 7;
				AlertDialogBuilder alert = new AlertDialogBuilder(this);
				alert.show(this, "Do you want to delete this item?This will clear order!!", getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));	
			}
			if (isOrderInProgress) {
				updatePromoMessage();
			}
		} else if (menuId == 3) {
			refreshBillSummary();
			findViewById(R.id.txtViewCouponMsg).setVisibility(View.GONE);
		} else if (menuId == 2) {
			if (isOrderInProgress) {
				OrderItemsAdapter itemsAdapter = (OrderItemsAdapter) ((HeaderViewListAdapter)orderListView.getAdapter()).getWrappedAdapter();
				PaymentSummary item = (PaymentSummary) itemsAdapter.getItem(menuType);
				this.itemId = item.getMenuId();
				this.menuItemId = item.getId();

				MenuItemService mis = new MenuItemService(getApplicationContext());
				Invoice mi = mis.getItem(itemId, null);
				this.itemQuantity = mi.getSeats();

				// The item's option lines are attached before it is passed along or saved in
				// pendingItem for case 17.
				item.setItems(new OrderSummaryBuilder(this).getOrderItems(item.getId(), true));
				float lpPoints = order.getLoyaltyAmount();
				if (lpPoints>0) {
					this.pendingItem = item;
					pendingAction = 17;
					new AlertDialogBuilder(this).show(this, getResources().getString(R.string.msgLPConfirmation),"Yes","No");
				} else {
					MenuItemService mus = new MenuItemService(this);
					mus.startAddOrderActivity(itemId, mi.getSeats(), deliveryNote, menuItemId, false, item);
					finish();
				}
			}
		} else if (menuId == 4) {
			updateDeliveryCharges();
		}
	}

	/**
	 * Applies a coupon by id in the background. Only a success reloads the order, which in turn
	 * reruns the coupon checks. A ServiceException message is recorded but never shown.
	 */
	public class ApplyCouponTask extends BaseTask {

        protected String applyError = null;
        protected boolean applySucceeded;
        int couponId = 0;
        public ApplyCouponTask(Activity activity, boolean showProgress, int couponId) {
            super(activity, showProgress);
            this.couponId = couponId;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            boolean success = (applySucceeded && applyError == null);
            if (success) {
            	refreshOrderView();
            }
        }

        @Override
        protected Void doInBackground(Void... ignored) {
            try {
            	CouponService couponService = new CouponService(appContext);
            	applySucceeded = couponService.applyCouponById(couponId);
            } catch (ServiceException e) {
            	applyError = e.getMessage();
                applySucceeded = false;
            }
            return null;
        }
    }

	/**
	 * Removes the order using both its server id and local id. Success closes the screen and shows
	 * a confirmation toast. Failure shows the service message, or a default text when it is blank.
	 */
	public class RemoveOrderTask extends BaseTask {

		protected String removeError = null;
		protected boolean removeSucceeded;
		public RemoveOrderTask(Activity activity, boolean showProgress) {
			super(activity, showProgress);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			String msg;
			if (removeSucceeded) {

				finish();
				msg = "Order removed successfully";	
			}else {
				msg = AppUtil.isBlank(removeError)?"Order could not be removed.Try later!!":removeError;
			}
			Toast.makeText(ReviewOrderActivity.this, msg, Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(Void... ignored) {

			try {
				OrderService orderService = new OrderService(appContext);
				orderService.removeOrder(order.getServerOrderId(), order.getId());
				removeSucceeded = true;
			} catch (ServiceException e) {
				removeError = e.getMessage();
				removeSucceeded = false;
			}
			return null;
		}
	}

	/**
	 * Fetches the order's items from the service using the server id, local id and restaurant id.
	 * On success, the screen is rebuilt. If the applied coupon is not found locally,
	 * ApplyCouponTask fetches it. On failure, a dialog shows the error, or a default message when
	 * it is blank.
	 */
	public class LoadOrderTask extends BaseTask {

		protected String loadError = null;
		protected boolean loadSucceeded;
		public LoadOrderTask(Activity activity, boolean showProgress) {
			super(activity, showProgress);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (loadSucceeded) {
				refreshOrderView();
				CouponService couponSService = new CouponService(getApplicationContext());
				OfferInfo couponInfo = null;
				if (order.getAppliedCouponId() > 0) {
					couponInfo = couponSService.getCouponById(order.getAppliedCouponId());
				}
				if (couponInfo == null && order.getAppliedCouponId() > 0) {
					ApplyCouponTask task = new ApplyCouponTask(ReviewOrderActivity.this, false, order.getAppliedCouponId());
					task.execute();
				}
			} else {
				String msg = loadError;
				if (AppUtil.isBlank(loadError)) {
					msg = "You may not be able to see order details of this order as menus are not available or changed.";
				}
				pendingAction=0;
				AlertDialogBuilder alert = new AlertDialogBuilder(ReviewOrderActivity.this);
				alert.show(ReviewOrderActivity.this, msg, getResources().getString(R.string.lblOk), null);
			}
		}

		@Override
		protected Void doInBackground(Void... ignored) {
			try {	
				OrderItemService orderItemService = new OrderItemService(appContext);
				loadSucceeded = orderItemService.loadMenuItems(order.getServerOrderId(), order.getId(),AppSession.getInstance(ReviewOrderActivity.this).getRestaurantId());
			} catch (ServiceException e) {
				loadError = e.getMessage();
				loadSucceeded = false;
			}
			return null;
		}
	}

}
