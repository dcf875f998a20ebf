/*
 * Confirms a placed order. onCreate loads the order by the intent's orderId, fills its labels
 * (number, expected time, payment id, loyalty points, receipt email note, cashback) and shows a
 * blinking limit warning whose phone number calls the restaurant. It then starts OffersFetchTask,
 * which fills the shared offers list and shows it. When any "PM" offers are present, it chains
 * OfferSelectTask to ask which of them apply, filter the list in place and open a CouponDialog.
 * Finally the in-app review flow is requested, with a rating dialog as fallback. pendingAction
 * links markFavourite to the later onOrderClearConfirmed callback.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.SettingFlags;
import app.util.TimeUtils;
import app.location.task.BaseTask;
import app.config.AppSession;
import app.data.model.OfferInfo;
import app.data.model.PaymentDetails;
import app.order.service.CouponService;
import app.order.service.OrderService;
import app.order.service.RestaurantSync;
import app.order.service.UserAccountService;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public class OrderPlacedActivity extends AppCompatActivity implements MenuCallback {

    /**
     * Loaded in onCreate and read by the labels, the cashback calculation and the favourite
     * dialog.
     */
    PaymentDetails order;
    /**
     * Written by OffersFetchTask on its background thread, filtered in place by OfferSelectTask,
     * and shown through OfferAdapter. The adapter keeps this same list reference.
     */
    ArrayList<OfferInfo> offers = null;
    /**
     * 0 means nothing pending, 1 starts login and 2 finishes the activity once
     * onOrderClearConfirmed reports a cleared order. It is reset to 0 on every callback, confirmed
     * or not.
     */
    protected int pendingAction = 0;
    private com.google.android.play.core.review.ReviewManager reviewManager;

    /**
     * Runs last in onCreate, after the order screen is filled.
     */
    private void initReviewManager() {
        reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(OrderPlacedActivity.this);
        checkReviewFlow();
    }

    /**
     * Shown only when the review flow request fails.
     */
    private void showRateAppDialog() {
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
                .setTitle("Rate App")
                .setMessage(R.string.lblRateAppMsg)
                .setPositiveButton("RATE NOW",
                        (dialog, which) -> {

                        })
                .setNeutralButton("REMIND ME LATER",
                        (dialog, which) -> {

                        })
                .setNegativeButton("NO THANKS",
                        (dialog, which) -> {


                        }).show();


    }

    public void checkReviewFlow() {
        // The request is asynchronous. On success the returned ReviewInfo launches the review
        // flow, and on failure the rating dialog appears instead.
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewManager.launchReviewFlow(OrderPlacedActivity.this, task.getResult()).addOnCompleteListener(result -> {
                    // The flow has finished.
                });

            } else {
                showRateAppDialog();
            }
        });
    }

    @Override
    public void onMenuEvent(String event, String catId) {

    }

    /**
     * Each call builds a new adapter over the current offers. It is called after the fetch and
     * again after filtering, so the list shows the latest contents.
     */
    public void setupOffersList() {
        final RecyclerView listView = (RecyclerView) findViewById(R.id.listviewOffers);
        listView.setLayoutManager(new LinearLayoutManager(this));

        OfferAdapter adapter = new OfferAdapter(this, offers);
        listView.setAdapter(adapter);
    }

    @Override
    public void onOrderClearConfirmed(boolean isOrderCleared) {
        if (isOrderCleared) {
            if (pendingAction == 1) {
                UserAccountService accountSvc = new UserAccountService(this);
                accountSvc.startLogin(false);
            } else if (pendingAction == 2) {
                finish();
            }
        }
        pendingAction = 0;
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; navigation is handed to
        // OrderService.openMenuList.
        OrderService orderService = new OrderService(this);
        orderService.openMenuList();
    }

    public void onClickOfFeedbackButton(View view) {
        boolean isFromNotification = false;
        Intent intent = new Intent(this, FeedbackActivity.class);
        intent.putExtra("isFromNotification", isFromNotification);
        // The rating comes from the clicked view's tag, so that tag must be set in the layout
        // before the call.
        intent.putExtra("custRating", AppUtil.parseFloatSafe(view.getTag().toString()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    public void onClickOfRateusButton(View view) {

        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity checks that some installed app can open the market link. If none can, a
        // toast is shown instead of starting an activity that nothing can handle.
        if (this.getPackageManager().resolveActivity(goToMarket, 0) != null) {
            startActivity(goToMarket);
        } else {
            Toast.makeText(this, "Please install Google Play App.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_placed_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        int loyaltyPoints = getIntent().getIntExtra("loyaltyPointEarned", 0);
        int orderId = getIntent().getIntExtra("orderId", 0);
        String maxOrderPerTimeSlotLimitMsg = getIntent().getStringExtra("maxOrderPerTimeSlotLimitMsg");
        String maxQtyPerDayLimitMsg = getIntent().getStringExtra("maxQtyPerDayLimitMsg");

        // The favourite button exists only in dine-in mode, so markFavourite is reachable only
        // there.
        if (AppUtil.isDineInMode(this)) {

            findViewById(R.id.btnMarkFavourite).setVisibility(View.VISIBLE);
            View btnFavorite = findViewById(R.id.btnMarkFavourite);
            btnFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    markFavourite();
                }
            });
        } else {
            findViewById(R.id.btnMarkFavourite).setVisibility(View.GONE);
        }

        // When both limit messages are present, the time-slot message wins and the quantity
        // message is not shown.
        String warningMsg = "";
        if (!AppUtil.isBlank(maxOrderPerTimeSlotLimitMsg)) {
            warningMsg = maxOrderPerTimeSlotLimitMsg;
        } else if (!AppUtil.isBlank(maxQtyPerDayLimitMsg)) {
            warningMsg = maxQtyPerDayLimitMsg;
        }
        if (!AppUtil.isBlank(maxOrderPerTimeSlotLimitMsg) || !AppUtil.isBlank(maxQtyPerDayLimitMsg)) {
            RestaurantSync restaurantSvc = new RestaurantSync(getApplicationContext());
            // The number comes from getDescription of the session's restaurant record, formatted
            // for display.
            String restPhoneNo = PhoneNumberUtils.formatNumber(restaurantSvc.getRestaurant(AppSession.getInstance(getApplicationContext()).getRestaurantId()).getDescription());
            // The <Restaurant_Phone_No> placeholder is replaced by the formatted phone number, and
            // that span becomes clickable to call the restaurant. If the message has no
            // placeholder and the number is absent, indexOf returns -1 and no span is set.
            String warningMessage = warningMsg.replace("<Restaurant_Phone_No>", restPhoneNo);
            int restPhoneNoStartIndex = warningMessage.indexOf(restPhoneNo);
            // For the message "Call 12345 now", the start is 5 and the end is 5 + 5 = 10, covering
            // exactly the number.
            int restPhoneNoEndIndex = restPhoneNoStartIndex + restPhoneNo.length();

            SpannableString spannableString = new SpannableString(warningMessage);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    RestaurantSync restSvc = new RestaurantSync(OrderPlacedActivity.this);
                    restSvc.callRestaurant(OrderPlacedActivity.this);
                }

            };
            if (restPhoneNoStartIndex >= 0) {
                spannableString.setSpan(clickableSpan, restPhoneNoStartIndex, restPhoneNoEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            TextView maxQtyPerDayLimitTv = (TextView) findViewById(R.id.txtViewWarningMessage);
            maxQtyPerDayLimitTv.setVisibility(View.VISIBLE);
            maxQtyPerDayLimitTv.setText(spannableString);
            maxQtyPerDayLimitTv.setMovementMethod(LinkMovementMethod.getInstance());

            // Alpha goes from 0 to 1 over 700 ms and reverses forever, so the warning blinks until
            // the activity goes away.
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(700); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            maxQtyPerDayLimitTv.startAnimation(anim);
        }

        OrderService orderSvc = new OrderService(this);
        // Looked up only by orderId; the other arguments are fixed.
        order = orderSvc.findOrder(0, null, orderId, false, 0);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");
        TextView orderIdTv = (TextView) findViewById(R.id.txtViewOrderId);
        // The order's getCount value is what appears as the order number.
        orderIdTv.setText(": " + String.valueOf(order.getCount()));
        String lblExpectedDeliveryTime = "";
        // getUnit picks the label: "D" gives the dine-in time label, "T" the pickup label, and any
        // other value the delivery label.
        if ("D".equalsIgnoreCase(order.getUnit())) {
            lblExpectedDeliveryTime = getResources().getString(R.string.lblSelectDineTime);
        } else if ("T".equalsIgnoreCase(order.getUnit())) {
            lblExpectedDeliveryTime = getResources().getString(R.string.lblSelectPickupTime);
        } else {
            lblExpectedDeliveryTime = getResources().getString(R.string.lblSelectDelTime);
        }
        TextView proposedDelDateTv2 = (TextView) findViewById(R.id.txtViewExpDelTime);
        // getDueDate is read as epoch milliseconds and shown as hour:minute with AM/PM, then short
        // month and day.
        proposedDelDateTv2.setText(": " + TimeUtils.getDateFormat(this, "hh:mm a, MMM dd").format(new Date(order.getDueDate())));
        TextView proposedDelDateLblTv = (TextView) findViewById(R.id.txtViewLblExpDelTime);
        proposedDelDateLblTv.setText("Expected " + lblExpectedDeliveryTime);
        // getBankName is shown as the payment id. When it is empty, both the value and its label
        // are hidden.
        if (!TextUtils2.isEmpty(order.getBankName())) {
            TextView bankNameTv2 = (TextView) findViewById(R.id.txtViewTransactionId);
            bankNameTv2.setText(":" + order.getBankName());
        } else {
            findViewById(R.id.txtViewTransactionId).setVisibility(View.GONE);
            findViewById(R.id.txtViewLblPaymentId).setVisibility(View.GONE);
        }

        // Points are shown only when isSettingC holds and at least one point was earned; otherwise
        // both label and value are hidden.
        if (SettingFlags.isSettingC(this) && loyaltyPoints > 0) {
            TextView txtViewLPEarned = (TextView) findViewById(R.id.txtViewLPEarned);
            txtViewLPEarned.setText(": " + String.valueOf(loyaltyPoints));
        } else {
            findViewById(R.id.txtViewLblLP).setVisibility(View.GONE);
            findViewById(R.id.txtViewLPEarned).setVisibility(View.GONE);
        }

        String receiptEmailId = getIntent().getStringExtra("receiptEmailId");
        if (!TextUtils2.isEmptyOrNull(receiptEmailId)) {
            TextView tvNote4Email = (TextView) findViewById(R.id.tvNote4ReceiptEmail);
            // Html.fromHtml renders the markup in the string resource after the email is inserted
            // into it.
            tvNote4Email.setText(Html.fromHtml(getString(R.string.lblNote4OrderReceipt, receiptEmailId)));
        } else {
            findViewById(R.id.tvNote4ReceiptEmail).setVisibility(View.GONE);
        }

        if (!SettingFlags.isSettingM(this)) {
            findViewById(R.id.btnGiveusFeedback).setVisibility(View.GONE);
            findViewById(R.id.dividerFeedback).setVisibility(View.GONE);
        }

        TextView txtViewCashbackMsg = (TextView) findViewById(R.id.txtViewCashbackMsg);
        // The cashback message needs a coupon id above 0, a coupon found for it, and getTermsUrl
        // equal to "C". A missing coupon hides the message; in the other cases its visibility is
        // left as the layout sets it.
        if (order.getAppliedCouponId() > 0) {
            CouponService couponSvc = new CouponService(this);
            OfferInfo offerDetails = couponSvc.getCouponById(order.getAppliedCouponId());
            if (offerDetails != null) {
                if ("C".equalsIgnoreCase(offerDetails.getTermsUrl())) {
                    // The amount comes from AppUtil.calculateDiscount on this coupon and order,
                    // shown rounded with the session's currency symbol.
                    float cashback = AppUtil.calculateDiscount(offerDetails, order);
                    txtViewCashbackMsg.setVisibility(View.VISIBLE);
                    txtViewCashbackMsg.setText("Your Cashback of " + AppSession.getInstance(this).getCurrencySymbol() + AppUtil.formatRounded(cashback) + " added in your credit balance");
                }
            } else {
                txtViewCashbackMsg.setVisibility(View.GONE);
            }
        }

        // Started after the order labels are filled. Its result decides whether the offers section
        // stays and whether OfferSelectTask runs.
        OffersFetchTask offersTask = new OffersFetchTask(this);
        offersTask.execute();


        initReviewManager();
    }

    /**
     * Sets pendingAction before showing a dialog so onOrderClearConfirmed knows what to do when it
     * is later called. Outside dine-in it asks for login (1); in dine-in it toggles the favourite
     * for this order (2).
     */
    private void markFavourite() {
        if (!AppUtil.isDineInMode(this)) {
            pendingAction = 1;
            new AlertDialogBuilder(this).show(this, getString(R.string.msgLoginUser), "Login", getResources().getString(R.string.lblOk));
        } else {
            pendingAction = 2;
            new MarkFavouriteDialog(this, this, order).toggleFavourite();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar has no menu items.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMenuSelected(int menuId, int catId, int deptId) {

    }

    /**
     * Fetches offers off the main thread, then shows them. When personalized "PM" offers exist, it
     * hands their ids to OfferSelectTask.
     */
    public class OffersFetchTask extends BaseTask {

        View progressBar;

        public OffersFetchTask(Activity context) {
            super(context, false);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown before the fetch and hidden at the end of onPostExecute.
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CouponService svc = new CouponService(appContext);
                // On ServiceException, offers keeps its previous value, null at first, so the
                // offers section is hidden later.
                offers = svc.getCoupons(null, "Y", "N");
            } catch (ServiceException e) {
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // If the activity is finishing, no views are touched, and the spinner is left as is.
            if (OrderPlacedActivity.this.isFinishing()) {
                return;
            }

            if (AppUtil.isNotEmpty(offers)) {
                StringBuilder couponIds = new StringBuilder();
                // Collects "PM" coupon ids joined by "~": ids 12 and 40 give "12~40~", and the
                // trailing "~" is trimmed to give "12~40".
                for (OfferInfo offer : offers) {
                    if (offer.getCouponType().equals("PM")) {
                        couponIds.append(offer.getCouponId()).append("~");
                    }
                }
                if (!TextUtils2.isEmpty(couponIds.toString())) {
                    couponIds.setLength(couponIds.length() - 1);
                }

                if (!TextUtils2.isEmpty(couponIds.toString())) {
                    // The joined ids go into the constructor's customerId argument and later
                    // become the second argument of checkAvailableCouponIds.
                    OfferSelectTask selectTask = new OfferSelectTask(activity, false, couponIds.toString());
                    selectTask.execute();
                }

                // The full list is shown at once; OfferSelectTask may later remove "PM" entries
                // and rebuild it.
                setupOffersList();
            } else {
                findViewById(R.id.layoutOffers).setVisibility(View.GONE);
            }

            // When isSettingC is false, the person list held by the account service is cleared.
            int loyaltyMode = SettingFlags.isSettingC(activity) ? 1 : 0;
            if (loyaltyMode != 1) { //if not loyalty app then clear the selected person list.
                UserAccountService accountSvc = new UserAccountService(activity);
                accountSvc.clearPersons();
            }

            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the coupon service which of the personalized ids apply. It keeps only those "PM" offers
     * and opens a dialog for one of them.
     */
    public class OfferSelectTask extends BaseTask {
        String outletId;
        String customerId;
        String response;
        ArrayList selectedOffers;

        public OfferSelectTask(Activity context, boolean cancellable, String customerId) {
            super(context, cancellable);
            this.customerId = customerId;
            UserAccountService accountService = new UserAccountService(context);
            // The outlet id comes from the account service's getPublicMediaMobile value.
            outletId = accountService.getPublicMediaMobile();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CouponService svc = new CouponService(appContext);
                response = svc.checkAvailableCouponIds(outletId, customerId);
            } catch (ServiceException e) {
                e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (OrderPlacedActivity.this.isFinishing()) {
                return;
            }
            int showCouponId = 0;
            // A reply of "12~40" keeps "PM" offers 12 and 40, and showCouponId stays 0 so the
            // first remaining "PM" offer is shown. A reply of "40" keeps only 40 and shows it. An
            // empty or null reply removes every "PM" offer and shows no dialog.
            if (!TextUtils2.isEmpty(response) && response.contains("~")) {
                selectedOffers = new ArrayList(Arrays.asList(response.split("~")));
                filterOffers(selectedOffers);
            } else if (!TextUtils2.isEmpty(response)) {
                filterOffers(null);
                showCouponId = TextUtils2.parseInt(response);
            } else {
                filterOffers(null);
                return;
            }

            showOfferForId(showCouponId);
        }

        public void filterOffers(ArrayList<String> selectOfferIds) {
            if (AppUtil.isNotEmpty(offers)) {
                Iterator<OfferInfo> offerIt = offers.iterator();
                while (offerIt.hasNext()) {
                    boolean removeOffer = false;
                    OfferInfo offer = offerIt.next();
                    boolean isPersonalized = "PM".equalsIgnoreCase(offer.getCouponType());
                    // Offers that are not "PM" are never removed. Without a list, a "PM" offer
                    // survives only if its id text equals the whole response.
                    if (!AppUtil.isNotEmpty(selectOfferIds) && isPersonalized && !String.valueOf(offer.getCouponId()).equals(response)) {
                        removeOffer = true;
                    } else if (AppUtil.isNotEmpty(selectOfferIds) && isPersonalized && !selectOfferIds.contains(String.valueOf(offer.getCouponId()))) {
                        removeOffer = true;
                    }

                    if (removeOffer) {
                        offerIt.remove();
                    }
                }
            }

            setupOffersList();
        }

        /**
         * Opens at most one dialog. It picks the first "PM" offer whose id matches, or, when
         * couponId is 0, the first "PM" offer in the list.
         */
        public void showOfferForId(int couponId) {
            if (AppUtil.isNotEmpty(offers)) {
                for (OfferInfo offer : offers) {
                    if (offer.getCouponId() == couponId && "PM".equalsIgnoreCase(offer.getCouponType())) {
                        CouponDialog dialog = new CouponDialog();
                        dialog.show(OrderPlacedActivity.this, offer);
                        break;
                    } else if (couponId == 0 && "PM".equalsIgnoreCase(offer.getCouponType())) {
                        CouponDialog dialog = new CouponDialog();
                        dialog.show(OrderPlacedActivity.this, offer);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads the list it was given by reference, so filtering in place changes what it shows once a
     * new adapter is set.
     */
    public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

        private LayoutInflater inflater = null;
        ArrayList<OfferInfo> offers;

        public OfferAdapter(Context context, ArrayList<OfferInfo> offers) {
            this.offers = offers;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void onBindViewHolder(OfferViewHolder viewHolder, int position) {
            // The adapter position is used rather than the position argument. The last row hides
            // its divider, and other rows show it.
            OfferInfo offer = offers.get(viewHolder.getAdapterPosition());
            viewHolder.titleView.setText(offer.getSubtitle());

            if (viewHolder.getAdapterPosition() == offers.size() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            //inflate your layout and pass it to view holder
            View v = inflater.inflate(R.layout.listview_more_offers, viewGroup, false);
            return new OfferViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // A null list, such as after a failed fetch, gives zero rows instead of failing.
            if (offers != null) {
                return offers.size();
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply row positions.
            return position;
        }

        private class OfferViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            View divider;

            public OfferViewHolder(View convertView) {
                super(convertView);
                titleView = (TextView) convertView.findViewById(R.id.txtViewMoreOffers);
                divider = convertView.findViewById(R.id.viewDivider);
            }
        }
    }
}
