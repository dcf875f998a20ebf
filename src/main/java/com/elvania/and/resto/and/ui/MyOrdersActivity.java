package com.elvania.and.resto.and.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.imenu4u.restaurant.lovinghut.R;

/**
 * My orders: OrderHistoryFragment and FavouriteOrdersFragment in tabs. Extra "isFromMasterSearch"
 * lists the orders of every restaurant. MarkFavouriteDialog reloads the list through
 * currentFragment.
 */
public class MyOrdersActivity extends BaseActivity {

	Fragment currentFragment;
	boolean isFromMasterSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		initToolbar();
		setToolbarTitle("My Orders");
		isFromMasterSearch = getIntent().getBooleanExtra("isFromMasterSearch", false);
		TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
		tabs.addTab(tabs.newTab().setText("My Orders"));
		tabs.addTab(tabs.newTab().setText("Favourites"));
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			public void onTabSelected(TabLayout.Tab tab) {
				showTab(tab.getPosition());
			}
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		showTab(0);
	}

	void showTab(int position) {
		currentFragment = position == 0 ? OrderHistoryFragment.newInstance(isFromMasterSearch)
				: FavouriteOrdersFragment.newInstance(isFromMasterSearch);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, currentFragment).commit();
	}
}
