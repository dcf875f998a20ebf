/*
 * Lists available coupons and turns a tap into an order flow. onCreate starts LoadCouponsTask,
 * which fetches coupons from CouponService in the background and then fills the list or shows the
 * no-data layout. A tap stores the coupon in selectedCoupon, sets pendingMarketLaunch to 1 (login)
 * or 2 (order) and opens a confirmation dialog. onOrderClearConfirmed then reads both fields to
 * start login, run a SyncDataTask with the coupon's offer, or open RestaurantSelectionActivity, so
 * both must be set before the dialog appears.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.data.model.OfferInfo;
import app.data.model.OfferRule;
import app.location.task.BaseTask;
import app.order.service.CouponService;
import app.order.service.RestaurantDao;
import app.order.service.UserAccountService;
import app.exception.ServiceException;
import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class Coupons4MasterAppActivity extends DataSyncActivity implements MenuCallback {

    /**
     * Coupon from the last tapped row; read by the dialog callback, so it must be set before any
     * dialog can be confirmed.
     */
    OfferInfo selectedCoupon;

    /**
     * The MenuCallback methods have no action on this screen.
     */
    @Override
    public void onMenuSelected(int joinType, int linkId, int position) { }

    @Override
    public void onMenuEvent(String eventType, String eventData) {  }

    /**
     * Confirmation callback from AlertDialogBuilder; it dispatches on pendingMarketLaunch, which the item
     * click sets before showing the dialog.
     */
    @Override
    public void onOrderClearConfirmed(boolean isConfirmed) {
        if(isConfirmed) {
            // 1 = login requested, 2 = order with the selected coupon
            if(pendingMarketLaunch == 1) {
                // pendingMarketLaunch is not reset here, so it stays 1 after login is started.
                new UserAccountService(this).startLogin(true);
            } else if(pendingMarketLaunch == 2) {
                // A group id of zero or below sends the order straight to sync; a positive
                // one opens restaurant selection first.
                if(selectedCoupon.getGroupId() <= 0) {
                    CouponService couponService = new CouponService(this);
                    // Marks the coupon as in progress before the sync task starts; the false flag
                    // is passed through to CouponService.
                    couponService.setInProgressCoupon(selectedCoupon, false);
                    RestaurantDao restDao = new RestaurantDao(this);
                    // The coupon's cashback amount is the lookup key for the local offer rule
                    // handed to SyncDataTask.
                    OfferRule offer = restDao.findLocalItem(selectedCoupon.getCashbackAmount());
                    new SyncDataTask(this, true, offer, true, null).execute();
                } else {
                    Intent intent = new Intent(Coupons4MasterAppActivity.this, RestaurantSelectionActivity.class);
                    // The whole coupon travels as an extra, which putExtra accepts only for
                    // Serializable or Parcelable types.
                    intent.putExtra("isSelectedCoupon", selectedCoupon);
                    startActivity(intent);
                }
                // Reset only after a confirmed coupon action; a declined dialog leaves
                // pendingMarketLaunch as it was.
                pendingMarketLaunch = 0;
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_coupon4allrest_layout);

		initToolbar();

        setToolbarTitle(getResources().getString(R.string.lblCoupons));

        // Runs before the click listener is set, but no rows exist to tap until onPostExecute
        // attaches the adapter.
        new LoadCouponsTask(this, true).execute();

        ListView listView = (ListView)findViewById(R.id.listViewCoupons4AllRest);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows come from the CouponAdapter set by LoadCouponsTask, hence the cast to
                // OfferInfo.
                selectedCoupon = (OfferInfo) parent.getItemAtPosition(position);
                // Promo text "C" (any case) outside dine-in mode needs login first; in dine-in
                // mode the same coupon goes straight to the order dialog.
                if("C".equalsIgnoreCase(selectedCoupon.getPromoText()) && !AppUtil.isDineInMode(Coupons4MasterAppActivity.this)) {
                    pendingMarketLaunch = 1;
                    AlertDialogBuilder alertDialogHelper = new AlertDialogBuilder(Coupons4MasterAppActivity.this);
                    alertDialogHelper.show(Coupons4MasterAppActivity.this,getString(R.string.offercopun_msg),"Login",getResources().getString(R.string.lblOk));
                } else {
                    String message;
                    pendingMarketLaunch = 2;
                    if(selectedCoupon.getGroupId() <= 0) {
                        // The caption is named only for coupons without a group, which are ordered
                        // directly; grouped ones go through restaurant selection.
                        message = "Do you want to place order in "+selectedCoupon.getCaption()+" with this coupon?";
                    } else {
                        message = "Do you want to place order with this coupon?";
                    }
                    AlertDialogBuilder confirmDialogHelper = new AlertDialogBuilder(Coupons4MasterAppActivity.this);
                    confirmDialogHelper.show(Coupons4MasterAppActivity.this, message, "Yes", "No");

                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When opened from the customer view, any selected item, including up, just closes this
        // screen and skips the base handling.
        if(getIntent().getBooleanExtra("isFromCustomerView", false)) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem homeItem = menu.findItem(R.id.action_home);
        homeItem.setVisible(false);

        MenuItem reviewOrderItem = menu.findItem(R.id.action_review_order);
        reviewOrderItem.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Loads coupons off the UI thread; coupons and errorMessage are written in doInBackground and
     * read in onPostExecute.
     */
    public class LoadCouponsTask extends BaseTask {
        String errorMessage = null;
        ArrayList<OfferInfo> coupons = null;

        public LoadCouponsTask(Activity activity, boolean cancelable) {
            super(activity, cancelable);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A null list (the service threw) and an empty list both show the no-data layout.
            if(coupons != null && coupons.size() > 0) {
                    CouponAdapter offerAdapter = new CouponAdapter(coupons, appContext);
                    ((ListView)Coupons4MasterAppActivity.this.findViewById(R.id.listViewCoupons4AllRest)).setAdapter(offerAdapter);
            } else {
                findViewById(R.id.layoutDataNA).setVisibility(View.VISIBLE);
            }

            // The error toast is independent of the list branch, so a failure shows both the
            // no-data layout and the toast.
            if(!AppUtil.isBlank(errorMessage)) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CouponService couponService = new CouponService(appContext);
                // Assigned only if the call returns; on ServiceException coupons stays null.
                this.coupons = couponService.getAvailableCoupons();
            } catch (ServiceException ex) {
                errorMessage = ex.getMessage();
            }

            return null;
        }
    }
}
