/*
 * Runs the gift card purchase flow as a stack of fragments in one container: the list (GCLIST),
 * buy form (BUYGC), payment (GCPAY) and acknowledgement (GCPAYSUCCESS). Fragment callbacks move
 * the flow forward: onBuyClicked opens the form, onPaymentRequested opens payment and onResult
 * opens the acknowledgement. In test mode, when opened from restaurant selection, a drawer holding
 * a multi-choice restaurant list sets the comma-separated ids that filter the gift card list.
 * Otherwise the ids are fixed to the session restaurant and the drawer stays locked. Leaving the
 * payment screen needs a confirmation first, and onOrderClearConfirmed checks the inherited
 * pendingMarketLaunch flag before it goes back.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.config.AppSession;
import app.data.model.Order;
import app.data.model.OfferRule;
import app.order.service.RestaurantDao;
import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Set;

public class BuyGiftCardActivity extends BaseActivity implements MenuCallback, 
																 RestaurantGiftCardAdapter.OnGiftCardActionListener, BuyGiftCardFragment.PaymentListener, 
																 PaymentFormFragment.PaymentResultCallback,
																 PaymentActivityListener{

	/**
	 * Drives the filter icon: the filled icon while at least one restaurant is checked.
	 */
	boolean hasFilters;
	boolean fromRestaurantSelection;
	DrawerLayout drawerLayout;
	ListView filterList;
	long[] checkedRestaurantIds;
	SparseBooleanArray checkedPositions;
	RestaurantListAdapter restaurantAdapter;
	ArrayList<OfferRule> restaurants;
	/**
	 * Kept so a change of filter can reload the list in place; the back stack listener finds it
	 * again by its GCLIST tag.
	 */
	GiftCardListFragment restListFragment = null;
	MenuItem filterMenuItem;
	
	/**
	 * Comma-separated restaurant ids passed to the list fragment, such as "3,7", or null before
	 * any are chosen.
	 */
	String selectedRestIds = null;

	private void showGiftCardFragment(Order reservation) {
		setFilterMenuVisible(false);
		setToolbarTitle(getResources().getString(R.string.lblTitleBuyGiftcard));
		Fragment rtFragment = new BuyGiftCardFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("gcData", reservation);
		
		rtFragment.setArguments(bundle);

		androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager()
												.beginTransaction();
		transaction.replace(R.id.fragmentContainer, rtFragment);
		transaction.addToBackStack("BUYGC");
		transaction.commit();
	}
	
	private void showPaymentFragment(Bundle orderInfo) {
		setFilterMenuVisible(false);
		setToolbarTitle(getResources().getString(R.string.lblPayment));
		Fragment payFragment = new PaymentFormFragment();
		payFragment.setArguments(orderInfo);

		androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager()
												.beginTransaction();
		transaction.replace(R.id.fragmentContainer, payFragment, "GCPAY");
		transaction.addToBackStack("GCPAY");
		transaction.commit();
	}
	
	private void showPaymentSuccessFragment(Bundle orderData) {
		setFilterMenuVisible(false);
		setToolbarTitle("Payment Done");
		Fragment ackFragment = new GiftCardAckFragment();
		ackFragment.setArguments(orderData);

		androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager()
												.beginTransaction();
		transaction.replace(R.id.fragmentContainer, ackFragment);
		transaction.addToBackStack("GCPAYSUCCESS");
		transaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buygiftcard);
		
		initToolbar();
		setToolbarTitle(getResources().getString(R.string.lblTitleBuyGiftcard));
		
		// The default is the field's current value, which is false on a new instance.
		fromRestaurantSelection = getIntent().getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		filterList = (ListView) findViewById(R.id.listviewFilters);

		if (AppUtil.isTestMode() && fromRestaurantSelection) {
			drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

				@Override
				public void onDrawerSlide(View arg0, float arg1) {
				}

				@Override
				public void onDrawerOpened(View arg0) {
					setToolbarTitle("Select Restaurant");
					invalidateOptionsMenu();
				}

				@Override
				public void onDrawerClosed(View arg0) {
					setToolbarTitle(getResources().getString(R.string.lblTitleBuyGiftcard));
					long[] selectedRestaurants = filterList.getCheckedItemIds();
					checkedPositions = filterList.getCheckedItemPositions();
					StringBuffer buff = null;
					// Joins the checked ids with commas; ids 3 and 7 give "3,7", and no checked
					// ids leaves buff null.
					for(int i=0, size = selectedRestaurants.length; i<size; i++) {
						if(buff == null) {
							buff = new StringBuffer(String.valueOf(selectedRestaurants[i]));
						} else {
							buff.append(",").append(String.valueOf(selectedRestaurants[i]));
						}
					}
					
					hasFilters = selectedRestaurants.length > 0 ? true : false;
					// Reloads only when the selection changed. The middle clause catches buff
					// being null, so the last clause reaches buff.toString() only when buff is not
					// null.
					if((selectedRestIds == null && buff != null) || 
					   (buff == null && selectedRestIds != null) || 
					   (selectedRestIds != null && !selectedRestIds.equals(buff.toString()))) {
						
						selectedRestIds = buff != null ? buff.toString() : null;
						// An empty selection falls back to the session restaurant when its id is
						// above zero; with id 5, clearing "3,7" gives "5".
						if(AppSession.getInstance(getApplicationContext()).getRestaurantId() > 0 && selectedRestIds == null) {
							selectedRestIds = ""+AppSession.getInstance(getApplicationContext()).getRestaurantId();
						}
						if(restListFragment != null) {
							restListFragment.loadGiftCards(selectedRestIds);
						}
					}
					
					invalidateOptionsMenu();
					
				}

				@Override
				public void onDrawerStateChanged(int i) {
					if (checkedRestaurantIds != null
							&& checkedRestaurantIds.length > 0) {
						restoreCheckedItems(checkedRestaurantIds);
					}
				}
			});
			
			
			filterList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		} else {
			// Without the drawer, the list is always filtered to the session restaurant, for
			// example "12".
			selectedRestIds = ""+AppSession.getInstance(this).getRestaurantId();
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		// Runs after selectedRestIds is set, because the fragment gets the ids through its
		// arguments.
		showRestaurantListFragment();
		
		
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// A count of 1 means only the list entry is left, so the list's title and filter
				// menu come back.
				if(getSupportFragmentManager().getBackStackEntryCount() == 1){
					Fragment fragment = getSupportFragmentManager().findFragmentByTag("GCLIST");									
					restListFragment = (fragment instanceof GiftCardListFragment) ? (GiftCardListFragment)fragment: null;									
					setFilterMenuVisible(true);
					setToolbarTitle(getString(R.string.lblTitleBuyGiftcard));
				}
			}
		});
	}
	

	private void showRestaurantListFragment() {
					
		GiftCardListFragment rsFragment = new GiftCardListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("selectedRestIDs", selectedRestIds);		
		rsFragment.setArguments(bundle);

		androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager()
												.beginTransaction();
		// The list is added rather than replaced and gets its own back stack entry, so it is
		// always the bottom entry.
		transaction.add(R.id.fragmentContainer, rsFragment, "GCLIST");		
		transaction.addToBackStack("GCLIST");
		transaction.commit();
	 
		// Assigned directly because commit is asynchronous, and the fragment is not yet findable
		// by tag at this point.
		restListFragment = rsFragment;
	}
	
	private void setFilterMenuVisible(boolean visibility) {
		if (filterMenuItem != null) {
			filterMenuItem.setVisible(visibility);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.application_menu, menu);
		menu.findItem(R.id.action_home).setVisible(false);
		// The filter item is only shown in test mode from restaurant selection; the same flags set
		// up the drawer in onCreate.
		if(AppUtil.isTestMode() && fromRestaurantSelection) {
			filterMenuItem = menu.findItem(R.id.action_filter);
			filterMenuItem.setIcon(hasFilters? 
					R.drawable.fill_filter : R.drawable.newfilter);
			filterMenuItem.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_filter) {
			if (drawerLayout.isDrawerOpen(filterList)) {
				drawerLayout.closeDrawer(filterList);
			} else {
				drawerLayout.openDrawer(filterList);
			}
			return true;
		} else if (id == android.R.id.home) {
			// Up closes an open drawer first; only with the drawer shut does it move back through
			// the flow.
			if(filterList != null && drawerLayout.isDrawerOpen(filterList)) {
				drawerLayout.closeDrawer(filterList);
			} else {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("GCPAY");		
				if (fragment != null && fragment.isVisible()) {
					// Marks the pending back move that onOrderClearConfirmed carries out if the
					// user confirms.
					pendingMarketLaunch = 1;
					AlertDialogBuilder alertDialogHelper = new AlertDialogBuilder(BuyGiftCardActivity.this);
					alertDialogHelper.show(this, getString(R.string.lblMsgCancelPayment), getString(R.string.lblYesNo_Yes), getString(R.string.lblYesNo_NO));
				} else {
					if(!popBackStackIfNeeded()){
						finish();
					}
				}		
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("GCPAY");		
		if (fragment != null && fragment.isVisible()) {
			pendingMarketLaunch = 1;
			AlertDialogBuilder alertDialogHelper = new AlertDialogBuilder(BuyGiftCardActivity.this);
			alertDialogHelper.show(this, getString(R.string.lblMsgCancelPayment), getString(R.string.lblYesNo_Yes), getString(R.string.lblYesNo_NO));
		} else {
			if(!popBackStackIfNeeded()){
				super.onBackPressed();
			}
		}		
	}

	private boolean popBackStackIfNeeded() {
		// Four entries are list, form, payment and acknowledgement; popping to GCLIST with flag 0
		// keeps the list and drops the three above it.
		if(getSupportFragmentManager().getBackStackEntryCount() == 4) { //Actual stack count before popping is 4, so after pop back stack will with list fragment (i.e. count=1)
			getSupportFragmentManager().popBackStack("GCLIST", 0);
			return true;
		}else {
			// popBackStack is asynchronous, so the count read next still includes the entry being
			// popped. Two or more means the list remains, so the caller should not close the
			// activity.
			getSupportFragmentManager().popBackStack();
			if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(!fromRestaurantSelection) {
			menu.findItem(R.id.action_filter).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Reapplies each stored checked or unchecked state from checkedPositions to the list positions
	 * it records.
	 */
	public void restoreCheckedItems(long[] checkedRestaurantIds) {
		if (checkedRestaurantIds.length > 0 && checkedRestaurantIds != null) {
			for (int i = 0; i < checkedRestaurantIds.length; i++) {
				if (checkedPositions.valueAt(i)) {
					filterList.setItemChecked(checkedPositions.keyAt(i), true);
				} else {
					filterList.setItemChecked(checkedPositions.keyAt(i), false);
				}
			}
		}
	}

	@Override
	public void onSelectionChanged(Set<Integer> selectedChoiceList) {
		// The list is built once from the ids first received, with a fixed entry at position 0;
		// later calls reuse it and only make a new adapter.
		if (restaurants == null){		
			RestaurantDao rDao = new RestaurantDao(this);
			String restIds = TextUtils.join(",", selectedChoiceList);
			restaurants = rDao.getDeploymentsInList(restIds);
			
			OfferRule omr = new OfferRule();
			omr.setMaxPerUser(0);
			omr.setSourceId("DineHub");
			restaurants.add(0, omr);
			restaurantAdapter = new RestaurantListAdapter(this, restaurants);
			filterList.setAdapter(restaurantAdapter);
		} else {
			filterList.setAdapter(new RestaurantListAdapter(this, restaurants));
		}

	}

	@Override
	public void onMenuEvent(String source, String eventType) {
		
	}

	@Override
	public void onOrderClearConfirmed(boolean isConfirmed) {
		if(isConfirmed) {
			// Only a confirmation raised by back or Up on the payment screen, which sets the flag
			// to 1, moves the flow back.
			if(pendingMarketLaunch == 1) {
				setToolbarTitle(getString(R.string.lblTitleBuyGiftcard));
				if(!popBackStackIfNeeded()) {
					super.onBackPressed();			
				} 
			}
			// Cleared after any confirmation so a later one does not move back again.
			pendingMarketLaunch = 0;
		}
	}

	@Override
	public void onPaymentRequested(Bundle data) {
		showPaymentFragment(data);		
	}

	@Override
	public void onResult(Bundle buyGiftCardData) {
		showPaymentSuccessFragment(buyGiftCardData);
		
	}

	@Override
	public void onRestaurantSelected(CheckoutStep item) {
		
	}

	@Override
	public void onMenuSelected(int categoryId, int quantity, int priceTag) {
		
	}

	@Override
	public void onBuyClicked(Order giftcardData) {
		showGiftCardFragment(giftcardData);
		
	}
	
}
