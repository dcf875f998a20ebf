/*
 * Runs a two-stage background sync before the menu opens. startSync launches SyncDataTask, which
 * saves paging and server settings from the OfferRule and records a timestamp. It then either
 * picks up an existing restaurant record or fetches restaurants, and only if it ends without a
 * ServiceException does its onPostExecute start ResetDataTask. ResetDataTask may register the
 * user, then either checks the restaurant for changes or reloads categories, items, options,
 * schedules, availability, addresses, banners and locations, and re-marks a pending coupon. When
 * that stage also succeeds, the menu list opens through OrderService; a failure at either stage
 * shows its message in a long toast instead.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import app.config.AppSession;
import app.data.model.OfferDetail;
import app.data.model.OfferInfo;
import app.data.model.OfferRule;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.AddressService;
import app.order.service.BannerManager;
import app.order.service.CategoryAvailability;
import app.order.service.CouponService;
import app.order.service.DeliveryAddressService;
import app.order.service.LocationPrefs;
import app.order.service.MenuCategoryService;
import app.order.service.MenuItemService;
import app.order.service.MenuOptionService;
import app.order.service.OrderService;
import app.order.service.RestaurantDao;
import app.order.service.RestaurantSchedule;
import app.order.service.RestaurantSync;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util.TimeUtils;

import java.util.ArrayList;

public abstract class DataSyncActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The arguments go straight to SyncDataTask, where pendingNotice becomes syncRequest; it must
	 * not be null, since SyncDataTask reads its fields before any check.
	 */
	public void startSync(Activity activity, boolean showProgress, OfferRule pendingNotice, boolean syncData, OfferInfo pendingItem){
		new SyncDataTask(activity, showProgress, pendingNotice, syncData, pendingItem).execute();	
	}
	
	protected class ResetDataTask extends BaseTask {

		/**
		 * Set only when a ServiceException is caught; onPostExecute uses it to choose between
		 * showing a toast and opening the menu.
		 */
		String errorMessage = null;
		boolean fullReset = false;
		OfferInfo pendingItem = null;
		String userName = null;
		String userPassword = null;

		public ResetDataTask(Activity activity, boolean fullReset, boolean showProgress, 
				OfferInfo pendingItem, String userName, String userPassword) {
			super(activity, showProgress, false);
			this.fullReset = fullReset;
			this.pendingItem = pendingItem;
			this.userName = userName;
			this.userPassword = userPassword;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(errorMessage != null){
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			} else {
				OrderService orderService = new OrderService(DataSyncActivity.this);
				// userName and userPassword are the values SyncDataTask took from its OfferRule
				// and passed into this task's constructor.
				orderService.openMenuListWithInfo(true, userName, userPassword);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				boolean needToRegister = false;

				// Registration runs only when the login type is 1. Any exception it throws is
				// printed and swallowed, so a failed registration never stops the data reload
				// below.
				int syncStatus = AppUtil.getLoginType(appContext);
				if(syncStatus == 1){
					needToRegister = true;
				}
				if(needToRegister){
					try {
						
						new UserAccountService(appContext).registerPerson(null, false, true, AppSession.getInstance(appContext).getFcmToken(),false);
						
						
					} catch(Exception e){
						e.printStackTrace();
					}
				}

				// fullReset is true when SyncDataTask found an existing restaurant record. In that
				// case only a change check runs and the cached theme colours are cleared;
				// otherwise each menu-related data set is fetched again in the order shown.
				if(fullReset){
					new RestaurantSync(appContext).checkForChanges();
					ThemeColors.clearCache();
				} else {

					new MenuCategoryService(DataSyncActivity.this.getApplicationContext()).getAllCategories();

					new MenuItemService(DataSyncActivity.this.getApplicationContext()).fetchItems(0);

					new MenuOptionService(DataSyncActivity.this.getApplicationContext()).fetchOptions(0);

					new RestaurantSchedule(DataSyncActivity.this.getApplicationContext()).getScheduleList
					(AppSession.getInstance(appContext).getRestaurantId(), "", false);

					new CategoryAvailability(DataSyncActivity.this.getApplicationContext()).syncAssociations();

					new AddressService(DataSyncActivity.this.getApplicationContext()).refreshDeliveryAddresses();

					new BannerManager(DataSyncActivity.this.getApplicationContext()).syncBanners();

					new DeliveryAddressService(DataSyncActivity.this.getApplicationContext()).getLocations();
				}

				// Finds the first coupon whose headline equals the pending item's headline
				// ignoring case, so "Lunch Deal" matches "LUNCH DEAL", and marks it in progress. A
				// null coupon list counts as size 0, so the loop is skipped.
				if(pendingItem != null){
					CouponService cpnService = new CouponService(appContext);

					ArrayList<OfferInfo> allList = cpnService.getCoupons(null, "N", "N");

					int size = allList != null ? allList.size() : 0;
					for(int count = 0; count < size; count++){
						if(pendingItem.getHeadline().equalsIgnoreCase(allList.get(count).getHeadline())){
							CouponService svc = new CouponService(DataSyncActivity.this.getApplicationContext());
							svc.setInProgressCoupon(allList.get(count), false);
							break;
						}
					}
				}

			} catch(ServiceException e){
				// Only ServiceException is caught here, and it ends the whole reload at the
				// failing step. The restaurant's last-modified value is set to 0 before
				// onPostExecute shows the message.
				errorMessage = e.getMessage();
				new RestaurantSync(appContext).updateLastModified(AppSession.getInstance(appContext).getRestaurantId(), 0);
			}
			return null;
		}
	}

	protected class SyncDataTask extends BaseTask {

		String errorMessage = null;
		boolean clearExisting = false;
		/**
		 * Set in doInBackground and passed on to ResetDataTask as its fullReset argument.
		 */
		boolean hasPendingRecord = false;
		OfferInfo selectedItem = null;
		OfferRule syncRequest;

		public SyncDataTask(Activity activity, boolean showProgress, OfferRule syncRequest, boolean syncData, OfferInfo selectedItem) {
			super(activity, showProgress, false);
			this.syncRequest = syncRequest;
			this.clearExisting = syncData;
			this.selectedItem = selectedItem;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(errorMessage != null){
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			} else {
				// hasPendingRecord fills the fullReset argument and clearExisting fills the
				// showProgress argument. The OfferRule's getExtra3 and getSource values are passed
				// on as user name and password.
				ResetDataTask task = new ResetDataTask(DataSyncActivity.this, hasPendingRecord, clearExisting, selectedItem, syncRequest.getExtra3(), syncRequest.getSource());
				task.execute();
			}
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				LocationPrefs locPrefs = new LocationPrefs(DataSyncActivity.this.getApplicationContext());
				// Page size, page index and method are saved before any service call, so they stay
				// stored even if the restaurant lookup below throws.
				locPrefs.saveServerConfig(syncRequest.getPageSize(), syncRequest.getPageIndex(), syncRequest.getMethod());

				RestaurantDao syncDao = new RestaurantDao(appContext);
				// Stores the session-adjusted current time in milliseconds under the request's
				// sequence value for the current person.
				syncDao.storeLongValue(syncRequest.getSequence(), TimeUtils.getAdjustedNow(appContext).getTime(), 
						AppSession.getInstance(appContext).getPersonId());

				RestaurantSync sync = new RestaurantSync(appContext);
				// When getRestaurant finds a record for the max-per-user value, its rank and label
				// are saved as the current restaurant id and label. When it returns null,
				// restaurants are fetched instead.
				OfferDetail pendingRecord = sync.getRestaurant(syncRequest.getMaxPerUser());
				if(pendingRecord == null){
					hasPendingRecord = false;
					new RestaurantSync(appContext).fetchRestaurants(syncRequest.getMaxPerUser());
				} else {
					hasPendingRecord = true;
					new LocationPrefs(appContext).saveRestaurantId(pendingRecord.getRank());
					new LocationPrefs(appContext).saveRestaurantLabel(pendingRecord.getLabel());
				}
			} catch(ServiceException e){
				errorMessage = e.getMessage();
			}
			return null;
		}
	}
}
