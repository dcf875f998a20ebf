/*
 * Shows a menu item's price options as tabs above a paged set of AddToOrderFragment pages, one
 * page per price. onCreate reads the item and order-line ids from the launching intent, then
 * setupTabs fills the shared tabTitles, tabAmounts and tabCount lists. The pager adapter later
 * reads those same fields, so setupTabs must run before the adapter is attached. Tab selection and
 * page swipes are wired both ways so the two always show the same index.
 */
package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config.AppSession;
import app.data.model.Invoice;
import app.data.model.PaymentSummary;
import app.data.model.Product;
import app.order.service.MenuCategoryService;
import app.order.service.MenuItemService;
import app.order.service.OrderItemService;
import app.util.AppUtil;
import app.util.ThemeColors;
import app.util2.TextUtils2;

import com.facebook.FacebookSdk;
import com.google.android.material.tabs.TabLayout;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class Add2OrderActivity extends BaseActivity implements MenuCallback,
		AddToOrderFragment.OnModifiableOptionListener {

	private ViewPager pager;

	/**
	 * Both ids stay 0 until onCreate reads them from the intent; setupTabs relies on them being
	 * set first.
	 */
	private int menuId = 0;
	private int appOrderDetailId = 0;

	/**
	 * Page count for the adapter; it always equals tabTitles.size() once setupTabs has run.
	 */
	private int tabCount = 0;
	ArrayList<String> tabTitles;
	ArrayList<Float> tabAmounts;
	PaymentSummary orderDetailData;

	@Override
	public void onMenuSelected(int categoryId, int menuId, int appOrderDetailId) {

	}

	private void setupTabs(final TabLayout tabLayout) {
		View tabStrip = tabLayout.getChildAt(0);
		if (tabStrip instanceof LinearLayout) {
			LinearLayout slidingTabStrip = (LinearLayout) tabStrip;
			slidingTabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			GradientDrawable verticalDivider = new GradientDrawable();
			verticalDivider.setColor(getResources().getColor(R.color.lightGray));
			// Divider is 4 px wide and 2 px tall, drawn only between tabs because of
			// SHOW_DIVIDER_MIDDLE.
			verticalDivider.setSize(4, 2);
			slidingTabStrip.setDividerDrawable(verticalDivider);
		}
		String paymentCurrency = AppSession.getInstance(this).getCurrencySymbol();

		MenuItemService menuItemService = new MenuItemService(Add2OrderActivity.this);
		Invoice ppnItem = menuItemService.getItem(menuId, null);

		toolbar.setBackground(getDrawable(R.drawable.toolbar_background_img));

		((TextView) findViewById(R.id.customToolbarTitle))
				.setText(ppnItem.getCustomerName());

		if(isRegisteredUser) {
			toolbar.setSubtitle(AppSession.getInstance(getApplicationContext()).getRestaurantName());
		}

		tabTitles = new ArrayList<String>();
		tabAmounts = new ArrayList<Float>();

		// A positive appOrderDetailId means an existing order line is being edited, so only that
		// line's saved price becomes a tab. Otherwise each of the item's three prices above zero
		// adds one tab, labelled from its category. For example, price1 = 5.5, price2 = 0 and
		// price3 = 7 give two tabs, titled with label1 and label3.
		if(appOrderDetailId > 0) {
			OrderItemService orderItemService = new OrderItemService(Add2OrderActivity.this);
			PaymentSummary orderDetail = orderItemService.getOrderItem(appOrderDetailId);
			// A blank saved label falls back to "Price", and the currency and amount are appended
			// in parentheses.
			tabTitles.add((AppUtil.isBlank(orderDetail.getPriceLabel()) ? "Price" : orderDetail.getPriceLabel())+"("+paymentCurrency+ TextUtils2.formatMoney(orderDetail.getPrice())+")");
			tabAmounts.add(orderDetail.getPrice());
		}else {
			MenuCategoryService categoryService = new MenuCategoryService(this);
			Product category = categoryService.getCategoryById(ppnItem.getSeats());
			if (ppnItem.getSubtotal() > 0) {
				tabTitles.add(category.getLabel());
				tabAmounts.add(ppnItem.getSubtotal());
			}
			if (ppnItem.getTaxAmount() > 0) {
				tabTitles.add(category.getColor());
				tabAmounts.add(ppnItem.getTaxAmount());
			}
			if (ppnItem.getTipAmount() > 0) {
				tabTitles.add(category.getIcon());
				tabAmounts.add(ppnItem.getTipAmount());
			}
		}

		tabCount = tabTitles.size();

		// With one price or none the tab strip is hidden, since there is nothing to choose
		// between.
		if(tabCount <= 1){
			tabLayout.setSelectedTabIndicatorHeight(0);
			tabLayout.setVisibility(View.GONE);
		}else{
			tabLayout.setSelectedTabIndicatorHeight(3);
		}

		for (int i = 0; i < tabCount; i++) {
			// A single tab is always labelled "Price", so the title built for an edited line is
			// replaced here. Each tab's text gains a second line with the currency and formatted
			// amount, e.g. "Large\n" + currency + formatMoney(7).
			String tabTitle = (tabCount > 1)? tabTitles.get(i) : "Price";
			tabTitle += "\n"+paymentCurrency+TextUtils2.formatMoney(tabAmounts.get(i));
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setText(tabTitle);
			tabLayout.addTab(tab);
		}

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Moving the pager when a tab is tapped keeps the visible page on the chosen
				// price.
				pager.setCurrentItem(tab.getPosition(), true);
			}
		});

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_add2order_layout_new);
		initToolbar();
		// Missing extras default to 0, which selects the non-edit branch in setupTabs.
		menuId = getIntent().getIntExtra("menuId", 0);
		appOrderDetailId = getIntent().getIntExtra("appOrderDetailId", 0);
		orderDetailData = (PaymentSummary) getIntent().getParcelableExtra("orderDetailData");

		// Initiating Tab Layout
		pager = (ViewPager) findViewById(R.id.pager);
		final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		if (!AppUtil.useDefaultColors()) {
			int activeColorInt = ThemeColors.getColor2(this,"APP_CUST_THEME_COLOR");
			tabLayout.setTabTextColors(Color.GRAY, activeColorInt);
			tabLayout.setSelectedTabIndicatorColor(activeColorInt);
		}

		// Must come after the ids are read and before the adapter is created, because the
		// adapter's page count and arguments come from lists filled here.
		setupTabs(tabLayout);

		// Creating Adapter For Pager
		OrderPagerAdapter adapter = new OrderPagerAdapter(getSupportFragmentManager());

		// Set the View Pager Adapter into ViewPager
		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selecting the tab for a swiped-to page keeps the tab indicator in step with the
				// pager.
				TabLayout.Tab currentTab = tabLayout.getTabAt(position);
				currentTab.select();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {

			// Up navigation passes back the category id, category type and saved list scroll
			// position, so the parent screen can reopen the same category at the same place.
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			String categoryType = getIntent().getStringExtra("categoryType");
			int categoryId =  getIntent().getIntExtra("categoryId",0);
			Bundle iBundle = new Bundle();
			iBundle.putInt("categoryId", categoryId);
			iBundle.putString("categoryType",categoryType);

			MenuItemService menuItemService =  new MenuItemService(getApplicationContext());
			iBundle.putInt("menuListScrollPos",menuItemService.getScrollPosition());

			upIntent.putExtras(iBundle);
			NavUtils.navigateUpTo(this, upIntent);

		}else if (item.getItemId() == R.id.action_review_order) {
			openReviewOrder();
			// The activity is finished after opening the review screen, so it is not left on the
			// back stack.
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		// Returns true only for the two handled menu actions; every other item goes to the
		// superclass.
		return true;
	}

	/**
	 * Called by AddToOrderFragment after an existing cart line was saved; the cart is shown again.
	 */
	public void onOrderUpdated() {
		openReviewOrder();
	}

	@Override
	public void onOptionSelected(int pos) {
		// Interface callback that lets another component switch the visible price page by index.
		pager.setCurrentItem(pos);
	}

	@Override
	public void onMenuEvent(String menuEventAction, String menuEventExtra) {

	}

	@Override
	public void onOrderClearConfirmed(boolean suspendedItems) {

	}

	class OrderPagerAdapter extends FragmentPagerAdapter {

		// Constructor
		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// Fragment shown on the given page
		@Override
		public Fragment getItem(int position) {
			// The position indexes straight into tabTitles and tabAmounts. The title is null when
			// there is only one tab, matching the hidden tab strip, and the amount falls back to 0
			// if no prices were found.
			return AddToOrderFragment.newInstance(position, menuId, appOrderDetailId, (tabTitles.size() > 1)? tabTitles.get(position) : null, (tabAmounts.size() > 0)? tabAmounts.get(position) : 0, orderDetailData);
		}

		// Number of pages
		@Override
		public int getCount() {
			return tabCount;
		}
	}
}
