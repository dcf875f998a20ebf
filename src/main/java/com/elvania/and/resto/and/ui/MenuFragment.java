/*
 * Shows a restaurant's menu as an expandable list of categories and their items, with a category
 * picker overlay and search. On activity creation it fills the header (name, rating, info) and
 * then either builds the list at once, when both the item and the category service report
 * hasChanges, or first runs MenuLoadTask to fetch categories, items and options. loadMenu rebuilds
 * the adapter and sets menuItems, which populateCategories reads, so loadMenu must run first. The
 * scroll position and expanded groups are saved through MenuItemService before an item screen
 * opens and are restored in onResume. While the fragment is resumed, a local "RefreshList"
 * broadcast reloads the list.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.AppSession;
import app.data.model.Invoice;
import app.data.model.LabeledCode;
import app.data.model.Product;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.DeliveryAddressService;
import app.order.service.MenuCategoryService;
import app.order.service.MenuItemService;
import app.order.service.MenuOptionService;
import app.order.service.OrderService;
import app.order.service.RestaurantDao;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MenuFragment extends Fragment implements MenuCallback, StringPairListener {

	View rootView;
	/**
	 * A value of zero or below means no category is preselected; both initMenuViews and loadMenu
	 * act on it only when it is above zero.
	 */
	int categoryId=-11;
	/**
	 * Passed to every item and category query and to the adapter; a blank argument falls back to
	 * "N".
	 */
	String categoryType= "N";
	PopupWindow popupWindow;
	ExpandableListView expandableListView;
	ActivityCallback activityCallback;
	MenuExpandableAdapter menuAdapter;
	/**
	 * Set when an item is opened so that onPause keeps the saved scroll position instead of
	 * resetting it to -1; it is cleared after every pause.
	 */
	boolean skipScrollReset = false;
	View categoryPopupLayout;
	CategoryAdapter categoryAdapter;
	EditText searchEditText;
	/**
	 * Written by setCategoryVisibility; it stays -1 until the first call.
	 */
	int categoryVisibility= -1;
	/**
	 * Category list from the last full rebuild in loadMenu; it is null until then, and
	 * populateCategories iterates it.
	 */
	ArrayList<Product> menuItems = null;

	/**
	 * rootView must already be inflated by onCreateView, because every view lookup below goes
	 * through it.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setHasOptionsMenu(true);
		if(getArguments() != null){
			Bundle args = getArguments();
			categoryId = args.getInt("categoryId");			
			categoryType = args.getString("categoryType");
			categoryType= AppUtil.isBlank(categoryType) ? "N": categoryType;
		}
		// Only when both services report hasChanges is the local data used directly; otherwise
		// MenuLoadTask downloads it first and calls initMenuViews when done.
		boolean itemMsrHasChanges = new MenuItemService(getActivity()).hasChanges(
				AppSession.getInstance(getActivity()).getRestaurantId());
		boolean categoryMsrHasChanges = new MenuCategoryService(getActivity()).hasChanges(
				AppSession.getInstance(getActivity()).getRestaurantId());

		expandableListView = (ExpandableListView)rootView.findViewById(R.id.listViewMenuItem);
		
		// Indicators are removed and the dividers have zero height, so groups and children sit
		// flush.
		expandableListView.setGroupIndicator(null);
		expandableListView.setChildIndicator(null);
		expandableListView.setChildDivider(getResources().getDrawable(R.color.white));
		expandableListView.setDivider(getResources().getDrawable(R.color.white));
		expandableListView.setDividerHeight(0);
		TextView txtRestoName = (TextView)rootView.findViewById(R.id.tvRestoName);
		txtRestoName.setText(AppSession.getInstance(getActivity()).getRestaurantName());
		// The header is clickable only in test mode. With active orders it records pendingAction
		// and asks for confirmation, and onOrderClearConfirmed finishes the switch.
		txtRestoName.setOnClickListener(AppUtil.isTestMode () ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSession.getInstance(getContext()).getCurrentOrderId() > 0) {
                    pendingAction = ACTION_SELECT_RESTAURANT;
                    AppUtil.showMessageDialog(getActivity(), "", "There is currently active order.This will clear current order.Do you want to continue?",
                            getResources().getString(R.string.lblYesNo_Yes),
                            getResources().getString(R.string.lblYesNo_NO), R.drawable.ic_clear_order);
                } else {
                    openRestaurantSelection();
                }
            }
        } : null);
		String rating = new RestaurantDao(getContext()).getRating(AppSession.getInstance(getActivity()).getRestaurantId());
		float ratingFloat = TextUtils2.parseFloat(rating);
		TextView txtViewRating = (TextView)rootView.findViewById(R.id.txtViewRating);
		String displayText= new RestaurantDao(getContext()).getFeatureRating(AppSession.getInstance(getActivity()).getRestaurantId());
		// The rating is shown only when it parses to a value above zero and the display flag is
		// not "N". For example, "4.5" is shown in a rounded box coloured by getRatingColor, while
		// a value that is not above zero hides the view.
		if (ratingFloat > 0 && !"N".equalsIgnoreCase(displayText)){
			txtViewRating.setVisibility(View.VISIBLE);
			txtViewRating.setText(rating);

			int color =   AppUtil.getRatingColor(getContext(), ratingFloat);
			Drawable drawable = AppUtil.createRoundedBox(color,15,2);
			txtViewRating.setBackground(drawable);
		}else{
			txtViewRating.setVisibility(View.GONE);
		}

		String restoInfo = new RestaurantDao(getContext()).getCuisine(AppSession.getInstance(getActivity()).getRestaurantId());
		TextView txtRestoInfo = (TextView)rootView.findViewById(R.id.tvRestoInfo);
		if (!AppUtil.isBlank(restoInfo)){
			txtRestoInfo.setVisibility(View.VISIBLE);
			txtRestoInfo.setText(restoInfo);
		}else{
			txtRestoInfo.setVisibility(View.GONE);
		}

		// Created before either branch, because loadMenu hands it to the adapter and onPause and
		// onDialogAction dismiss it.
		popupWindow = new PopupWindow(getActivity());
		
		if(itemMsrHasChanges && categoryMsrHasChanges){
			initMenuViews();
		}else{
			new MenuLoadTask(getActivity()).execute();
		}

	}

	/**
	 * Runs once the menu data is local; it wires search, the list listeners and the category
	 * overlay, and it needs the adapter that loadMenu installs.
	 */
	private void initMenuViews(){
		Product category=null;
		// The category is looked up only for a positive id, so that loadMenu can expand that
		// category and scroll to it.
		if(categoryId > 0) {
			category = new MenuCategoryService(MenuFragment.this.getActivity()).getCategoryById(categoryId);
		}
		categoryPopupLayout= rootView.findViewById(R.id.layoutPopupMenuCategory);
		searchEditText = (EditText)rootView.findViewById(R.id.editTextSearchMenu);
		searchEditText.addTextChangedListener(searchWatcher);

		final MenuItemService menuItemService = new MenuItemService(MenuFragment.this.getActivity());
		loadMenu(category,  null);
		// loadMenu has just expanded every group, so the set saved here starts out with all group
		// indexes.
		Set<String> expGroupPosition = new HashSet<String>();
		int count =expandableListView.getExpandableListAdapter().getGroupCount();
		for(int i=0;i<count;i++)
		{
			if(expandableListView.isGroupExpanded(i)) {
				expGroupPosition.add(String.valueOf(i));
			}
		}
		menuItemService.saveExpandedGroups(expGroupPosition);
		// Returning true consumes the tap, so tapping a group scrolls to it but never collapses
		// it.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				expandableListView.setSelectedGroup(groupPosition);
				return true;
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				AppUtil.hideKeyboard(MenuFragment.this.getActivity());
				long orderExpiryDate= new OrderService(MenuFragment.this.getActivity()).getExpDelTime();
				// Zero from getExpDelTime means no order details are set yet, so OrderInfoPopup is
				// shown instead of opening the item.
				if(orderExpiryDate!=0){
					ExpandableListAdapter listAdapter = parent.getExpandableListAdapter();
					final Invoice invoice = (Invoice)listAdapter.getChild(groupPosition, childPosition);
					// Keeps onPause from wiping the position that is saved just below, so
					// returning from the item screen restores the same scroll position and
					// expanded groups.
					skipScrollReset = true;
					final Set<String> expandedGroups = new HashSet<String>();
					int groupCount=expandableListView.getExpandableListAdapter().getGroupCount();
					for(int i=0;i<groupCount;i++)
					{
						if(expandableListView.isGroupExpanded(i)) {
							expandedGroups.add(String.valueOf(i));
						}
					}
					menuItemService.saveScrollPosition(expandableListView.getFirstVisiblePosition());
					menuItemService.saveExpandedGroups(expandedGroups);
					menuItemService.startAddOrderActivity(invoice.getOrderNumber(), categoryId, categoryType, 0, false, null);
				}else{
					new OrderInfoPopup(MenuFragment.this, categoryType).show(MenuFragment.this.getActivity());
					return false;
				}
				return false;
			}
		});
		// Fires after the list is first laid out; it shows OrderInfoPopup only while
		// isOnlyFirstTime holds, then removes itself so it runs once.
		expandableListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Layout can finish after the fragment has detached.
				if(getActivity() == null) return;
				OrderService orderService = new OrderService(MenuFragment.this.getActivity());
				if(orderService.isOnlyFirstTime()) {
					new OrderInfoPopup(MenuFragment.this, categoryType).show(MenuFragment.this.getActivity());
					orderService.setOnlyFirstTime(false);
				}
				rootView.findViewById(R.id.listViewMenuItem).getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		rootView.findViewById(R.id.fabMenuCategory).setOnClickListener(showCategoryListener);
		rootView.findViewById(R.id.layoutPopupMenuCategory).setOnClickListener(hideCategoryListener);
		rootView.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootView.findViewById(R.id.layoutPopupMenuCategory).setVisibility(View.INVISIBLE);
				rootView.findViewById(R.id.imgClose).setVisibility(View.INVISIBLE);
			}
		});
		// Must follow loadMenu, since it iterates menuItems.
		populateCategories();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement ActivityCallback, the field stays null;
			// MenuLoadTask later calls onRefresh on it.
			activityCallback =(ActivityCallback) activity;
		} catch (ClassCastException e) {
			//activity does not implement the events I expect
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A newly created fragment starts with no saved scroll position, so onResume restores one
		// only if the arguments supply it.
		new MenuItemService(getActivity()).saveScrollPosition(-1);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		MenuItem searchActionMenuItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchActionMenuItem);
		searchView.setQueryHint("Search menu items");
		// A submitted query shorter than 60 characters reloads the list filtered by it; typing is
		// ignored; both return false.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				if(query.length() < 60) {
					loadMenu(null, query);
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		MenuItemCompat.setOnActionExpandListener(searchActionMenuItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing the search action restores the full, unfiltered list.
				loadMenu(null, null);
				return true; // Return true to collapse action view
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true; // Return true to expand action view
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_menu_layout_new_ui, container, false);
		
		return rootView;
	}

	@Override
	public void onStringPair(String action, String userData2) {
		// Action "H" opens the address dialog when isLoggedIn is not "Y". When it is "Y", the
		// search text is cleared and both the list and the categories are rebuilt; clearing the
		// text also fires searchWatcher, which reloads once more.
		if("H".equalsIgnoreCase(action) && !"Y".equalsIgnoreCase(AppSession.getInstance(this.getActivity()).isLoggedIn())){
		    DeliveryAddressService daService = new DeliveryAddressService(getActivity());
		    daService.showAddressDialog(this.getActivity());
        }else if("Y".equalsIgnoreCase(AppSession.getInstance(this.getActivity()).isLoggedIn())){
			searchEditText.setText("");
			loadMenu(null, null);
            populateCategories();
        }
		// userData2 "C" jumps to savedGroupPosition, which loadMenu sets to the group of the first
		// category whose brand is "C"; at 0 nothing is done.
		if(!AppUtil.isBlank(userData2) && userData2.equalsIgnoreCase("C")){
            if(this.savedGroupPosition > 0){
                this.expandableListView.setSelectedGroup(this.savedGroupPosition);
            }
        }
		// The popup is dismissed whatever the action was.
		popupWindow.dismiss();
	}

	@Override
	public void onMenuEvent(String event, String userData1) {
	}

	@Override
	public void onMenuSelected(int product, int categoryId, int categoryPosition){
	}

	@Override
	public void onPause() {
		// Unregisters the receiver that onResume registered, which keeps the two calls paired.
		popupWindow.dismiss();
		LocalBroadcastManager
		.getInstance(this.getActivity())
		.unregisterReceiver(refreshReceiver);
		// The scroll position is reset unless an item was just opened; the flag is cleared
		// afterwards so the next pause resets normally.
		if(!skipScrollReset) new MenuItemService(getActivity()).saveScrollPosition(-1);
		skipScrollReset = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(refreshReceiver,new IntentFilter("RefreshList"));
		// A position passed in the arguments takes priority over the saved one, and it is then set
		// to -1 so it is applied only once.
		int listPosition = getArguments().getInt("menuListScrollPos", -1);
		if(listPosition < 0) {
			listPosition = new MenuItemService(getActivity()).getScrollPosition();
		}
		if (listPosition >= 0) {
			getArguments().putInt("menuListScrollPos", -1);
			final Set<String> expGroupPosition = new MenuItemService(getActivity()).getExpandedGroups();
			final int position = listPosition;
			// Posted so that it runs after the list has its adapter and layout. Groups in the
			// saved set are expanded and all others collapsed; for example, the set {"0","2"} with
			// four groups expands 0 and 2 and collapses 1 and 3. The list then scrolls to the
			// position.
			expandableListView.post(new Runnable() {
				@Override
				public void run() {
					if(expGroupPosition != null) {
						int count = expandableListView.getExpandableListAdapter().getGroupCount();
						for (int i = 0; i < count; i++) {
							if (expGroupPosition.contains(String.valueOf(i))) {
								expandableListView.expandGroup(i);
							} else {
								expandableListView.collapseGroup(i);
							}
						}
					}
					expandableListView.setSelectionFromTop(position, 0);
				}
			});
		}
	}

	@Override
	public void onOrderClearConfirmed(boolean isYes) {
		// Acts only on a confirmation that the header click asked for. It resets pendingAction,
		// removes orders from 0 up to the current order count, and then opens restaurant
		// selection.
		if(isYes && pendingAction == ACTION_SELECT_RESTAURANT){
			pendingAction = NO_ACTION;
			OrderService orderService = new OrderService(getActivity());
			orderService.removeOrder(0,AppSession.getInstance(getActivity()).getCurrentOrderId());
			openRestaurantSelection();
		}
	}


	/**
	 * Marks a pending restaurant switch in pendingAction; NO_ACTION (0) means nothing is pending.
	 */
	private static int ACTION_SELECT_RESTAURANT = 3;
    public void openRestaurantSelection(){
        Intent intent = new Intent(getActivity(), RestaurantSelectionActivity.class);
        // Together these flags start the selection screen in a new task and clear the existing
        // task, so the menu is not left behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    int pendingAction = NO_ACTION;
	private static int NO_ACTION = 0;
	/**
	 * Group index of the first category with brand "C", found in loadMenu; it stays 0 when there
	 * is none.
	 */
	int savedGroupPosition = 0;
	/**
	 * Needs initMenuViews to have run, since categoryPopupLayout is assigned there.
	 */
	public void setCategoryVisibility(int visibility){
		categoryPopupLayout.setVisibility(visibility);
		rootView.findViewById(R.id.imgClose).setVisibility(visibility);
		this.categoryVisibility = visibility;
	}

	/**
	 * Does a full rebuild when no category is given or no adapter exists yet; otherwise it reuses
	 * the current adapter and only re-expands the groups and scrolls.
	 */
	public void loadMenu(Product category, String searchTerm){		
		menuAdapter = (MenuExpandableAdapter)expandableListView.getExpandableListAdapter();
		if(category == null || menuAdapter == null){
			HashMap<Integer, ArrayList<Invoice>> map = new MenuItemService(getActivity()).getItemsMap(
					0, AppSession.getInstance(getActivity()).getRestaurantId(), categoryType, searchTerm);
			// Joins the map keys with commas, so that keys 3, 7 and 9 give "3,7,9" and only
			// categories that have items are loaded; the order follows the HashMap's iteration.
			String categoryIds="";
			for (Map.Entry<Integer, ArrayList<Invoice>>  entry : map.entrySet()) {
				if(AppUtil.isBlank(categoryIds)){
					categoryIds+=entry.getKey();
				}else{
					categoryIds+=","+entry.getKey();
				}
			}
			menuItems = new MenuCategoryService(getActivity()).getCategoriesByName(categoryType,categoryIds);

			menuAdapter = new MenuExpandableAdapter(map, menuItems, getActivity(), category, popupWindow, this, categoryId, categoryType);
			expandableListView.setAdapter(menuAdapter);

            int sdCount = (menuItems !=null)?menuItems.size():0;
			savedGroupPosition = 0;
			// Only the first category with brand "C" counts, because of the break.
			for(int i=0; i< sdCount; i++)
            {
                if (menuItems.get(i).getBrand().equalsIgnoreCase("C"))
                {
                    savedGroupPosition = this.menuAdapter.findGroupPosition(menuItems.get(i).getPosition());
                    break;
                }
            }

			// An empty map hides the list and shows the "not available" text instead.
			if(map==null || map.size()<=0){
				expandableListView.setVisibility(View.GONE);
				rootView.findViewById(R.id.txtItemNA).setVisibility(View.VISIBLE);
			}else{
				expandableListView.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.txtItemNA).setVisibility(View.GONE);
			}
		}
		// Every group is expanded on each call, including when only scrolling.
		for(int i =0; i <menuAdapter.getGroupCount(); i++){
			expandableListView.expandGroup(i);
		}
		
		// The list scrolls only when the id is positive and a category object was passed in, so
		// search reloads, which pass null, never jump.
		if(categoryId > 0){
			if(category != null){
				int position = menuAdapter.findGroupPosition(categoryId);
				expandableListView.expandGroup(position);
				expandableListView.setSelectedGroup(position);				
			}
		}
	}

	/**
	 * Splits menuItems into brand "N" categories and all others, each labelled with a running
	 * counter that is used as the group index to jump to.
	 */
	public void populateCategories(){
	    final ListView categoryListView = (ListView)rootView.findViewById(R.id.listMenuCategory);
        final ArrayList<LabeledCode> restaurantCategories = new ArrayList<LabeledCode>();
        final ArrayList<LabeledCode> cateringCategories = new ArrayList<LabeledCode>();
        final TextView txtViewResto = (TextView) rootView.findViewById(R.id.txtViewRestaurantMenu);
        final TextView txtViewCatering = (TextView) rootView.findViewById(R.id.txtViewCateringMenu);
        TextView txtViewHeader = (TextView) rootView.findViewById(R.id.txtViewHeader);
        int counter=0;
        for (Product pr:menuItems){
            if (pr.getBrand().equalsIgnoreCase("N"))
            {
                // Restaurant entries named "Special Deal" (any case) are left out of the picker,
                // as the counter below skips them.
                if(!pr.getSku().equalsIgnoreCase("Special Deal")){
                    restaurantCategories.add(new LabeledCode(counter, pr.getSku()));
                }
            }
            else
            {
                cateringCategories.add(new LabeledCode(counter, pr.getSku()));
            }
            // The counter skips names that equal "Special Deal", ignoring case. For example,
            // Soups, Special Deal and Mains give Soups the code 0 and Mains the code 1.
            if(!pr.getSku().equalsIgnoreCase("Special Deal")) counter++;

        }
        if(restaurantCategories.size()>0)txtViewHeader.setText("All Menu Category");
        // With no other-brand categories, both tabs and the divider are hidden, so only one list
        // is shown.
        if(cateringCategories.size() == 0){
            rootView.findViewById(R.id.txtViewCateringMenu).setVisibility(View.GONE);
            rootView.findViewById(R.id.txtViewRestaurantMenu).setVisibility(View.GONE);
            rootView.findViewById(R.id.lineView).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.lineView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.txtViewCateringMenu).setVisibility(View.VISIBLE);
            txtViewResto.setBackgroundColor(getResources().getColor(R.color.lightRedBag));
            txtViewResto.setTextColor(getResources().getColor(R.color.newBtnBag));
            rootView.findViewById(R.id.txtViewRestaurantMenu).setVisibility(View.VISIBLE);
        }

        // Starts on the restaurant list if it has entries, otherwise on the other list.
        this.categoryAdapter = new CategoryAdapter(MenuFragment.this.getActivity(), restaurantCategories.size() > 0 ? restaurantCategories:cateringCategories);
        // Each tab swaps in its own adapter and highlights itself while greying the other tab;
        // categoryAdapter is reassigned because the item click reads it.
        txtViewResto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuFragment.this.categoryAdapter = new CategoryAdapter(MenuFragment.this.getActivity(), restaurantCategories);
                categoryListView.setAdapter(categoryAdapter);
                txtViewCatering.setBackgroundColor(getResources().getColor(R.color.MsgbgColorbg));
                txtViewCatering.setTextColor(getResources().getColor(R.color.black));
                txtViewResto.setBackgroundColor(getResources().getColor(R.color.lightRedBag));
                txtViewResto.setTextColor(getResources().getColor(R.color.newBtnBag));
            }
        });

        txtViewCatering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuFragment.this.categoryAdapter = new CategoryAdapter(MenuFragment.this.getActivity(), cateringCategories);
                categoryListView.setAdapter(categoryAdapter);
                txtViewResto.setBackgroundColor(getResources().getColor(R.color.MsgbgColorbg));
                txtViewResto.setTextColor(getResources().getColor(R.color.black));
                txtViewCatering.setBackgroundColor(getResources().getColor(R.color.lightRedBag));
                txtViewCatering.setTextColor(getResources().getColor(R.color.newBtnBag));
            }
        });

		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				LabeledCode lCode = categoryAdapter.getItem(position);
				// Entries with code -1 close the overlay without scrolling.
				if (lCode.getCode() !=-1){
					expandableListView.setSelectedGroup(lCode.getCode());
				}
				setCategoryVisibility(View.GONE);
			}
		});
	}
	/**
	 * Shows the category overlay together with its close icon.
	 */
	View.OnClickListener showCategoryListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int[] locations = new int[2];
			v.getLocationInWindow(locations);
		    rootView.findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layoutPopupMenuCategory).setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Hides the overlay through setCategoryVisibility and then hides the close icon.
	 */
	View.OnClickListener hideCategoryListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		    setCategoryVisibility(View.GONE);
			rootView.findViewById(R.id.imgClose).setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * Any edit hides the category overlay, and after each change the list is reloaded filtered by
	 * the whole current text.
	 */
	TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setCategoryVisibility(View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String searchTerm = searchEditText.getText().toString();
			loadMenu(null, searchTerm);			
		}
	};
	/**
	 * Only objectType "MIT" is handled. loadMenu rebuilds fully when the looked-up category is
	 * null; otherwise it keeps the adapter and only re-expands the groups and scrolls.
	 */
	private final BroadcastReceiver refreshReceiver =
			new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String objectType = intent.getStringExtra("objectType");
			if("MIT".equalsIgnoreCase(objectType)) {
                Product category = new MenuCategoryService(MenuFragment.this.getActivity()).getCategoryById(categoryId);
				loadMenu(category,  null);
			}
		}
	};

	/**
	 * Downloads categories, items and options off the main thread, then either builds the menu or
	 * shows an error view with a retry control.
	 */
	public class MenuLoadTask extends BaseTask {
		String errorMessage;
		boolean loaded = false;
		ProgressBar progressBar;

		public MenuLoadTask(Activity act) {
			super(act, false);
			// The progress bar is looked up here, so rootView must exist before the task is
			// created.
			progressBar=(ProgressBar)rootView.findViewById(R.id.menuListProgressBar);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The fragment may have detached while the download ran.
			if(MenuFragment.this.getActivity() == null) return;
			progressBar.setVisibility(View.GONE);
			// onRefresh is called on activityCallback before the views are built.
			if(loaded){//Load menu list and initialize the page. 
				activityCallback.onRefresh();
				rootView.findViewById(R.id.emptyView).setVisibility(View.GONE);
				initMenuViews();
			}else{
				expandableListView.setVisibility(View.GONE);
				rootView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
				// Retry removes its own listener before starting a new task, so repeated taps do
				// not start several downloads; the error text falls back to a fixed message when
				// the exception gave none.
				rootView.findViewById(R.id.imgViewReferesh).setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rootView.findViewById(R.id.emptyView).setVisibility(View.GONE);
						v.setOnClickListener(null);
						new MenuLoadTask(MenuFragment.this.getActivity()).execute();
					}
				});
				((TextView)rootView.findViewById(R.id.txtError)).setText(
						!AppUtil.isBlank(errorMessage)?errorMessage:"Error occured while downloading menus.Please try again.");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The fetches run in order, and the first ServiceException skips the rest and keeps
			// its message for the error view.
			try {
				new MenuCategoryService(appContext).fetchCategories("Y");
				new MenuItemService(appContext).fetchItems(0);
				new MenuOptionService(appContext).fetchOptions(0);
				loaded=true;
			}catch(ServiceException e) {
				errorMessage = e.getMessage();
				loaded=false;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			expandableListView.setVisibility(View.GONE);
		}
	}

}
