/*
 * Hosts the voucher purchase flow inside one fragment container. The voucher list sits at the
 * bottom of the back stack under the tag and name "VCLIST". From there the flow moves to buy or
 * cart screens, then payment (tagged "VCPAY"), then payment done, each replacing the previous
 * screen on the back stack. A multi-select drawer of restaurants filters the list only in test
 * mode when the activity was opened from restaurant selection. Closing that drawer turns the
 * checked ids into a comma-separated string for the list fragment. Up navigation walks the back
 * stack and asks for confirmation while payment is visible; the hardware back button simply
 * finishes the activity.
 */
package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import app.util.AppUtil;
import app.data.model.OfferRule;
import app.order.service.RestaurantDao;
import app.config.AppSession;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Set;

public class VoucherActivity extends BaseActivity implements MenuCallback,VoucherAdapter.VoucherActionListener, BuyVoucherFragment.PaymentRequestListener
		,PaymentFormFragment.PaymentResultCallback, PaymentActivityListener,
		BuyVoucherListFragment.OnFabClickListener{

	boolean fromRestaurantSelection;
	DrawerLayout drawerLayout;
	ListView filterList;
	MenuItem filterMenuItem;
	boolean hasFilters;
	BuyVoucherListFragment listFragment = null;
	/**
	 * Comma-separated restaurant ids for the list fragment, or null when no filter applies.
	 */
	String selectedRestIds = null;
	ArrayList<OfferRule> restaurants = null;

	/**
	 * With exactly four entries, pops back to the VCLIST entry. Otherwise it pops one entry. That
	 * pop is queued rather than done at once, so the count read afterwards is still the count
	 * before the pop. For example, with only VCLIST on the stack the count is 1, the method
	 * returns false, and callers finish the activity.
	 */
	private boolean popBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		if(fm.getBackStackEntryCount() == 4){
			// Flag 0 pops everything above the most recent "VCLIST" entry but keeps that entry
			// itself.
			fm.popBackStack("VCLIST",0);
			return true;
		}
		fm.popBackStack();

		return fm.getBackStackEntryCount() > 1;
	}

	private void setupViews(){
		initToolbar();
		setToolbarTitle("Buy Voucher Online");

		Intent intent = getIntent();
		// The current field value is the default, so it is false unless the intent sets it.
		fromRestaurantSelection = intent.getBooleanExtra("isFromRestaurantSelection", fromRestaurantSelection);

		drawerLayout = findViewById(R.id.drawer_layout);

		// The drawer listener and the multi-choice list are set up only in this mode; otherwise
		// filterList stays null until loadRestaurantFilters runs.
		if(AppUtil.isTestMode() && fromRestaurantSelection) {
			drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					setToolbarTitle("Select Restaurant");
					invalidateOptionsMenu();
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					setToolbarTitle(getResources().getString(R.string.lblTitleVoucher));
					// The ids come from the list adapter's item ids. For example, restaurants 3
					// and 7 checked give "3,7", while no checks leave sb null.
					long[] ids = filterList.getCheckedItemIds();
					StringBuilder sb = null;
					for(long id : ids){
						if(sb == null){
							sb = new StringBuilder(String.valueOf(id));
						}else {
							sb.append(",").append(id);
						}
					}

					hasFilters = ids.length > 0;
					// re-filter only when the checked restaurant selection changed
					if((selectedRestIds == null && sb != null) || (sb == null && selectedRestIds != null) || (selectedRestIds != null && !selectedRestIds.equals(sb.toString()))) {
						// Clearing every check falls back to the session restaurant when its id is
						// above 0, so the list is not left unfiltered.
						selectedRestIds = sb != null ? sb.toString() : null;
						if(AppSession.getInstance(getApplicationContext()).getRestaurantId() > 0 && selectedRestIds == null)
							selectedRestIds = AppSession.getInstance(getApplicationContext()).getRestaurantId()+"";
						if(listFragment != null)
							listFragment.setSelectedRestIds(selectedRestIds);
					}
					// Rebuilds the menu so onCreateOptionsMenu switches the filter icon to match
					// hasFilters.
					invalidateOptionsMenu();
				}

				@Override
				public void onDrawerStateChanged(int newState) {
				}
			});

			filterList = findViewById(R.id.listviewFilters);
			filterList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}else {
			// Outside filter mode, the list is fixed to the session restaurant and the drawer
			// cannot be opened.
			selectedRestIds = AppSession.getInstance(this).getRestaurantId()+"";
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		// After recreation, the fragment manager has already restored the list, so it is reused
		// instead of adding a second one.
		Fragment restoredList = getSupportFragmentManager().findFragmentByTag("VCLIST");
		if(restoredList instanceof BuyVoucherListFragment)
			listFragment = (BuyVoucherListFragment) restoredList;
		else
			showVoucherList();
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				FragmentManager fm = getSupportFragmentManager();
				// A single entry means only the list remains, so the list reference, filter item
				// and title are restored.
				if(fm.getBackStackEntryCount() == 1) {
					Fragment fragment = fm.findFragmentByTag("VCLIST");
					listFragment = fragment instanceof BuyVoucherListFragment ? (BuyVoucherListFragment) fragment : null;
					setFilterMenuVisible(true);
					setToolbarTitle(getString(R.string.lblTitleVoucher));
				}
			}
		});
	}

	@Override
	public void onRestaurantSelected(CheckoutStep step){}

	@Override
	public void onOrderClearConfirmed(boolean confirmed) {
		// pendingMarketLaunch is 1 only while the cancel-payment question from
		// onOptionsItemSelected is open; a yes then navigates back as up navigation would.
		if (confirmed && pendingMarketLaunch == 1) {
			if (!popBackStack()) {
				finish();
			}
		}
		// Cleared after every answer so a later unrelated confirmation does nothing here.
		pendingMarketLaunch = 0;
	}

	public void showBuyVoucher() {
		setFilterMenuVisible(false);
		Bundle extras = new Bundle();

		setToolbarTitle(getString(R.string.lblTitleVoucher));

		Fragment fragment = new BuyVoucherFragment();
		fragment.setArguments(extras);

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// Replaces the current screen and adds an unnamed back stack entry, so one pop returns to
		// the previous screen.
		trans.replace(R.id.fragmentContainer, fragment);
		trans.addToBackStack(null);
		trans.commit();
	}

	private void showPayment(Bundle extras) {
		setFilterMenuVisible(false);
		setToolbarTitle(getString(R.string.lblPayment));

		Fragment fragment = new PaymentFormFragment();
		fragment.setArguments(extras);

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// The "VCPAY" tag lets up navigation detect that the payment screen is showing.
		trans.replace(R.id.fragmentContainer, fragment, "VCPAY");
		trans.addToBackStack("BUYVOUCHER");
		trans.commit();
	}

	private void showCart(){
		setFilterMenuVisible(false);

		setToolbarTitle("Voucher Cart");

		Fragment fragment = new VoucherCartFragment();
		Bundle extras = new Bundle();

		fragment.setArguments(extras);

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.fragmentContainer, fragment);
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * Uses add rather than replace, and names the entry "VCLIST" so popBackStack can return to it
	 * by name. The current filter goes in under "selectedRestIDs".
	 */
	private void showVoucherList(){

		BuyVoucherListFragment vcListFragment = new BuyVoucherListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("selectedRestIDs", selectedRestIds);
		vcListFragment.setArguments(bundle);

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.add(R.id.fragmentContainer, vcListFragment, "VCLIST");
		trans.addToBackStack("VCLIST");
		trans.commit();
		// The reference is kept so drawer changes can be pushed straight to the list.
		this.listFragment = vcListFragment;
	}

	private void showPaymentDone(Bundle extras) {
		setFilterMenuVisible(false);
		setToolbarTitle(getString(R.string.lblPaymentDone));

		Fragment fragment = new VoucherPaymentDoneFragment();
		fragment.setArguments(extras);

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.fragmentContainer, fragment);
		trans.addToBackStack("BUYVOUCHER");
		trans.commit();
	}

	private void setFilterMenuVisible(boolean visible) {
		// The item is null until the menu has been created in filter mode.
		if(filterMenuItem != null)
			filterMenuItem.setVisible(visible);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_voucher);
		setupViews();
		// Creates the activity-scoped CartViewModel, or returns the existing one; fragments that
		// ask for it through this activity share the same instance.
		CartViewModel cartVM = ViewModelProviders.of(this).get(CartViewModel.class);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.application_menu, menu);
		menu.findItem(R.id.action_home).setVisible(false);

		// Only in filter mode is the item kept in a field and shown; its icon is filled while any
		// restaurant is checked.
		if(AppUtil.isTestMode() && fromRestaurantSelection) {
			filterMenuItem = menu.findItem(R.id.action_filter);
			filterMenuItem.setIcon(hasFilters ? R.drawable.fill_filter : R.drawable.newfilter);
			filterMenuItem.setVisible(true);
		}
		return true;
	}

	@Override
	public void onMenuSelected(int featureId, int groupId, int menuItemId) {

	}

	@Override
	public void onMenuEvent(String event, String value) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_filter) {
			if (drawerLayout.isDrawerOpen(filterList))
				drawerLayout.closeDrawer(filterList);
			else
				drawerLayout.openDrawer(filterList);
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			// While the drawer is open, home only closes it and leaves the back stack unchanged.
			if (filterList == null || !drawerLayout.isDrawerOpen(filterList)) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("VCPAY");
				if (fragment != null && fragment.isVisible()) {
					// Leaving a visible payment screen needs confirmation; the dialog's answer is
					// handled elsewhere using pendingMarketLaunch.
					this.pendingMarketLaunch = 1;
					new AlertDialogBuilder(this).show(VoucherActivity.this,
							getString(R.string.lblMsgCancelPayment)
							, getString(R.string.lblYesNo_Yes)
							, getString(R.string.lblYesNo_NO));
				} else {
					if (!popBackStack()) {
						finish();
					}
				}
			} else {
				drawerLayout.closeDrawer(filterList);
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs on every menu refresh, hiding the filter item whenever the activity was not opened
		// from restaurant selection.
		if(!fromRestaurantSelection)
			menu.findItem(R.id.action_filter).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the whole flow at once, without walking the fragment back stack.
		finish();
	}

	@Override
	public void onBuyClicked(VoucherData item) {

	}

	@Override
	public void onAddClick() {
		showCart();
	}

	@Override
	public void onPaymentRequested(Bundle extras) {
		showPayment(extras);
	}

	@Override
	public void onResult(Bundle extras) {
		showPaymentDone(extras);
	}

	@Override
	public void onVouchersUpdated(ArrayList<VoucherData> items) {

	}

	/**
	 * The restaurant list is loaded from the DAO only on the first call, using the ids joined by
	 * commas, such as {4, 9} giving "4,9" in set iteration order. Later calls reuse the cached
	 * list and ignore restIdList.
	 */
	public void loadRestaurantFilters(Set<Integer> restIdList) {
		RestaurantListAdapter adapter;
		if(restaurants == null){
			RestaurantDao dao = new RestaurantDao(this);
			String commaSeperatedIds = TextUtils.join(",", restIdList);
			this.restaurants = dao.getDeploymentsInList(commaSeperatedIds);

			// filterList is looked up again here because it stays null when setupViews ran outside
			// filter mode.
			filterList = findViewById(R.id.listviewFilters);
			filterList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			adapter = new RestaurantListAdapter(this, this.restaurants);
		}else{
			adapter = new RestaurantListAdapter(this, this.restaurants);
		}

		filterList.setAdapter(adapter);
	}

}
