/*
 * Shows a modal dialog where the customer picks how to receive the order: dine-in, carry-out, home
 * delivery, corporate delivery, or catering carry-out and home delivery. show() builds the dialog.
 * It reads the selected outlet's restaurant record and config values, and uses them to decide
 * which radios are enabled, visible or pre-checked. Radio clicks set orderType, deliveryOption and
 * isCateringOrder. The choice is confirmed either at once, from the Save button, or from the
 * company spinner. Every confirmation goes through confirmOrder and submitOrder, which store the
 * choice in LocationPrefs and report it to the StringPairListener.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtil;
import app.util.SettingFlags;
import app.util.ThemeColors;
import app.util.TimeUtils;
import app.config.AppSession;
import app.database.tables.ConfigMapTable;
import app.order.service.DeliveryAddressService;
import app.order.service.LocationPrefs;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import app.order.service.RestaurantSync;
import app.order.service.UserAccountService;
import app.data.model.Dish;
import app.data.model.MerchantInfo;
import app.data.model.OfferDetail;
import app.data.model.PaymentRecord;
import app.util2.TextUtils2;

import com.facebook.FacebookSdk;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as the click listener for the Browse Menus, Go Home and Save buttons, which bindLabels
 * registers. The radios and the company spinner use their own listeners.
 */
public class OrderInfoPopup  implements OnClickListener, OnItemSelectedListener {

	Activity activity;
	/**
	 * Set by radio clicks to "D", "T" or "H", or back to "" when a type is refused. show() may
	 * restore it from the session. The Save button confirms with it.
	 */
	String orderType = "";
    /**
     * Set to "Y" only by the corporate delivery radio and to "" by every other radio. submitOrder
     * passes it to LocationPrefs.
     */
    String deliveryOption = "";
    /**
     * When true, submitOrder reports "C" as the mode in place of orderMode. Only the two catering
     * radios set it to true.
     */
    boolean isCateringOrder = false;
    /**
     * Compared with "C" when show() restores a saved "T" or "H" type, to choose between the plain
     * radio and the catering radio.
     */
    String orderMode;
	private final StringPairListener callback;

	/**
	 * Static, so it is shared by every instance. show() returns early when
	 * TimeUtils.secondsBetween reports zero or fewer seconds since the last show, so repeated
	 * calls within that window open no second dialog.
	 */
	static long lastShownTime;
	View rootView;
	PopupDialog dialog;
    HorizontalScrollView scrollView;

    boolean isSmallScreen;
	/**
	 * bindLabels fills the first three from config. show() then sets each to null when its type is
	 * disabled, or falls back to a string resource when the config value is empty.
	 */
	String dineInLabel = null;
	String carryOutLabel = null;
	String homeDelLabel = null;
    String corporateLabel = null;
    String cateringCarryOutLabel = null;
    String cateringHomeDelLabel = null;

	/**
	 * Holds the radios whose order type is enabled. It is set to null when exactly one is enabled,
	 * and the click handlers read null, together with autoSelected, to decide whether a click
	 * confirms.
	 */
	ArrayList<RadioButton> enabledRadios;
    RadioButton dineInRadio, carryOutRadio, homeDelRadio, corporateDelRadio, cateringCarryOutRadio, cateringHomeDelRadio;
    OfferDetail orderSettings;
    Dish selectedCompany;
    CompanyListAdapter companyAdapter;
    /**
     * True while the single enabled radio has been checked automatically. The first qualifying
     * click confirms and clears it. After that, enabledRadios is null, so later clicks on that
     * radio no longer confirm.
     */
    boolean autoSelected = false;
    /**
     * Becomes true once the customer answers Yes to the third-party delivery notice. After that,
     * home delivery clicks on this instance skip the notice.
     */
    boolean thirdPartyConfirmed = false;
    /**
     * Raw SHOW_HEAD_COUNT config value. When it is "Y", carry-out, delivery and catering clicks
     * show the guest count field and wait for Save instead of confirming immediately.
     */
    String showHeadCountFlag;

	/**
	 * The callback receives the chosen order type and the mode, "C" or orderMode, through
	 * submitOrder.
	 */
	public OrderInfoPopup(StringPairListener callback, String sMode) {
        this.callback = callback;
        orderMode = sMode;
    }

	/**
	 * Builds and shows the dialog. Steps run in this order: debounce, inflate, read config, bind
	 * labels, enable or hide each order type, restore a saved type, then wire the spinner and
	 * scroll arrows. Each call replaces rootView and dialog on this instance.
	 */
	public void show(Activity activity) {

		long now = new Date().getTime();
		if (lastShownTime != 0 && TimeUtils.secondsBetween(now, lastShownTime) <= 0) {
			return;
		}

		// Recorded before the work begins, so a second call made while this one is still building
		// is also refused by the check above.
		lastShownTime = now;

		this.activity = activity;

		// inflate the layout of the popup window
		rootView = activity.getLayoutInflater().inflate(R.layout.popup_orderinfo_layout_new, null);

        int sType = AppUtil.getScreenType(activity);

        // screen type 1 is the small layout
        isSmallScreen = sType == 1;

        // Outside touches do not cancel the dialog. The close icon and the background layout below
        // dismiss it instead.
        dialog = new PopupDialog(activity, R.style.DialogStyle, rootView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scrollViewPopup);
        scrollView.setSmoothScrollingEnabled(true); // Enable smooth scrolling

        rootView.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAfterDelay();
            }
        });
        rootView.findViewById(R.id.relativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAfterDelay();
            }
        });
        MerchantInfo mInfo = AppSession.getMerchantInfo(activity);
        // Read once per show, before any radio handler runs, because the handlers call equals on
        // it.
        showHeadCountFlag = new ConfigMapTable(activity).getConfigRawValue(mInfo.getOrganizationId(), mInfo.getFacilityId(), AppSession.getPaymentRecord(activity).getSelectedRestoId(),
                "SHOW_HEAD_COUNT");

        EditText mEtGuestCount = (EditText) rootView.findViewById(R.id.editTxtDineInNoOfGuest);

        // Puts the cursor after any text already in the guest count field.
        mEtGuestCount.setSelection(mEtGuestCount.getText().length());

        dineInRadio = (RadioButton) rootView.findViewById(R.id.radioBtnDineIn);
        carryOutRadio = (RadioButton) rootView.findViewById(R.id.radioBtnCarryOut);
        homeDelRadio = (RadioButton) rootView.findViewById(R.id.radioBtnHomeDel);
        corporateDelRadio = (RadioButton) rootView.findViewById(R.id.radioBtnCorporateDel);
        cateringCarryOutRadio = (RadioButton) rootView.findViewById(R.id.radioBtnCateringCarryOut);
        cateringHomeDelRadio = (RadioButton) rootView.findViewById(R.id.radioBtnCateringHomeDel);

        // Runs after the six radio fields are assigned, because it sets their text.
        bindLabels();

        RestaurantSync rsSync = new RestaurantSync(activity);
        // Restaurant record for the selected outlet. Each order type below is enabled only when a
        // particular getter returns "Y".
        orderSettings = rsSync.getRestaurant(AppSession.getPaymentRecord(activity).getSelectedRestoId());

        boolean hideCateringOptions = true;

        // Visibility applied to disabled types. With a record whose getEnabled is "Y", disabled
        // radios stay VISIBLE but get no click listener. Without a record, or with any other
        // value, they are GONE.
        int optViewBehaviour = orderSettings != null ? ("Y".equals(orderSettings.getEnabled()) ? View.VISIBLE : View.GONE)
                : View.GONE;

        // With an order already in progress, synced items leave only corporate delivery visible,
        // and otherwise the three basic types are shown. The per-type blocks below run afterwards
        // and set visibility again for any disabled type.
        if (AppSession.getPaymentRecord(activity).getCurrentOrderIdInProgress() > 0) {
            OrderItemService oisvr = new OrderItemService(FacebookSdk.getApplicationContext());
            boolean syncedItemsAvailable = oisvr.isItemSynced(AppSession.getPaymentRecord(FacebookSdk.getApplicationContext()).getCurrentOrderIdInProgress());
            // Catering radios appear only while setting G is active.
            hideCateringOptions = !SettingFlags.isSettingGActive(FacebookSdk.getApplicationContext());
            if (syncedItemsAvailable) {
                rootView.findViewById(R.id.radioBtnCorporateDel).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.radioBtnDineIn).setVisibility(View.GONE);
                rootView.findViewById(R.id.radioBtnCarryOut).setVisibility(View.GONE);
                rootView.findViewById(R.id.radioBtnHomeDel).setVisibility(View.GONE);
                rootView.findViewById(R.id.radioBtnCateringCarryOut).setVisibility(View.GONE);
                rootView.findViewById(R.id.radioBtnCateringHomeDel).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.radioBtnCorporateDel).setVisibility(View.GONE);
                rootView.findViewById(R.id.radioBtnDineIn).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.radioBtnCarryOut).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.radioBtnHomeDel).setVisibility(View.VISIBLE);
            }
            if (hideCateringOptions) {
                cateringCarryOutRadio.setVisibility(View.GONE);
                rootView.findViewById(R.id.viewCateringCarryOut).setVisibility(View.GONE);
                rootView.findViewById(R.id.viewCateringHomeDel).setVisibility(View.GONE);
                cateringHomeDelRadio.setVisibility(View.GONE);
            } else {
                cateringCarryOutRadio.setVisibility(View.VISIBLE);
                cateringHomeDelRadio.setVisibility(View.VISIBLE);
            }
        }

        enabledRadios = new ArrayList<>();

        // A missing restaurant record for the outlet leaves every order type disabled, matching
        // optViewBehaviour above.
        if (orderSettings == null || !"Y".equalsIgnoreCase(orderSettings.getProvider())) {
            dineInLabel = null;
            dineInRadio.setVisibility(optViewBehaviour);
            rootView.findViewById(R.id.viewDineIn).setVisibility(optViewBehaviour);
            rootView.findViewById(R.id.viewCorporateDel).setVisibility(optViewBehaviour);
        } else {
            dineInLabel = !TextUtils2.isEmpty(dineInLabel) ? dineInLabel : activity.getResources()
                    .getString(R.string.DeliveryType_Dining);
            enabledRadios.add(dineInRadio);
            dineInRadio.setOnClickListener(radioClickListener);
        }

        // Carry-out follows getFax. Both carry-out and home delivery toggle the shared
        // viewDelivery, so the later block decides its final state.
        if (orderSettings == null || !"Y".equalsIgnoreCase(orderSettings.getFax())) {
            carryOutLabel = null;
            carryOutRadio.setVisibility(optViewBehaviour);
            rootView.findViewById(R.id.viewDelivery).setVisibility(optViewBehaviour);
        } else {
            carryOutLabel = !TextUtils2.isEmpty(carryOutLabel) ? carryOutLabel : activity.getResources()
                    .getString(R.string.DeliveryType_Takeaway);
            enabledRadios.add(carryOutRadio);
            carryOutRadio.setOnClickListener(radioClickListener);
        }

        // Home delivery follows getStatus.
        if (orderSettings == null || !"Y".equalsIgnoreCase(orderSettings.getStatus())) {
            homeDelLabel = null;
            homeDelRadio.setVisibility(optViewBehaviour);
            rootView.findViewById(R.id.viewDelivery).setVisibility(optViewBehaviour);
        } else {
            homeDelLabel = !TextUtils2.isEmpty(homeDelLabel) ? homeDelLabel : activity.getResources()
                    .getString(R.string.DeliveryType_HomeDelivery);
            enabledRadios.add(homeDelRadio);
            homeDelRadio.setOnClickListener(radioClickListener);
        }

        // Corporate delivery follows getType.
        if (orderSettings == null || !"Y".equalsIgnoreCase(orderSettings.getType())) {
            corporateLabel = null;
            rootView.findViewById(R.id.viewCorporateDel).setVisibility(optViewBehaviour);
            corporateDelRadio.setVisibility(optViewBehaviour);
        } else {
            corporateLabel = !TextUtils2.isEmpty(corporateLabel) ? corporateLabel : activity.getResources()
                    .getString(R.string.DeliveryType_Carporate);
            enabledRadios.add(corporateDelRadio);
            corporateDelRadio.setOnClickListener(radioClickListener);
        }

        // Catering carry-out needs setting G and the same getFax flag as plain carry-out.
        if (!SettingFlags.isSettingGActive(FacebookSdk.getApplicationContext())
                || orderSettings == null || !"Y".equalsIgnoreCase(orderSettings.getFax())) {
            cateringCarryOutLabel = null;
            cateringCarryOutRadio.setVisibility(optViewBehaviour);
            rootView.findViewById(R.id.viewCateringCarryOut).setVisibility(optViewBehaviour);
        } else {
            cateringCarryOutLabel = !TextUtils2.isEmpty(cateringCarryOutLabel) ? cateringCarryOutLabel : activity
                    .getResources().getString(R.string.DeliveryType_Catering_Takeaway);
            enabledRadios.add(cateringCarryOutRadio);
            cateringCarryOutRadio.setOnClickListener(radioClickListener);
        }

        // Catering home delivery needs setting G and the same getStatus flag as plain home
        // delivery.
        if (!SettingFlags.isSettingGActive(FacebookSdk.getApplicationContext())
                || orderSettings == null || !"Y".equalsIgnoreCase(orderSettings.getStatus())) {
            cateringHomeDelLabel = null;
            cateringHomeDelRadio.setVisibility(optViewBehaviour);
            rootView.findViewById(R.id.viewCateringHomeDel).setVisibility(optViewBehaviour);
        } else {
            cateringHomeDelLabel = !TextUtils2.isEmpty(cateringHomeDelLabel) ? cateringHomeDelLabel : activity
                    .getResources().getString(R.string.DeliveryType_Catering_HomeDelivery);
            enabledRadios.add(cateringHomeDelRadio);
            cateringHomeDelRadio.setOnClickListener(radioClickListener);
        }

        // With one enabled type, it is pre-checked. setChecked does not fire the click listener,
        // so confirmation still waits for the customer to click it.
        if (enabledRadios.size() == 1) {
            enabledRadios.get(0).setChecked(true);
            autoSelected = true;
            enabledRadios = null;
        }

        OrderService oSvr = new OrderService(activity);
        // A stored expected delivery time means a type was chosen before. The saved delivery type
        // is restored, for example "T" with orderMode "C" checks catering carry-out. The guest
        // count field is shown for "D", and for the other types only when showHeadCountFlag is
        // "Y".
        if (oSvr.getExpDelTime() != 0) {
            this.orderType = AppSession.getPaymentRecord(activity).getSelectedDeliveryType();
            this.deliveryOption = AppSession.getPaymentRecord(activity).getCorporateDeliveryFlag();
            if (!TextUtils2.isEmpty(this.orderType)) {
                switch (this.orderType) {
                    case "D":
                        dineInRadio.setChecked(true);
                        rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
                        ((EditText) rootView.findViewById(R.id.editTxtDineInNoOfGuest)).setText((String.valueOf(AppSession
                                .getPaymentRecord(activity).getSelectedDineInNumberOfGuest())));
                        break;
                    case "T":
                        if (this.orderMode.isEmpty() || !this.orderMode.equalsIgnoreCase("C")) {
                            carryOutRadio.setChecked(true);
                        } else {
                            cateringCarryOutRadio.setChecked(true);
                        }
                        if (showHeadCountFlag.equals("Y")) {
                            rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
                            ((EditText) rootView.findViewById(R.id.editTxtDineInNoOfGuest)).setText((String.valueOf(AppSession
                                    .getPaymentRecord(activity).getSelectedDineInNumberOfGuest())));
                        } else {
                            rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
                        }
                        break;
                    case "H":
                        if (this.orderMode.isEmpty() || !this.orderMode.equalsIgnoreCase("C")) {
                            homeDelRadio.setChecked(true);
                        } else {
                            cateringHomeDelRadio.setChecked(true);
                        }
                        if (showHeadCountFlag.equals("Y")) {
                            ((EditText) rootView.findViewById(R.id.editTxtDineInNoOfGuest)).setText((
                                    String.valueOf(AppSession.getPaymentRecord(activity).getSelectedDineInNumberOfGuest())));
                            rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
                        }
                        break;
                    case "CT":
                        cateringCarryOutRadio.setChecked(true);
                        if (showHeadCountFlag.equals("Y")) {
                            rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
                            ((EditText) rootView.findViewById(R.id.editTxtDineInNoOfGuest)).setText((String.valueOf(AppSession
                                    .getPaymentRecord(activity).getSelectedDineInNumberOfGuest())));
                        } else {
                            rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
                        }
                        break;
                    case "CH":
                        cateringHomeDelRadio.setChecked(true);
                        if (!showHeadCountFlag.equals("Y")) {
                            rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
                        } else {
                            (((EditText) rootView.findViewById(R.id.editTxtDineInNoOfGuest))).setText((
                                    String.valueOf(AppSession.getPaymentRecord(activity).getSelectedDineInNumberOfGuest())));
                            rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Once a type has been saved, corporate delivery is hidden regardless of the checks
            // above.
            rootView.findViewById(R.id.viewCorporateDel).setVisibility(View.GONE);
            corporateDelRadio.setVisibility(View.GONE);
        }

        setupCompanySpinner();

        final ImageView prevArrow = (ImageView) rootView.findViewById(R.id.ivScrollPrev);
        final ImageView nextArrow = (ImageView) rootView.findViewById(R.id.ivScrollNext);

        // Set click listeners for scrolling using system arrows
        prevArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.arrowScroll(HorizontalScrollView.FOCUS_LEFT);
            }
        });

        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });

        // After each layout pass, the next arrow is shown only while the strip can still scroll
        // right. canScrollHorizontally treats a positive argument as rightward.
        ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getRootView().getHeight();
                scrollView.getHeight();
                nextArrow.setVisibility(scrollView.canScrollHorizontally(scrollView.getMaxScrollAmount()) ?
                        View.VISIBLE : View.GONE);
            }
        });

        viewTreeObserver.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(){
                // The previous arrow stays hidden until the strip is scrolled at least 10 px from
                // its left edge.
                if (scrollView.getScrollX() < 10) prevArrow.setVisibility(View.GONE);
                else prevArrow.setVisibility(View.VISIBLE);

                if (scrollView.canScrollHorizontally(scrollView.getMaxScrollAmount())) nextArrow.setVisibility(View.VISIBLE);
                else nextArrow.setVisibility(View.GONE);
            }
        });
    }

	/**
	 * Shared by every enabled order-type radio. Each branch first resets corporate-only views and
	 * the Save button. It then rechecks the restaurant flag and either refuses the type with an
	 * alert or records it. Types that need no guest count are confirmed and the dialog is closed
	 * at once.
	 */
	OnClickListener radioClickListener = v -> {
		switch (v.getId()) {
			case R.id.radioBtnDineIn:

				deliveryOption = "";
				rootView.findViewById(R.id.layoutCarporateDel).setVisibility(View.GONE);
				rootView.findViewById(R.id.viewCorporateDel).setVisibility(View.GONE);
				rootView.findViewById(R.id.btnSaveNoOfGuest).setVisibility(View.VISIBLE);
				// Dine-in always asks for a guest count, so it only focuses the field and opens
				// the keyboard. Confirmation comes from the Save button.
				if (!"Y".equalsIgnoreCase(orderSettings.getProvider())) {
					orderType = "";
					dineInRadio.setChecked(false);
					AlertDialogBuilder advBuilder = new AlertDialogBuilder((MenuCallback) activity);
					advBuilder.show(activity, activity.getResources().getString(R.string.msgDineinNotSupported),
							activity.getResources().getString(R.string.lblOk), null);

				} else {
					rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
					orderType = "D";
					isCateringOrder = false;
					EditText mEtGuestCount = (EditText) rootView.findViewById(R.id.editTxtDineInNoOfGuest);
					mEtGuestCount.requestFocus();
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mEtGuestCount, InputMethodManager.SHOW_IMPLICIT);
				}
				// The scroll is posted 200 ms later, so it runs after this click has returned.
				final Handler dineInHandler = new Handler();
				dineInHandler.postDelayed(() -> {
					scrollView.scrollBy(0, 600);
				}, 200);

				break;
			case R.id.radioBtnCarryOut:

				deliveryOption = "";
				rootView.findViewById(R.id.layoutCarporateDel).setVisibility(View.GONE);
				rootView.findViewById(R.id.viewCorporateDel).setVisibility(View.GONE);
				rootView.findViewById(R.id.btnSaveNoOfGuest).setVisibility(View.VISIBLE);
				if (!"Y".equalsIgnoreCase(orderSettings.getFax())) {
					orderType = "";
					carryOutRadio.setChecked(false);
					AlertDialogBuilder advBuilder = new AlertDialogBuilder((MenuCallback) activity);
					advBuilder.show(activity, activity.getResources().getString(R.string.msgCarryOutNotSupported),
							activity.getResources().getString(R.string.lblOk), null);

				} else {
					orderType = "T";
					isCateringOrder = false;
					// With the head count shown, the customer confirms with Save. Otherwise the
					// order time is synced and confirmOrder("T", 0) runs only if the radio was
					// auto-selected or several types are enabled.
					if (showHeadCountFlag.equals("Y")) {
						rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
					} else {
						syncOrderTime();
						if (autoSelected) {
							confirmOrder("T", 0);
							autoSelected = false;
						} else if (enabledRadios != null)
							confirmOrder("T", 0);

						dismissAfterDelay();
						rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
					}
				}
				final Handler carryOutHandler = new Handler();
				carryOutHandler.postDelayed(() -> {
					scrollView.scrollBy(0, 600);
				}, 200);
				break;
			case R.id.radioBtnHomeDel:

				deliveryOption = "";
				rootView.findViewById(R.id.layoutCarporateDel).setVisibility(View.GONE);
				rootView.findViewById(R.id.viewCorporateDel).setVisibility(View.GONE);
				rootView.findViewById(R.id.btnSaveNoOfGuest).setVisibility(View.VISIBLE);
				if (!"Y".equalsIgnoreCase(orderSettings.getStatus())) {
					orderType = "";
					homeDelRadio.setChecked(false);
					AlertDialogBuilder advBuilder = new AlertDialogBuilder((MenuCallback) activity);
					advBuilder.show(activity, activity.getResources().getString(R.string.msgDelOptNotSupported),
							activity.getResources().getString(R.string.lblOk), null);

				} else if (!thirdPartyConfirmed && !AppUtil.isBlank(orderSettings.getDescription())) {
					AlertDialogBuilder advBuilder = new AlertDialogBuilder(thirdPartyListener(homeDelRadio));
					advBuilder.show(activity, activity.getResources().getString(R.string.msgDelThirdPartConfimation),
							activity.getResources().getString(R.string.lblYesNo_Yes),
							activity.getResources().getString(R.string.lblYesNo_NO));
					orderType = "";
					homeDelRadio.setChecked(false);
				} else {

					orderType = "H";
					isCateringOrder = false;
					if (showHeadCountFlag.equals("Y")) {
						rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
					} else {
						rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
						syncOrderTime();
						if (autoSelected) {
							confirmOrder("H", 0);
							autoSelected = false;
						} else if (enabledRadios != null)
							confirmOrder("H", 0);

						dismissAfterDelay();
					}
				}
				final Handler handlerHomeDel = new Handler();
				handlerHomeDel.postDelayed(() -> {
					scrollView.scrollBy(0, 600);
				}, 200);
				break;
			case R.id.radioBtnCorporateDel:


				// Corporate delivery leaves orderType unchanged and hides Save. Confirmation comes
				// only from choosing a company in the spinner, which confirms as "H".
				deliveryOption = "Y";
				rootView.findViewById(R.id.layoutCarporateDel).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.btnSaveNoOfGuest).setVisibility(View.GONE);
				if (showHeadCountFlag.equals("Y")) {
					rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
				} else
					rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
				final Handler corporateDelHandler = new Handler();
				corporateDelHandler.postDelayed(() -> {
					scrollView.scrollBy(0, 600);
				}, 200);
				break;
			case R.id.radioBtnCateringCarryOut:
				deliveryOption = "";
				rootView.findViewById(R.id.layoutCarporateDel).setVisibility(View.GONE);
				rootView.findViewById(R.id.viewCorporateDel).setVisibility(View.GONE);
				rootView.findViewById(R.id.btnSaveNoOfGuest).setVisibility(View.VISIBLE);
				if (!"Y".equalsIgnoreCase(orderSettings.getFax())) {
					orderType = "";
					cateringCarryOutRadio.setChecked(false);
					AlertDialogBuilder advBuilder = new AlertDialogBuilder((MenuCallback) activity);
					advBuilder.show(activity, activity.getResources().getString(R.string.msgCarryOutNotSupported),
							activity.getResources().getString(R.string.lblOk), null);

				} else {
					orderType = "T";
					// Same flow as plain carry-out, except that the catering flag makes the
					// callback receive "C".
					isCateringOrder = true;

					if (showHeadCountFlag.equals("Y")) {
						rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);

					} else {
						syncOrderTime();
						if (autoSelected) {
							confirmOrder("T", 0);
							autoSelected = false;
						} else if (enabledRadios != null)
							confirmOrder("T", 0);

						dismissAfterDelay();
						rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
					}
				}
				final Handler cateringCarryOutHandler = new Handler();
				cateringCarryOutHandler.postDelayed(() -> {
					scrollView.scrollBy(0, 600);
				}, 200);
				break;
			case R.id.radioBtnCateringHomeDel:

				deliveryOption = "";
				rootView.findViewById(R.id.layoutCarporateDel).setVisibility(View.GONE);
				rootView.findViewById(R.id.viewCorporateDel).setVisibility(View.GONE);
				rootView.findViewById(R.id.btnSaveNoOfGuest).setVisibility(View.VISIBLE);

				if (!"Y".equalsIgnoreCase(orderSettings.getStatus())) {
					orderType = "";
					cateringHomeDelRadio.setChecked(false);
					AlertDialogBuilder advBuilder = new AlertDialogBuilder((MenuCallback) activity);
					advBuilder.show(activity, activity.getResources().getString(R.string.msgDelOptNotSupported),
							activity.getResources().getString(R.string.lblOk), null);

				} else if (!thirdPartyConfirmed && !AppUtil.isBlank(orderSettings.getDescription())) {
					AlertDialogBuilder advBuilder = new AlertDialogBuilder(thirdPartyListener(cateringHomeDelRadio));
					advBuilder.show(activity, activity.getResources().getString(R.string.msgDelThirdPartConfimation),
							activity.getResources().getString(R.string.lblYesNo_Yes),
							activity.getResources().getString(R.string.lblYesNo_NO));
					orderType = "";
					cateringHomeDelRadio.setChecked(false);
				} else {
					orderType = "H";
					// Same flow as plain home delivery, including the third-party notice, with the
					// catering flag set.
					isCateringOrder = true;
					if (showHeadCountFlag.equals("Y")) {
						rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.VISIBLE);
					} else {
						rootView.findViewById(R.id.layoutNoOfGuest).setVisibility(View.GONE);
						syncOrderTime();
						if (autoSelected) {
							confirmOrder("H", 0);
							autoSelected = false;
						} else if (enabledRadios != null)
							confirmOrder("H", 0);

						dismissAfterDelay();
					}
				}
				final Handler cateringHomeDelHandler = new Handler();
				cateringHomeDelHandler.postDelayed(() -> {
					scrollView.scrollBy(0, 600);
				}, 200);
				break;
			}
	};

	/**
	 * "Yes" on the third-party delivery notice selects the given delivery radio.
	 */
	private MenuCallback thirdPartyListener(final RadioButton radio) {
		return new MenuCallback() {
			public void onMenuEvent(String event, String value) {}
			public void onMenuSelected(int item, int parent, int group) {}
			public void onOrderClearConfirmed(boolean yes) {
				if (yes) {
					thirdPartyConfirmed = true;
					radio.setChecked(true);
					radioClickListener.onClick(radio);
				}
			}
		};
	}

	/**
	 * Fills the corporate spinner with page 0 of the outlet's addresses, placed after a
	 * placeholder at position 0. Selecting any real entry confirms a home delivery order at once.
	 */
	private void setupCompanySpinner() {

		TextView instructions = (TextView) rootView.findViewById(R.id.tvInstructions);

		Dish blankItem = new Dish();
		blankItem.setCategory("Please Select Company");

		Spinner spinnerCompany = (Spinner) rootView.findViewById(R.id.spinnercarporatedelivery);
		ArrayList<Dish> compAddrList = new DeliveryAddressService(activity).getAddressesPage(AppSession.getPaymentRecord(activity)
				.getSelectedRestoId(), 0);
		compAddrList.add(0, blankItem);
		companyAdapter = new CompanyListAdapter(activity, compAddrList);
		spinnerCompany.setAdapter(companyAdapter);


		spinnerCompany.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedCompany = (Dish) parent.getItemAtPosition(position);
				// The instruction text comes from the chosen entry's getVendor.
				instructions.setText(selectedCompany.getVendor());
				instructions.setTypeface(AppUtil.loadTypeface(activity,"poppins-regular.ttf"));
				instructions.setVisibility((instructions != null ? View.VISIBLE : View.GONE));

				// A Spinner reports its initial selection, position 0, so the placeholder lands
				// here and must not confirm. A real pick syncs the time and confirms "H" with the
				// guest count typed so far, for example "3" gives 3. submitOrder then passes that
				// entry's servings.
				if (position != 0) {
					syncOrderTime();
					int iGuestCount = TextUtils2.parseInt(((EditText) rootView
							.findViewById(R.id.editTxtDineInNoOfGuest)).getText().toString());
					confirmOrder("H", iGuestCount);
					dialog.dismiss();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				rootView.findViewById(R.id.tvLblSelectCompany).setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Sleeps 100 ms on the calling thread, the UI thread when called from a click, before
	 * dismissing. Any exception is printed and the dialog may stay open.
	 */
	public void dismissAfterDelay() {
		try {
			Thread.sleep(100);
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Registers this object for the three footer buttons and sets the dine-in, carry-out and
	 * delivery radio texts from outlet-level config. A radio keeps its layout text when its config
	 * value is empty. The corporate and catering radios are not touched here.
	 */
	public void bindLabels() {
		ThemeColors.getColor2(activity, "APP_CUST_BODY_TEXT_COLOR");

        final Button btnBrowseMenus = (Button) rootView.findViewById(R.id.btnBrowseMenus);
        btnBrowseMenus.setOnClickListener(this);
        LinearLayout btnGoToHome = (LinearLayout) rootView.findViewById(R.id.btnGoToHome);
        btnGoToHome.setOnClickListener(this);
        if (isSmallScreen) {
            btnGoToHome.setVisibility(View.GONE);
        }

        Button btnSaveNoOfGuest = (Button) rootView.findViewById(R.id.btnSaveNoOfGuest);
        btnSaveNoOfGuest.setOnClickListener(this);

        TextView tvTitle = rootView.findViewById(R.id.txtViewHeaderTitle);

			MerchantInfo mInfo = AppSession.getMerchantInfo(activity);
			PaymentRecord oInfo = AppSession.getPaymentRecord(activity);

			int iMerId = mInfo.getOrganizationId();
			int iBranchId = mInfo.getFacilityId();
			int iOutletId = oInfo.getSelectedRestoId();

			ConfigMapTable appConService = new ConfigMapTable(activity);
			dineInLabel = appConService.getConfigRawValue(iMerId, iBranchId, iOutletId, "APP_DINE_IN_BUTTON_LABEL");
			carryOutLabel = appConService.getConfigRawValue(iMerId, iBranchId, iOutletId, "APP_CARRY_OUT_BUTTON_LABEL");
			homeDelLabel = appConService.getConfigRawValue(iMerId, iBranchId, iOutletId, "APP_DELIVERY_BUTTON_LABEL");


		if (!TextUtils2.isEmpty(dineInLabel))
			dineInRadio.setText(dineInLabel);
        if (!TextUtils2.isEmpty(carryOutLabel))
			carryOutRadio.setText(carryOutLabel);
        if (!TextUtils2.isEmpty(homeDelLabel))
			homeDelRadio.setText(homeDelLabel);
	}

	  /**
	   * Stores the choice through LocationPrefs, passing the selected company's servings, or 0
	   * when no company was chosen, then reports to the callback. For example, catering carry-out
	   * yields ("T", "C"), and plain home delivery yields ("H", orderMode).
	   */
	  public void submitOrder(String selectedOrderType,int iGuestCount) {

		   LocationPrefs lPrefs = new LocationPrefs(activity);
		   lPrefs.submitOrderInfo(selectedOrderType , iGuestCount ,deliveryOption,( selectedCompany!=null?selectedCompany.getServings(): 0));

		   callback.onStringPair(selectedOrderType, (isCateringOrder ? "C" : orderMode));
	   }




   /**
    * Every confirmation path in this class, whether a radio, Save or the spinner, calls this, and
    * it submits through submitOrder.
    */
   public void confirmOrder(final String selectedOrderType, final int iGuestCount) {

       submitOrder(selectedOrderType, iGuestCount);


       if (!selectedOrderType.equals("D")
               && (selectedOrderType.equals("T") || selectedOrderType.equals("H"))) {
           boolean cateringOrder = isCateringOrder;
       }
   }

	/**
	 * Sets both delivery times to the adjusted current time. Each caller runs this just before
	 * confirmOrder.
	 */
	public void syncOrderTime() {
		OrderService oSvr = new OrderService(activity);
		oSvr.setDeliveryTimes(TimeUtils.getAdjustedNow(activity).getTime(),TimeUtils.getAdjustedNow(activity).getTime(),"N", false);
	}


	/**
	 * Handles the three footer buttons that bindLabels registers. Save reads the guest count and
	 * confirms with the current orderType, for example "4" with "D" gives confirmOrder("D", 4). A
	 * count of 0 or less only shows a toast and keeps the dialog open.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnGoToHome:
                dialog.dismiss();
                new UserAccountService(activity).startLogin(false);
				break;
			case R.id.btnBrowseMenus:
				// Browse Menus opens the menu list only from the review and finalize screens. The
				// dialog is dismissed in every case.
				if (activity.getClass().getSimpleName().equals("ReviewOrderActivity")
						|| activity.getClass().getSimpleName().equals(FinalizeOrderActivity.class.getSimpleName())) {
                    dialog.dismiss();

                    OrderService oSvr = new OrderService(activity);
                    oSvr.openMenuList();
                }
                dialog.dismiss();
				break;
			case R.id.btnSaveNoOfGuest:
				EditText edtTxtViewNoOfGuest = (EditText) rootView.findViewById(R.id.editTxtDineInNoOfGuest);
				int iGuestCount = TextUtils2.parseInt(edtTxtViewNoOfGuest.getText().toString());

				if (iGuestCount <= 0) {
					Toast.makeText(activity, "Please enter the No. of Guest for Dine In!", Toast.LENGTH_LONG).show();
				} else {
					syncOrderTime();
					confirmOrder(this.orderType, iGuestCount);

					AppUtil.hideKeyboardFromView(activity, edtTxtViewNoOfGuest);
					dialog.dismiss();
				}
				break;
		}
	}

	/**
	 * Shows a toast with the chosen item's toString.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String selectedItem = parent.getItemAtPosition(position).toString();
		Toast.makeText(parent.getContext(), "Selected: " + selectedItem, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
