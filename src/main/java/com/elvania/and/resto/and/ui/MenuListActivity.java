/*
 * An Android screen that hosts a bottom navigation bar and swaps fragments in one container: the
 * menu, profile, offers and more-options fragments, plus a cart entry that opens order review
 * while an order is active. onCreate sets up the toolbar, reads category and restaurant extras,
 * shows the menu fragment, builds the bar and then handles notification and popup extras, in that
 * order. The shared pendingMarketLaunch code records which confirmation dialog is open, and
 * onOrderClearConfirmed acts on it when the user answers. onResume rebuilds the bar when the cart
 * entry should appear or disappear and registers a local broadcast receiver, which onPause
 * unregisters.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.location.task.BaseTask;
import app.data.model.OfferInfo;
import app.data.model.Product;
import app.order.service.BannerManager;
import app.order.service.CouponService;
import app.order.service.LocationPrefs;
import app.order.service.MenuCategoryService;
import app.order.service.MenuItemService;
import app.order.service.OrderItemService;
import app.order.service.OrderService;
import app.config.AppSession;
import app.exception.ServiceException;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.LikeView;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

/**
 * Of the callbacks here, onMenuEvent, onRefresh and onMenuSelected do nothing, while onRetry,
 * onDismiss and onOrderClearConfirmed change the screen.
 */
public class MenuListActivity extends BaseActivity implements MenuCallback, ActivityCallback {

	/**
	 * Network id taken from the wifi intent extra, -1 when the extra is missing; it is passed to
	 * WifiConnector only when the user confirms code 1.
	 */
	int pendingNetworkId = -1;
	private BroadcastReceiver refreshReceiver;
	/**
	 * restoRating and cuisines come from the launch intent and go into every MenuFragment's
	 * arguments; couponStatus is passed to one MenuFragment and then set back to null.
	 */
	String restoRating, couponStatus, cuisines  ;
	/**
	 * Starts as "N", is replaced by a non-blank intent extra, is replaced again by the saved value
	 * after recreation, and becomes "C" when code 5 is declined in "BT" mode.
	 */
	String categoryType = "N";
	/**
	 * Defaults to -11 when the intent has no categoryId extra, and is passed unchanged to each
	 * MenuFragment.
	 */
	int categoryId = -11;
	/**
	 * The fragment committed most recently. The tab handlers check its type to skip reopening the
	 * same screen, and setCurrentFragment uses it to choose between add and replace.
	 */
	private Fragment currentFragment;
	/**
	 * Position of the current fragment (menu 0, profile 1, offers 2, more 3). setCurrentFragment
	 * compares it with the new position to choose the slide direction.
	 */
	int fragmentPosition = 0;
	AHBottomNavigation bottomNavigation;
	/**
	 * The tab that onResume selects again when the bar is not rebuilt; a cart tap leaves it at 0
	 * because the cart opens order review instead of a fragment.
	 */
	int selectedTabIndex = 0;

	public MenuListActivity(){
	  pendingNetworkId = -1;
	  // The receiver is created once in the constructor, so onResume and onPause register and
	  // unregister the same instance.
	  refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("OnTechPropChange".equals(intent.getAction())){
				if(!isRegisteredUser && 
				  (new LocationPrefs(getApplicationContext())).isTechPropEnabled())
         		   showTechPropPopup();
			}else{
				// Any action other than "OnTechPropChange" (in practice "RefreshList") reloads the
				// categories only when objectType is "MCT", ignoring case.
				String objectType = intent.getStringExtra("objectType");
				if("MCT".equalsIgnoreCase(objectType))
					loadMenuItems();
			}
		}
	  };
	}
	
	/**
	 * Checks each launch flag on its own, so one intent can trigger several of these steps. It
	 * uses bottomNavigation, so onCreate must call setupBottomNavigation first.
	 */
	private void handleIntentExtras(){
		if (getIntent().getBooleanExtra("isWifiAvailable", false)) {
			pendingNetworkId = getIntent().getIntExtra("networkId", -1);
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1004);
			
           	// Code 1 makes the dialog's Yes answer reach the wifi branch of onOrderClearConfirmed,
           	// which connects using pendingNetworkId.
           	pendingMarketLaunch = 1;
           	(new AlertDialogBuilder(MenuListActivity.this))
 		  	.show(MenuListActivity.this, getResources().getString(R.string.msgConnectWifi), 
 		  	      "Yes", "No");
		}
          
		if (getIntent().getBooleanExtra("isFromNotification", false)) {
		    // Cancel the notification.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1003);
		
			// Index 2 is the Offers entry whether or not the cart entry is present, because the
			// cart is always inserted after it.
			bottomNavigation.setCurrentItem(2);
		}
		
		if (getIntent().getBooleanExtra("isFBLikeCouponNotification", false)) {
		    // Cancel the notification.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1005);
			// An unregistered user sees the popup with the message from the intent; a registered
			// user first fetches a coupon in CouponFetchTask, which then shows the popup with that
			// coupon's text.
			if(!isRegisteredUser)
			  showFacebookLikePopup(getIntent().getStringExtra("msg"));
			else
			 (new CouponFetchTask(MenuListActivity.this, true)).execute();
		}
		
		/*The tech prop popup takes precedence over the upgrade popup*/
		if((new LocationPrefs(MenuListActivity.this)).isTechPropEnabled())
         showTechPropPopup();
		else if(!isRegisteredUser && (new LocationPrefs(this)).isUpgradeAvailable())
		  showUpgradePopup();
	}
	
	/**
	 * Builds the bar both on first creation and after removeAllItems. The view is looked up only
	 * when the field is still null, so a rebuild reuses the same view. Item order is Menu 0,
	 * Profile 1, Offers 2, then Cart 3 and More 4 with an active order, or More 3 without one.
	 */
	private void setupBottomNavigation() {

        if(bottomNavigation == null){
	       bottomNavigation = findViewById(R.id.bottom_navigation);
	       bottomNavigation.setVisibility(View.VISIBLE);
        }

		// Create items
		AHBottomNavigationItem nmyItem1 = new AHBottomNavigationItem(getString(R.string.lblMenu), R.drawable.menu_bottom);
		AHBottomNavigationItem nmyItem2 = new AHBottomNavigationItem(getString(R.string.lblProfile), R.drawable.ic_bottom_profile);
		AHBottomNavigationItem nmyItem3 = new AHBottomNavigationItem(getString(R.string.lblOffers), R.drawable.ic_bottom_offers);
		AHBottomNavigationItem nmyItem4 = new AHBottomNavigationItem(getString(R.string.lblMore), R.drawable.ic_bottom_more);
		AHBottomNavigationItem nmyItem5 = new AHBottomNavigationItem(getString(R.string.lblCart), R.drawable.ic_bottom_cart);

		// Add items
		bottomNavigation.addItem(nmyItem1);
		bottomNavigation.addItem(nmyItem2);
		bottomNavigation.addItem(nmyItem3);
        // The cart entry is added only when the current order id is above zero, and it goes before
        // More, which moves More from index 3 to 4.
        if(AppSession.getInstance(this).getCurrentOrderId()> 0)
		    bottomNavigation.addItem(nmyItem5);
		bottomNavigation.addItem(nmyItem4);

		// Set background color
		bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.bottomNavigationBG));

		// Change colors
		bottomNavigation.setAccentColor(getResources().getColor(R.color.bottomNavigationAccent));
		bottomNavigation.setInactiveColor(getResources().getColor(R.color.bottomNavigationInActive));
		bottomNavigation.setForceTint(true);

			bottomNavigation.setBehaviorTranslationEnabled(true);
			bottomNavigation.setTranslucentNavigationEnabled(true);
		bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
		bottomNavigation.setColored(false);
		// Selects Menu without animation before the tab listener is attached below, so this
		// selection does not trigger a fragment change.
		bottomNavigation.setCurrentItem(0, false);
		// Badges are set after all items are added, because the badge index for More depends on
		// whether the cart entry exists.
		updateBadgeCounts();
		
		bottomNavigation.refresh();
		// Each tab checks the current fragment's type first, so tapping the tab that is already
		// showing does not build a new fragment.
		bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
			@Override
			public boolean onTabSelected(int position, boolean wasSelected) {
				// Handle tab selection
				switch (position) {
					case 0: {
						if(!(currentFragment instanceof MenuFragment)) {
						selectedTabIndex = position;
						showMenuFragment();
						}
						break;
					}
					case 1: {
						if(!(currentFragment instanceof ProfileFragment)) {
						selectedTabIndex = position;
						showProfileFragment();
					    }
						break;
					}
					case 2: {
						if(!(currentFragment instanceof CouponOffersFragment)) {
						    selectedTabIndex = position;
						    showOffersFragment();
					    }
						break;
					}
					case 3: {
					// With an active order, tab 3 is the cart
					if(AppSession.getInstance(MenuListActivity.this).getCurrentOrderId() > 0){
						 // Keeps the selected tab at Menu so onResume, after order review closes,
						 // selects Menu and not the cart entry.
						 selectedTabIndex = 0;
						 openReviewOrder(); 
						return true;
					} else if(currentFragment instanceof MoreMenuFragment){
						return true;
					}
					  selectedTabIndex = position;
				      showMoreFragment();
					  return true;
					}
					
					// Index 4 exists only when the cart entry is present, and in that layout it is
					// the More entry.
					case 4: {
						selectedTabIndex = position;
						showMoreFragment();
						break;
					}
				}

				return true;
			}
		});
		
		// Started on every build of the bar, so the Offers badge is recounted after each rebuild.
		new MenuLoadTask(this).execute();
	}
	
	/**
	 * Counts banners for the current restaurant at the adjusted current time and puts that count
	 * on More. For example, with an active order holding 3 items and 2 unread banners, the cart
	 * (index 3) shows "3" and More (index 4) shows "2"; with no order, More (index 3) shows "2".
	 * An empty string clears a badge.
	 */
	private void updateBadgeCounts(){
		  BannerManager bm = new BannerManager(getApplicationContext());
          int unreadCount = bm.countBanners(AppSession.getInstance(getApplicationContext()).getRestaurantId(),
		            TimeUtils.getAdjustedNow(MenuListActivity.this).getTime());
		  
		  if(AppSession.getInstance(this).getCurrentOrderId() > 0){
			 int itemCount = new OrderItemService(getApplicationContext()).getItemQuantity(AppSession.getInstance(getApplicationContext()).getCurrentOrderId());
		     // The badge shows the total item quantity of the current order, not the number of
		     // order lines.
		     bottomNavigation.setNotification(String.valueOf(itemCount), 3);
             if(unreadCount > 0)
            	 bottomNavigation.setNotification(String.valueOf(unreadCount), 4);
             else 
            	 bottomNavigation.setNotification("", 4);
		  }else{
		     if(unreadCount > 0)
	            bottomNavigation.setNotification(String.valueOf(unreadCount), 3);
             else 
            	bottomNavigation.setNotification("", 3);
		  }
	}
	
	/**
	 * Puts the count on index 2, the Offers entry. A count of zero or less clears the badge.
	 */
	private void updateCartBadge(int count){
		  if(count > 0)
	            bottomNavigation.setNotification(String.valueOf(count), 2);
             else 
            	bottomNavigation.setNotification("", 2);
	}
	
	private void setToolbarBackground(){
	    toolbar.setBackground(getDrawable(R.drawable.toolbar_background_img));
	}
	
	/**
	 * When showOrderClearPopup is true, tapping the title asks before clearing an active order
	 * (pendingMarketLaunch 3). With no active order, it resets straight away. When it is false, the icon
	 * and the click handler are both removed, so a later title does not keep an old listener.
	 */
	private void setToolbarTitle(String strTitle, boolean showOrderClearPopup){
		TextView txtCustToolbarTitle = (TextView) findViewById(R.id.customToolbarTitle);
		txtCustToolbarTitle.setText(strTitle);
		txtCustToolbarTitle.setTextColor(ThemeColors.getColor2(this, "APP_CUST_HEADER_TEXT_COLOR"));
		
		if(showOrderClearPopup){
		  txtCustToolbarTitle.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	  if(AppSession.getInstance(MenuListActivity.this).getCurrentOrderId() > 0){
        		 pendingMarketLaunch = 3;
  			     AppUtil.showMessageDialog(MenuListActivity.this, "", 
  			      	  "There is currently active order."+
  			      	  "This will clear current order."+
  			          "Do you want to continue?", 
  			          MenuListActivity.this.getResources().getString(R.string.lblYesNo_Yes), 
  			          MenuListActivity.this.getResources().getString(R.string.lblYesNo_NO), 
  			          R.drawable.ic_clear_order); 
  			}else{
    	       resetOrderState(); 
        	}  
           }
          });
		}else{
		  txtCustToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);		
		  txtCustToolbarTitle.setOnClickListener(null);
		}
	}
	
	/**
	 * Theme colors are applied only outside test mode; in test mode the toolbar keeps the colors
	 * from the layout.
	 */
	private void setupToolbar(){
	    toolbar = (Toolbar) findViewById(R.id.toolbarMenuList);
	    toolbar.setTitle("");
	    toolbar.setSubtitle("");
	    setSupportActionBar(toolbar);
	    
	    if(!AppUtil.isTestMode()){
		   toolbar.setBackgroundColor(ThemeColors.getColor2(this, "APP_CUST_THEME_COLOR")); 
		   toolbar.setTitleTextColor(ThemeColors.getColor2(this, "APP_CUST_HEADER_TEXT_COLOR"));
        }		
	    // The Up arrow is routed through onOptionsItemSelected to onBackPressed, so it follows the
	    // same back rules.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onMenuEvent(String cntListener, String eventName) {
	}
	
	/**
	 * Loads coupon offers in the background and, on the main thread, adds deal hints and updates
	 * the Offers badge. It holds no result when the coupon call fails.
	 */
	public class MenuLoadTask extends BaseTask {
		
		ArrayList<OfferInfo> menuItems = null;
		
		public MenuLoadTask(Activity activity){
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
			  CouponService cs = new CouponService(appContext);
			  // If getCoupons throws ServiceException, menuItems stays null, and onPostExecute
			  // handles that case.
			  menuItems = cs.getCoupons(null, "N", "Y");
			} catch(ServiceException e){
				e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(MenuListActivity.this == null) return;
			// Deal hints are read on the main thread after the background work and are inserted at
			// the start of the offers list.
			ArrayList<OfferInfo> offerInfoItems = new MenuItemService(appContext).getDealHints(); 
			if(offerInfoItems!=null && offerInfoItems.size() > 0){
				if(menuItems==null) menuItems = new ArrayList<OfferInfo>();
				menuItems.addAll(0, offerInfoItems);
				// The badge changes only when there are hints. For example, 2 coupons and 3 hints
				// show "5"; 2 coupons and no hints leave the badge unchanged.
				updateCartBadge(menuItems.size());
			}
		}
	}
	
	/**
	 * Fetches one coupon from the server and shows its subtitle in the Facebook like popup, or
	 * shows the error text in a toast.
	 */
	public class CouponFetchTask extends BaseTask {
		
		String couponMessage = null;
		String couponError = null;
		
		public CouponFetchTask(Activity activity, boolean async){
			super(activity, async);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
			  CouponService cs = new CouponService(appContext);
			  // When the fetch throws, couponMessage stays null, so onPostExecute shows only the
			  // toast and no popup.
			  couponMessage = "Like us on Facebook to get following coupon-\n"+cs.fetchCouponFromServer(false).getSubtitle();
			} catch(ServiceException e){
				couponError = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(!AppUtil.isBlank(couponError))
              Toast.makeText(activity, couponError, Toast.LENGTH_LONG).show();		
            if(!AppUtil.isBlank(couponMessage)){
            	showFacebookLikePopup(couponMessage);
            }
		}
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The Facebook SDK is initialized before any layout is inflated, so the LikeView in the
		// like popup can be used later.
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		setContentView(R.layout.activity_menulist_layout);
        setupToolbar();
        
        // Example: with no categoryType extra the value is "N". After recreation, the value saved
        // in onSaveInstanceState takes priority over both the default and the extra.
        categoryType = AppUtil.isBlank(getIntent().getStringExtra("categoryType"))?
        "N":getIntent().getStringExtra("categoryType");
        categoryId = getIntent().getIntExtra("categoryId", -11);
        if(savedInstanceState != null)
            categoryType = savedInstanceState.getString("categoryType", categoryType);
        restoRating = getIntent().getStringExtra("restoRating");
        cuisines = getIntent().getStringExtra("cuisines");
        // On recreation the restored fragment is adopted, so the next setCurrentFragment replaces
        // it instead of adding a second fragment on top.
        if(savedInstanceState != null)
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        showMenuFragment();                      
		
		// Written after the first showMenuFragment, so only the first menu fragment gets the
		// incoming scroll position; later ones get -1.
		getIntent().putExtra("menuListScrollPos", -1);
        
		// The bar must exist before handleIntentExtras, which may select the Offers tab.
		setupBottomNavigation();
		handleIntentExtras();
	}
	
	@Override
    protected void onDestroy(){
        super.onDestroy();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:// Respond to the action bar's Up/Home button
				onBackPressed();
				return true;
			}
		return super.onOptionsItemSelected(item);	
	}
	
	@Override
	protected void onPause() {
		// Paired with registration in onResume, so refresh broadcasts are handled only while the
		// screen is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		  menu.findItem(R.id.action_home).setVisible(false);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		 super.onResume();
		 
		 // Rebuilds only when the cart entry no longer matches the order state. For example, after
		 // an item is added elsewhere the order id is above zero and the bar has 4 items, so the
		 // bar is rebuilt with 5. Otherwise the saved tab is selected again and the badges are
		 // refreshed.
		 if((AppSession.getInstance(this).getCurrentOrderId() > 0 && bottomNavigation.getItemsCount() < 5) ||
		    (AppSession.getInstance(this).getCurrentOrderId() <= 0 && bottomNavigation.getItemsCount() ==5 ))
		  {
             bottomNavigation.removeAllItems();
			 setupBottomNavigation();
		  }else{
			 bottomNavigation.setCurrentItem(selectedTabIndex);
			 updateBadgeCounts();
		  }
		 
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("RefreshList");
		 filter.addAction("OnTechPropChange");
		 LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,filter);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the category type so that onCreate can restore it after the activity is
		// recreated.
		outState.putString("categoryType", categoryType);
		super.onSaveInstanceState(outState);
	}
	
	/*
	 * pendingMarketLaunch: 1 connect to wifi, 2 clear order and exit,
	 * 3 clear order, 4 and 5 open the online menu URL.
	 */
	@Override
	public void onOrderClearConfirmed(boolean confirmed) {
		// Each branch sets pendingMarketLaunch back to 0 first, so a later dialog result does not repeat
		// the action.
		if(confirmed){

		switch (pendingMarketLaunch) {
	      case 2:
		    pendingMarketLaunch = 0;
		    (new OrderService(getApplicationContext())).removeOrder(0, AppSession.getInstance(
				  getApplicationContext()).getCurrentOrderId());
		    resetOrderState();
		    // Code 2 comes from onBackPressed, so after the order is removed and the bar rebuilt,
		    // the screen closes.
		    finish();
	   	    break;
	      case 3:
		    pendingMarketLaunch = 0;
		    (new OrderService(getApplicationContext())).removeOrder(0, AppSession.getInstance(
				  getApplicationContext()).getCurrentOrderId());
		    resetOrderState();
	   	    break;
	      case 1:
		    pendingMarketLaunch = 0;
		    // Uses the network id stored by handleIntentExtras, which is -1 when the intent had
		    // none.
		    new WifiConnector(this).connectToNetwork(pendingNetworkId);
	   	    break;
	      case 4:
		    pendingMarketLaunch = 0;
    		String menuURL = AppSession.getInstance(getApplicationContext()).getOnlineMenuUrl();
        	// When the URL cannot be opened, an invalid URL message is shown instead.
        	boolean resolved = tryOpenUrl(menuURL);
       		if(!resolved){
       	       	AlertDialogBuilder adb = new AlertDialogBuilder(MenuListActivity.this);
       	       	adb.show(MenuListActivity.this, getResources().getString(R.string.msgInvalidURL), 
       	       			 getResources().getString(R.string.lblOk), null);
       		}
       		
       		// The normal menu radio button is checked again whether or not the URL opened.
       		RadioButton btnNormalMenu = ((RadioButton)findViewById(R.id.radioBtnNormalMenu));
       		btnNormalMenu.setChecked(true);
   	    	    break;
	      case 5:
		    pendingMarketLaunch = 0;
		    menuURL = AppSession.getInstance(getApplicationContext()).getOnlineMenuUrl();
       		resolved = tryOpenUrl(menuURL);
       		if(!resolved){
       	       	AlertDialogBuilder adb = new AlertDialogBuilder(MenuListActivity.this);
       	       	adb.show(MenuListActivity.this, getResources().getString(R.string.msgInvalidURL), 
       	       			 getResources().getString(R.string.lblOk), null);
       		}

			RadioButton btnNormalMenuOnlineOrdering = ((RadioButton)findViewById(R.id.radioBtnNormalMenu));
			btnNormalMenuOnlineOrdering.setChecked(true);
	   	    break;
	      default:
		    break;	
		}		
	  }else{
          // When the user declines code 5 in "BT" order mode, the menu is shown as category type
          // "C". Declining code 4 only restores the normal menu radio button. Any other declined
          // code keeps pendingMarketLaunch unchanged.
          if(pendingMarketLaunch == 5 && 
			 "BT".equalsIgnoreCase(AppSession.getInstance(getApplicationContext()).getServiceType())){
	  	      categoryType = "C";
	  	      showMenuFragment();
	    }else if(pendingMarketLaunch == 4){
			  RadioButton btnNormalMenu_orderOnline = ((RadioButton)findViewById(R.id.radioBtnNormalMenu));
			  btnNormalMenu_orderOnline.setChecked(true);
		  }else{
			  return;
		  }
	  pendingMarketLaunch = 0;
	 }
	}
	
	@Override
	public void onRetry(){
		loadMenuItems();		
	}

	@Override
	public void onBackPressed() { 
		// Back is handled in steps: first hide a visible category list in the menu fragment, then
		// return to the Menu tab from any other tab, then, for a registered user, ask before
		// clearing an active order (code 2) or reset and close. An unregistered user on the Menu
		// tab gets the default back behavior.
		if(currentFragment instanceof MenuFragment && ((MenuFragment)currentFragment).categoryVisibility == View.VISIBLE)
			((MenuFragment)currentFragment).setCategoryVisibility(View.GONE);
		else if(bottomNavigation.getCurrentItem() > 0){
			bottomNavigation.setCurrentItem(0);
		}else if(isRegisteredUser)
		  if(AppSession.getInstance(this).getCurrentOrderId() > 0){
			pendingMarketLaunch = 2;
			(new AlertDialogBuilder(MenuListActivity.this))
    		  .show(MenuListActivity.this, 
  			"There is currently active order.This will clear current order.Do you want to continue?", 
  			getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
		  }else{
			// With no active order there is nothing to confirm, so the bar is reset and the screen
			// closes at once.
			resetOrderState();
			finish();
		  }
		else
		 super.onBackPressed();
	}

	/**
	 * Chooses the slide direction from the positions: going from profile (1) to more (3) slides in
	 * from the right, more (3) to menu (0) slides in from the left, and an equal position has no
	 * animation. The first fragment is added, and later ones replace it.
	 */
	public void setCurrentFragment(Fragment fragment, int fragmentPos){
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if(fragmentPosition < fragmentPos)
		    fragmentTransaction.setCustomAnimations(R.anim.fragment_enter_from_right, R.anim.fragment_exit_from_left);
		else if(fragmentPosition != fragmentPos)
			fragmentTransaction.setCustomAnimations(R.anim.fragment_enter_from_left, R.anim.fragment_exit_from_right);
		
		if(currentFragment != null)
		  fragmentTransaction.replace(R.id.fragmentContainer, fragment);
		else
		  fragmentTransaction.add(R.id.fragmentContainer, fragment);	

		fragmentTransaction.commit();
		// The fields are updated right after commit, although the transaction itself runs later,
		// so tab checks see the new fragment at once.
		currentFragment = fragment;
		this.fragmentPosition = fragmentPos;
	}
	
	/**
	 * Reloads the category list for the current categoryType before building a new MenuFragment
	 * with the current category, scroll and restaurant arguments.
	 */
	public void showMenuFragment(){
		setToolbarTitle("", false);
        setToolbarBackground();
		loadMenuItems();
        
        Fragment menuFragment = new MenuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        bundle.putString("categoryType", categoryType);
		bundle.putInt("menuListScrollPos", getIntent().getIntExtra("menuListScrollPos", -1));
        bundle.putString("isCouponApplied", couponStatus);
        bundle.putString("restoRating", restoRating);
        bundle.putString("cuisines", cuisines);
        menuFragment.setArguments(bundle);
        
        setCurrentFragment(menuFragment, 0);
		// Cleared after it is passed, so the coupon status reaches only this one menu fragment.
		couponStatus = null;
	}
	
	public void showOffersFragment(){
		setToolbarTitle("Offers", false);
		Fragment couponFragment = new CouponOffersFragment();
		setCurrentFragment(couponFragment, 2);
		// Opening offers clears the badge on index 2 that MenuLoadTask set.
		updateCartBadge(0);
	}
	
	public void showProfileFragment(){
		setToolbarTitle("My Profile", false);
		
		Fragment profileFragment = new ProfileFragment();
		Bundle bundle = new Bundle();
        bundle.putBoolean("isFromMasterSearch", false);
		profileFragment.setArguments(bundle);

		setCurrentFragment(profileFragment, 1);
	}
	
	public void showMoreFragment(){
		setToolbarTitle("More Options", false);

		Fragment moreMenuFragment = new MoreMenuFragment();
		setCurrentFragment(moreMenuFragment, 3);
	}
	
	@Override
	public void onMenuSelected(int id, int status, int position) {
	}
	
	/**
	 * Loads categories filtered by categoryType. When the list is not empty, an extra Product with
	 * position -11 is inserted at index 0; a null or empty list gets nothing added.
	 */
	public void loadMenuItems(){
		MenuCategoryService mcs = new MenuCategoryService(getApplicationContext());
        ArrayList<Product> catalogItems = mcs.getFilteredCategories(categoryType);
		if(catalogItems != null && catalogItems.size() > 0){
			Product product = new Product();
			product.setPosition(-11);
			catalogItems.add(0, product);
		}
		
        new MenuCategoryAdapter(catalogItems, this, null);
	}
	
	/**
	 * Builds a themed dialog from a layout instead of using the standard dialog content. The
	 * header shows the restaurant name, or the app name when that name is blank.
	 */
	public void showFacebookLikePopup(String message){
		 LayoutInflater inflater = getLayoutInflater();
		 View dialogLayout = inflater.inflate(R.layout.popup_fblikeshare_layout, null);
		 
     	 dialogLayout.setBackgroundColor(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_BACKGROUND_COLOR"));
         View headerLayout = dialogLayout.findViewById(R.id.layoutHeader);
         headerLayout.setBackgroundColor(ThemeColors.getColor2(getApplicationContext(), "APP_CUST_THEME_COLOR"));

		 final AlertDialog dialog = (new AlertDialog.Builder(this)).create();
		 dialog.setView(dialogLayout, 0, 0, 0, 0);

		 final String HEADER = AppSession.getInstance(this).getRestaurantName();
		 
		 TextView txtView = dialogLayout.findViewById(R.id.txtViewHeaderTitle);
		 txtView.setText(AppUtil.isBlank(HEADER)?getResources().getString(R.string.app_name):HEADER);
		 // In test mode the header text is white instead of the theme header color.
		 int headerTxtColor =  AppUtil.isTestMode() ? Color.WHITE:ThemeColors.getColor2(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");
         txtView.setTextColor(headerTxtColor);


		 final int bodyTxtColor = ThemeColors.getColor2(getApplicationContext(), "APP_CUST_BODY_TEXT_COLOR"); 

		 txtView = dialogLayout.findViewById(R.id.txtViewMsg);
		 txtView.setTextColor(bodyTxtColor);
		 txtView.setText(message);

		  String pageID = null;
		  // The page id comes from the session for unregistered users; registered users get a
		  // fixed page address.
		  if(!isRegisteredUser)
		    pageID = AppSession.getInstance(this).getFacebookPageUrl();
		  else
			pageID = "https://www.facebook.com/ExampleRestaurantPage";
          				
		  // With a blank page id the LikeView is hidden, so the dialog shows only the message and
		  // the buttons.
		  if(!AppUtil.isBlank(pageID)){
            LikeView likeView = (LikeView) dialogLayout.findViewById(R.id.likeView);
        	likeView.setLikeViewStyle(LikeView.Style.BUTTON);
        	likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.TOP);
        	likeView.setObjectIdAndType(pageID, LikeView.ObjectType.PAGE);
        	
        	likeView.setVisibility(View.VISIBLE);
		  }else{
			View likeView = dialogLayout.findViewById(R.id.likeView);
			likeView.setVisibility(View.GONE);
		  }
			
		  // The do-not-ask choice is saved on every change of the checkbox, not when the dialog
		  // closes.
		  CheckBox checkboxDoNotAsk = dialogLayout.findViewById(R.id.checkboxDoNotAsk);
		  checkboxDoNotAsk.setTextColor(bodyTxtColor);
		  checkboxDoNotAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	  LocationPrefs lp = new LocationPrefs(MenuListActivity.this.getApplicationContext()); 
              lp.setFbLikeDoNotAsk(isChecked);
           }
          });

		  View.OnClickListener listenerQuit = new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
		         dialog.dismiss();
		     }
	      };
		  
		  View btnQuitPopup = dialogLayout.findViewById(R.id.btnQuitPopup);
		  btnQuitPopup.setVisibility(View.VISIBLE);
		  btnQuitPopup.setOnClickListener(listenerQuit);
		  
		  View btnPopupShare = dialogLayout.findViewById(R.id.btnShareFacebookButton); 
		  btnPopupShare.setVisibility(View.GONE);
			
	      // The dialog is not shown once the activity is finishing.
	      if(!this.isFinishing())
	        dialog.show();
	}
	
	/**
	 * Offers an app upgrade in a themed dialog. The quit button is hidden, so the Yes and No
	 * buttons are the ones that close it.
	 */
	public void showUpgradePopup(){
		 LayoutInflater inflater = getLayoutInflater();
		 View dialogLayout = inflater.inflate(R.layout.popup_upgrade_dialog_layout, null);
		 
		 final int bgColor = ThemeColors.getColor2(getApplicationContext(), "APP_CUST_BACKGROUND_COLOR");
		 dialogLayout.setBackgroundColor(bgColor);
		  
		 final int themeColor = ThemeColors.getColor2(this, "APP_CUST_THEME_COLOR");
	     final int headerTxtColor =  ThemeColors.getColor2(this, "APP_CUST_HEADER_TEXT_COLOR");
	     
	     View layoutHeader =  dialogLayout.findViewById(R.id.layoutHeader);
	     layoutHeader.setBackgroundColor(themeColor);
         
	     final AlertDialog dialog = (new AlertDialog.Builder(this)).create();
		 dialog.setView(dialogLayout, 0, 0, 0, 0);

		 final String HEADER = AppSession.getInstance(this).getRestaurantName(); 
		 TextView txtView = dialogLayout.findViewById(R.id.txtViewHeaderTitle);
         int txtColor = AppUtil.isTestMode() ? Color.WHITE:ThemeColors.getColor2(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");
		 txtView.setTextColor(txtColor);
         txtView.setText(AppUtil.isBlank(HEADER)?getResources().getString(R.string.app_name):HEADER);
		 
         View btnQuitPopup = dialogLayout.findViewById(R.id.btnQuitPopup);
         btnQuitPopup.setVisibility(View.GONE);		  
		 
		 CheckBox checkboxDoNotAsk =  dialogLayout.findViewById(R.id.checkboxDoNotAsk);
         checkboxDoNotAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	     if(isChecked) {
    	        LocationPrefs prefs = new LocationPrefs(MenuListActivity.this);
                // Checking stores the current app version, parsed as an int, with the do-not-ask
                // flag; unchecking stores false and 0.
                prefs.setUpgradeDoNotAsk(true, TextUtils2.parseInt(AppSession.getInstance(getApplicationContext()).getAppVersion()));
    	     }else{
    	        LocationPrefs prefs = new LocationPrefs(MenuListActivity.this);
	            prefs.setUpgradeDoNotAsk(false, 0);
    	     }
          }
         });
		 
          Button btnYes = dialogLayout.findViewById(R.id.btnYes);
	      btnYes.setBackgroundColor(themeColor);
		  btnYes.setTextColor(headerTxtColor);
	      btnYes.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
     		   // Yes opens the upgrade URL from the session and then dismisses the dialog.
     		   tryOpenUrl(AppSession.getInstance(getApplicationContext()).getUpgradeUrl());
		       dialog.dismiss();
		     }
		  });
	      Button btnNo = dialogLayout.findViewById(R.id.btnNo);
	      btnNo.setTextColor(headerTxtColor);
		  btnNo.setBackgroundColor(themeColor);
		  btnNo.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener(){
	      @Override
          public void onClick(View v){
      		 dialog.dismiss();
	      }
		 });
		 if(!this.isFinishing())
		  dialog.show();
	}
	
	/**
	 * After the active order is gone the bottom bar is rebuilt, so the cart tab and its badge
	 * disappear.
	 */
	private void resetOrderState(){
		// The bar is rebuilt on the same view, and the rebuild selects the Menu tab.
		bottomNavigation.removeAllItems();
		setupBottomNavigation();
	}

	private void showTechPropPopup(){
		// Shows a message that an update is in progress. It is called from launch handling and
		// from the "OnTechPropChange" broadcast.
		new AlertDialogBuilder().showMessage(this, getResources().getString(R.string.msgUpdateInProgress));
	}

	@Override
	public void onDismiss(){
		// After a dismissed dialog, the Menu tab is selected again.
		bottomNavigation.setCurrentItem(0);
	}
}
