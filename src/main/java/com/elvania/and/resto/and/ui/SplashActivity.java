/*
 * Decides where the app goes at launch and starts the background syncs that go with it. onCreate
 * picks one of three paths: a notification launch with a restaurantId runs NotificationRouteTask;
 * otherwise, outside test mode, RefreshTask runs when a restaurant id is stored and
 * RestaurantLoadTask when one is not; in test mode RefreshTask may run, but routing happens at
 * once. Each path ends in routeToNextScreen or the notification switch, followed by finish().
 * CacheClearTask refetches menu, schedule, address and banner data after the current restaurant
 * changes, and ConfigSyncTask syncs app config when a stored key is missing.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.exception.ServiceException;

import app.config.AppSession;
import app.data.model.OfferDetail;
import app.data.model.OfferRule;
import app.data.model.ProfileDetails;
import app.location.task.BaseTask;
import app.order.service.AddressService;
import app.database.tables.ConfigMapTable;
import app.order.service.AppConfigSync;
import app.order.service.BannerManager;
import app.order.service.CategoryAvailability;
import app.order.service.CouponService;
import app.order.service.DeliveryAddressService;
import app.order.service.LocationPrefs;
import app.order.service.MenuCategoryService;
import app.order.service.MenuItemService;
import app.order.service.MenuOptionService;
import app.order.service.OrderService;
import app.order.service.Preferences;
import app.order.service.RestaurantDao;
import app.order.service.RestaurantSchedule;
import app.order.service.RestaurantSync;
import app.order.service.UserAccountService;
import app.util.AppUtil;
import app.util.TimeUtils;

import com.imenu4u.restaurant.lovinghut.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SplashActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);		
		
		Uri data = getIntent().getData();
		// A launch URI can carry an imtestmode query parameter, which is passed to
		// LocationPrefs.setTestMode; Uri.getQueryParameter gives null when it is absent.
		if (data != null) {
			String test = data.getQueryParameter("imtestmode");
			LocationPrefs locPrefs = new LocationPrefs(this);
			locPrefs.setTestMode(test);
		}
		
		String masterAppName = "";
		if (!AppUtil.isBlank(masterAppName) && AppUtil.isTestMode()) {
			findViewById(R.id.txtViewMasterAppTitle).setVisibility(View.VISIBLE);
		}
		
		int restaurantId = getIntent().getIntExtra("restaurantId", 0);		
		// The notification path needs both a positive restaurantId extra and launch4Notification
		// true; if either is missing, the normal launch path runs.
		if (restaurantId > 0 && getIntent().getBooleanExtra("launch4Notification", false)) {
			new NotificationRouteTask(this,false,restaurantId).execute();
		} else {
			if (!AppUtil.isTestMode()) {
				// Outside test mode, RefreshTask routes in its onPostExecute and
				// RestaurantLoadTask routes after a restaurant is loaded, so this branch never
				// calls routeToNextScreen itself.
				if (app.config.AppSession.getInstance(this).getRestaurantId() > 0) {	
					new RefreshTask(this,false).execute();
				} else {
					new RestaurantLoadTask(this,false).execute();
				}
			} else {
				// In test mode, RefreshTask only checks for changes, because its onPostExecute
				// skips routing, and routing happens right away.
				if (app.config.AppSession.getInstance(getApplicationContext()).getRestaurantCount() > 0) {	
					new RefreshTask(this,false).execute();
				}
				routeToNextScreen();					
			}
			
			
			AppConfigSync configSync = new AppConfigSync(this);
			// The config sync runs only when MASTERAPP_CONFIG_GCM_SERVER_API_KEY is blank for the
			// session's organization.
			String key = new ConfigMapTable(this).getConfigRawValue(0, 0, AppSession.getInstance(this).getOrganizationId(), "MASTERAPP_CONFIG_GCM_SERVER_API_KEY");
			if (AppUtil.isBlank(key)) {				
				new ConfigSyncTask(this,false).execute();
			}
		}
		
		// Runs on every launch, after the chosen tasks have been started.
		createAppDirectories();
	}		
	
	private void createAppDirectories() {
		File restoDir = new File(AppUtil.getRestaurantDir(getApplicationContext()));
		// The directories and .nomedia files are created only when the restaurant directory is
		// missing; an existing directory skips all of it.
		if (!restoDir.exists()) {
			new File(AppUtil.getRootPath(getApplicationContext())).mkdirs();
			new File(AppUtil.getServerBaseUrl(getApplicationContext())).mkdirs();
			new File(AppUtil.getClientBaseUrl(getApplicationContext())).mkdirs();
				
			// A .nomedia file keeps Android's media scanner from indexing the folder; a failure to
			// create one is ignored and the next is still tried.
			File noMedia = new File(AppUtil.getClientEndpoint(getApplicationContext(),".nomedia"));
			try {
				noMedia.createNewFile();
			} catch (IOException ioe) {       
			}
			
			noMedia = new File(AppUtil.getServerEndpoint(getApplicationContext(),".nomedia"));
			try {
				noMedia.createNewFile();
			} catch (IOException ioe) {       
			}

			noMedia = new File(AppUtil.getBannersUrl(getApplicationContext()),".nomedia");
			try {
				noMedia.createNewFile();
			} catch (IOException ioe) {
			}
		}
	}	
	
	public void routeToNextScreen() {
		
		// Null when no user is signed in, which sends the user to login in both branches below.
		ProfileDetails currentPerson = new UserAccountService(this).getCurrentPerson();

		// Test mode with no stored restaurants: a signed-out user gets a reset session and the
		// login screen, and a signed-in user goes to restaurant selection with fromLaunch true.
		if (AppUtil.isTestMode() && app.config.AppSession.getInstance(getApplicationContext()).getRestaurantCount() <= 0 ) {
			if (currentPerson == null) {
				//Clear any saved restaurants
				app.config.AppSession.clearCache(SplashActivity.this);
				//In testing mode the server config is fixed
				new LocationPrefs(getApplicationContext()).saveServerConfig(2,20,"orders.example");
				new LocationPrefs(getApplicationContext()).saveRestaurantId(0);
				new UserAccountService(this).startLoginActivity(true, true);
			} else {
				// Clears the default restaurant, so the selection screen starts without one.
				new LocationPrefs(getApplicationContext()).saveDefaultRestaurant(null, null);
				Intent intent = new Intent(this, RestaurantSelectionActivity.class);
				intent.putExtra("fromLaunch", true);
				startActivity(intent);
			}
		} else {

				// In every other case, a signed-out user goes to login and a signed-in user goes
				// to the menu list.
				if (currentPerson == null) {
					new UserAccountService(this).startLoginActivity(false, true);
				} else {
					new OrderService(this).openMenuList();
				}
		}
		// The splash closes after routing, so going back from the next screen does not return
		// here.
		finish();
	}
	
/**
 * Refetches categories, items, options, the schedule for the session's restaurant, category
 * associations, delivery addresses, banners and locations, in that order. A ServiceException skips
 * the remaining fetches and is shown as a toast.
 */
public class CacheClearTask extends BaseTask {
		
		String errorMessage = null;
		
		public CacheClearTask(android.app.Activity activity, boolean showProgressBar) {
			super(activity, showProgressBar);
		}
	 
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (errorMessage != null) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
			
			// Files in the server base directory are deleted only after a full refetch;
			// File.delete leaves any non-empty subdirectory in place.
			if (errorMessage == null) {
				File f = new File(AppUtil.getServerBaseUrl(getApplicationContext()));
				// listFiles gives null when the path is not a readable directory, so nothing is
				// deleted then.
				File[] files = f.listFiles();
				if (files != null) {
				  for (File file : files) {
				    file.delete();
				  }
				}
			}
		}
	 
		@Override
		protected Void doInBackground(Void... params) {
			try {
				MenuCategoryService catService = new MenuCategoryService(getApplicationContext());
				catService.getAllCategories();
				
				MenuItemService mis = new MenuItemService(getApplicationContext());								
				mis.fetchItems(0);
				
				MenuOptionService mos = new MenuOptionService(getApplicationContext());				
				mos.fetchOptions(0);
				
				RestaurantSchedule rs = new RestaurantSchedule(getApplicationContext());
				rs.getScheduleList(AppSession.getInstance(appContext).getRestaurantId(), "",false);

				CategoryAvailability ca = new CategoryAvailability(getApplicationContext());				
				ca.syncAssociations();				

				AddressService as = new AddressService(getApplicationContext());
				as.refreshDeliveryAddresses();

				BannerManager bm = new BannerManager(getApplicationContext());
				bm.syncBanners();
				
				DeliveryAddressService das = new DeliveryAddressService(getApplicationContext());
				das.getLocations();
			} catch (ServiceException e) {				
				errorMessage = e.getMessage();
			}
			return null;
		}		
	}
	
	/**
	 * Loads the stored restaurants, or fetches them, and makes the first one current before
	 * routing.
	 */
	public class RestaurantLoadTask extends BaseTask {	
		String errorMessage = null;
		ArrayList<OfferDetail> restaurantList = null;
		
		public RestaurantLoadTask(Activity activity, boolean showProgressBar) {
			super(activity, showProgressBar);			
		}
	 
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (errorMessage != null) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}

			if (restaurantList != null && restaurantList.size() > 0){
				// For example, with three entries, entry 0's getRank() becomes the saved
				// restaurant id and its label the saved label; CacheClearTask then refetches its
				// data while routing goes ahead at once.
				OfferDetail offerDetail = restaurantList.get(0);
				new LocationPrefs(getApplicationContext()).saveRestaurantId(offerDetail.getRank());
				new LocationPrefs(getApplicationContext()).saveRestaurantLabel(offerDetail.getLabel());
				new CacheClearTask(SplashActivity.this, false).execute();
				routeToNextScreen();
			} else {
				// A null or empty list closes the splash with a network-error toast, shown even
				// when errorMessage was already toasted.
				Toast.makeText(activity, getResources().getString(R.string.msgCheckNetworkConnection), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	 
		@Override
		protected Void doInBackground(Void... params) {
			try {
				restaurantList = new RestaurantSync(getApplicationContext()).getRestaurantsOrFetch();
			} catch (ServiceException e) {				
				errorMessage = e.getMessage();
			}
			return null;
		}		
	}
	
	/**
	 * Syncs app configuration with syncAppConfig(0, false) and only reports errors; it does not
	 * route.
	 */
	public class ConfigSyncTask extends BaseTask {
		
		String errorMessage = null;
		
		public ConfigSyncTask(android.app.Activity activity, boolean showProgressBar) {
			super(activity, showProgressBar);
		}
	 
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (errorMessage != null) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	 
		@Override
		protected Void doInBackground(Void... params) {
			try {
				AppConfigSync configSync = new AppConfigSync(getApplicationContext());
				configSync.syncAppConfig(0, false);
			} catch (ServiceException e) {				
				errorMessage = e.getMessage();
			}
			return null;
		}		
	}	
	
	public class RefreshTask extends BaseTask {		
		public RefreshTask(Activity activity, boolean showProgressBar) {
			super(activity, showProgressBar);			
		}
	 
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// In test mode onCreate has already called routeToNextScreen, so routing again here
			// would open a second screen.
			if (!AppUtil.isTestMode()) {
				routeToNextScreen();
			}
		}
	 
		@Override
		protected Void doInBackground(Void... params) {
			try {
				RestaurantSync restoSync = new RestaurantSync(appContext);
				restoSync.checkForChanges();

			} catch (ServiceException e) {
				// A failed change check clears the Preferences, and routing still goes ahead.
				e.getMessage();
				Preferences store = Preferences.getInstance(getApplicationContext());
				store.clear();
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	
	/**
	 * Makes the notified restaurant current, then opens the screen chosen by the intent's
	 * notificationId extra.
	 */
	public class NotificationRouteTask extends BaseTask {
		
		String errorMessage = null;
		int restaurantId = 0;
		/**
		 * Set only when restaurant data was found or fetched; while false, onPostExecute shows a
		 * network-error toast instead of routing.
		 */
		boolean hasData = false;
		/**
		 * True when the restaurant detail had to be fetched, which makes onPostExecute start
		 * CacheClearTask.
		 */
		boolean needsSync = false;
		
		public NotificationRouteTask(android.app.Activity activity, boolean showProgressBar, int restaurantId) {
			super(activity, showProgressBar);
			this.restaurantId = restaurantId;
		}
	 
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (errorMessage != null) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
			
			if (hasData) {
				if (needsSync) {
					new CacheClearTask(SplashActivity.this, false).execute();
				}
				// Clears any in-progress coupon before opening the next screen.
				new CouponService(SplashActivity.this).setInProgressCoupon(null,false);
				
				// Change screen based on notification
				int notificationId = getIntent().getIntExtra("notificationId", 0);
				boolean isCouponLink = getIntent().getBooleanExtra("isCouponLink", false);
				Intent nextIntent = null;
				OrderService orderService = null;
				// Ids 1001 and 1008 open MyOrdersActivity, 1002 OrderCommentActivity, 1003 the
				// menu list with flags (true, false), 1005 the menu list with (false, true), 1006
				// openMyOrders(true), and 1007 the menu list for a coupon link or
				// NewNotificationActivity otherwise; any other id opens nothing before finish().
				switch (notificationId) {
				case 1003:
					orderService = new OrderService(SplashActivity.this);
					orderService.openMenuListWithFlags(true, false);
					break;
				case 1001:
					nextIntent = new Intent(SplashActivity.this, MyOrdersActivity.class);
					// Forwards every extra of the launch intent, so the next screen gets the
					// notification's data.
					nextIntent.putExtras(getIntent().getExtras());
					nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(nextIntent);
					break;
				case 1008:
					nextIntent = new Intent(SplashActivity.this, MyOrdersActivity.class);
					nextIntent.putExtras(getIntent().getExtras());
					nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(nextIntent);
					break;
				case 1007:
					if (isCouponLink) {
						orderService = new OrderService(SplashActivity.this);
						orderService.openMenuListWithFlags(true, false);
					} else {
						nextIntent = new Intent(SplashActivity.this,NewNotificationActivity.class);
						nextIntent.putExtras(getIntent().getExtras());
						nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(nextIntent);
					}
					break;
				case 1002:
					nextIntent = new Intent(SplashActivity.this, OrderCommentActivity.class);
					nextIntent.putExtras(getIntent().getExtras());
					nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(nextIntent);
					break;
				case 1005:
					new OrderService(SplashActivity.this).openMenuListWithFlags(false, true);
					break;
				case 1006:
					openMyOrders(true);
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(activity, getResources().getString(R.string.msgCheckNetworkConnection), Toast.LENGTH_LONG).show();
			}
			// Closes the splash in every outcome, including an unknown notificationId and missing
			// data.
			finish();
		}
	 
		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				RestaurantDao restaurantDao = new RestaurantDao(appContext);
				// An unknown restaurantId returns early with hasData false, which onPostExecute
				// reports as a network error.
				OfferRule restaurant = restaurantDao.findItem(restaurantId);
				if (restaurant == null) {
					return null;
				}
				
				//Store current restaurant details
				LocationPrefs locPrefs = new LocationPrefs(getApplicationContext());
				// Server config is saved from the restaurant's page size, page index and method,
				// in that order.
				locPrefs.saveServerConfig(restaurant.getPageSize(), restaurant.getPageIndex(), restaurant.getMethod());
				
				// Stores the adjusted current time against the restaurant's sequence and the
				// session's person id.
				restaurantDao.storeLongValue(restaurant.getSequence(),
						TimeUtils.getAdjustedNow(activity).getTime(),
						app.config.AppSession.getInstance(appContext).getPersonId());
				
				RestaurantSync restoSync = new RestaurantSync(appContext);
				OfferDetail restoDetail = restoSync.getRestaurant(restaurant.getMaxPerUser());

				// A detail that is found is saved directly and needs no cache refresh; otherwise
				// restaurants are fetched, and hasData depends on a non-empty result.
				if (restoDetail != null) {
					hasData = true;
					needsSync = false;
					new LocationPrefs(appContext).saveRestaurantId(restoDetail.getRank());
					new LocationPrefs(appContext).saveRestaurantLabel(restoDetail.getLabel());
				} else {
					needsSync = true;
					ArrayList<OfferDetail> offerList = null;
					offerList = restoSync.fetchRestaurants(restaurant.getMaxPerUser());
					if (offerList != null && offerList.size() > 0) {
						hasData = true;
					}
					// For login type 1 the person is registered with the session's FCM token; a
					// failure there is only printed and changes neither hasData nor errorMessage.
					if (AppUtil.getLoginType(appContext) == 1) {
						//Register user
						try {
							UserAccountService userAccountService = new UserAccountService(appContext);
							userAccountService.registerPerson(null, false, true, 
									app.config.AppSession.getInstance(appContext).getFcmToken(),false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 	
				}				
			} catch (ServiceException e) {				
				// A ServiceException keeps hasData and needsSync as last set, and its message is
				// toasted in onPostExecute.
				errorMessage = e.getMessage();
			}
			return null;
		}
	}
}
