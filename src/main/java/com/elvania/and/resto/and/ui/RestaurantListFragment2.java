/*
 * Shows a list of restaurants under a banner header whose pager advances on its own, and hands a
 * tapped restaurant to the host activity through RestaurantPickListener. onCreateView builds
 * the list. onActivityCreated then adds the banner header and starts RestaurantLoadTask. That
 * task's doInBackground fills the shared restaurantList field, and its onPostExecute either shows
 * the list or switches to an empty state. A BroadcastReceiver is registered with LocalBroadcastManager in onResume and
 * unregistered in onPause, and it reacts to intents matching the OnMarkFavRest filter. The slide runnable and the
 * pager's page callback share the static currentPage and pageCount counters.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.AppSession;
import app.data.model.OfferRule;
import app.location.task.BaseTask;
import app.order.service.LocationPrefs;
import app.order.service.OrderService;
import app.order.service.RestaurantDao;
import app.util.AppLog;
import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RestaurantListFragment2 extends Fragment implements MenuCallback, LoadingListener {

    /**
     * Stays null when the host activity does not implement RestaurantPickListener, because
     * onAttach swallows the failed cast; the item click handler checks for that.
     */
    RestaurantPickListener callback;
    RestaurantAdapter restaurantAdapter;
    View rootView;
    ListView restaurantListView;
    ViewPager bannerPager;
    Handler handler;
    /**
     * Static, so every instance of this fragment reads and moves the same page counter; it holds
     * the index of the next banner page and is reset to 0 once it reaches pageCount.
     */
    private static int currentPage = 0;
    private static int pageCount = 0;
    /**
     * Filtered and sorted result built by RestaurantLoadTask.doInBackground and read later in
     * onPostExecute; restaurants holds the unfiltered searchItems result it is built from.
     */
    ArrayList<OfferRule> restaurantList;
    ArrayList<OfferRule> restaurants;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler must exist before setupBannerSlider posts slideRunnable on it, and the
        // banner header is added here before showRestaurants ever sets an adapter.
        handler = new Handler();
        setupBannerSlider();
        // The first load passes true to show the task's progress bar and false so that no
        // RefreshMap intent is sent afterwards.
        new RestaurantLoadTask(getActivity(), true, false).execute();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.callback = (RestaurantPickListener) activity;
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rest_list, container, false);
        restaurantListView = (ListView) rootView.findViewById(R.id.listViewRestoList);
        restaurantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (callback != null) {
                    callback.onRestaurantPicked((OfferRule) parent.getItemAtPosition(position));
                }
            }

        });
        hideEmptyViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending slide, because slideRunnable reposts itself every time it runs and
        // would otherwise keep going after the fragment is destroyed.
        if (slideRunnable != null)
            handler.removeCallbacks(slideRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the same refreshReceiver that onResume registers together with the
        // filter, so the pair runs once per resume and pause cycle.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        (new OrderService(getActivity())).setDeliveryTimes(0, 0, "N", true);
        // Only intents with the action OnMarkFavRest match this filter.
        IntentFilter iff = new IntentFilter();
        iff.addAction("OnMarkFavRest");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, iff);
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // When callerFragmentName equals this class's own name, only the favorites of the
            // current adapter are re-read. Any other value, including a missing extra, starts a
            // full reload with no progress bar and passes locChange on, so a location change ends
            // with a RefreshMap intent.
            if (!RestaurantListFragment2.class.getName().equals(intent.getStringExtra("callerFragmentName"))) {
                new RestaurantLoadTask(getActivity(), false, intent.getBooleanExtra("locChange", false)).execute();
            } else {
                // The list carries a header view, so getAdapter returns a HeaderViewListAdapter
                // and the RestaurantAdapter has to be unwrapped from it; this branch relies on
                // showRestaurants having set an adapter already.
                RestaurantAdapter tmpAdap = (RestaurantAdapter) ((HeaderViewListAdapter) restaurantListView.getAdapter()).getWrappedAdapter();
                tmpAdap.reloadFavorites();
            }
        }
    };

    Runnable slideRunnable = new Runnable() {

        @Override
        public void run() {
            // With three banner images, pageCount is 3, so the pages go 0, 1, 2. When the counter
            // reaches 3 it wraps to 0, which makes the slides loop.
            if (currentPage == pageCount) {
                currentPage = 0;
            }
            bannerPager.setCurrentItem(currentPage++, true);
            // Reposts itself every 5000 ms; onDestroy is the only place that stops the loop.
            handler.postDelayed(slideRunnable, 5000);
        }
    };

    public void setupBannerSlider() {
        ArrayList<String> imageIds = new ArrayList<String>();
        imageIds.add("master_banner_new_3.jpeg");
        imageIds.add("master_banner_new_2.jpeg");
        imageIds.add("master_banner_new_1.jpeg");
        // Inflated with the list as parent so it gets list layout params, but with attach set to
        // false, because addHeaderView attaches it.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.restlist_header_layout, restaurantListView, false);

        // Passing null data and false as the selectable flag keeps the banner row from being
        // picked by the item click listener.
        restaurantListView.addHeaderView(header, null, false);
        ImageSliderAdapter adapter = new ImageSliderAdapter(getContext(), imageIds);
        bannerPager = (ViewPager) header.findViewById(R.id.ivSlider);
        bannerPager.setAdapter(adapter);

        WormDotsIndicator indicator = (WormDotsIndicator) header.findViewById(R.id.worm_dots_indicator);
        indicator.setViewPager(bannerPager);

        // Must match the number of images given to ImageSliderAdapter, because slideRunnable wraps
        // around at this count.
        pageCount = imageIds.size();

        // The first automatic slide runs 5000 ms after setup.
        handler.postDelayed(slideRunnable, 5000);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
			}

			public void onPageScrollStateChanged(int state) {
				
			}

			// Stores the position it is given in the shared currentPage, and slideRunnable passes
			// that value to bannerPager next.
			public void onPageSelected(int position) {
				currentPage = position;
			}

		});
    }

    public class RestaurantLoadTask extends BaseTask {
        public RestaurantLoadTask(Activity activity, boolean isprogressbarneeded, boolean showRefreshOnLocChange) {
            super(activity, isprogressbarneeded);
            this.showRefreshOnLocChange = showRefreshOnLocChange;
        }

        /**
         * Copied into onPostExecute's showRestaurants call, where true sends a RefreshMap intent
         * after the list is shown.
         */
        boolean showRefreshOnLocChange;

        protected Void doInBackground(Void... args) {
            try {
                LocationPrefs locationPrefs = new LocationPrefs(this.appContext);
                // A fresh list on every run, so results from an earlier load never mix with this
                // one.
                restaurantList = new ArrayList<OfferRule>();
                // The list is requested with the user's saved sort options and selected types from
                // LocationPrefs; a null result skips all filtering and leaves restaurantList
                // empty.
                restaurants = (new RestaurantDao(this.appContext)).searchItems(0, null, locationPrefs.getSelectedCuisineSet(), locationPrefs.getSelectedTypes(),
                        "SD");
                if (restaurants != null) {
                    double currentLatitude = AppSession.getInstance(appContext).getLatitude();
                    double currentLongitude = AppSession.getInstance(appContext).getLongitude();
                    boolean needToSort = false;
                    RestaurantDao rdao = new RestaurantDao(this.appContext);
                    for (OfferRule restaurant : restaurants) {
                        restaurant.getMaxPerUser();

                        // A distance is computed only for entries whose multiplier is zero or
                        // negative. It is measured from the session's latitude and longitude to
                        // getBaseRate and getBonusRate, kept on the object and stored by
                        // getSequence, so later loads reuse it.
                        if (restaurant.getMultiplier() <= 0) {
                            float dist_inKm = AppUtil.distanceBetween(currentLatitude, currentLongitude, restaurant.getLatitude(), restaurant.getLongitude());
                            restaurant.setMultiplier(dist_inKm);
                            rdao.storeFloatValue(restaurant.getSequence(), dist_inKm);
                            needToSort = true;
                        }

                        // This is the range cut-off. A multiplier of 40000 gives about 24.85 and
                        // is kept, while 50000 gives about 31.07 and is dropped.
                        if (restaurant.getMultiplier() * 0.0006213712 < 31.0) {
                            // An entry equal to one already collected is not added a second time.
                            if (!restaurantList.contains(restaurant)) {
                                // When the selected types include "C", only restaurants whose
                                // detail is neither blank nor "NO" pass. Any other non-empty
                                // selection, or no selection at all, admits every restaurant in
                                // range.
                                if (locationPrefs.getSelectedTypes() != null && locationPrefs.getSelectedTypes().size() > 0) {
                                    if (locationPrefs.getSelectedTypes().contains("C")) {
                                        if (!AppUtil.isBlank(restaurant.getDetail()) && !"NO".equals(restaurant.getDetail())) {
                                            restaurantList.add(restaurant);
                                        }
                                    } else {
                                        restaurantList.add(restaurant);
                                    }
                                } else {
                                    restaurantList.add(restaurant);
                                }
                            }
                        }
                    }
                    // The ascending distance sort runs only when this run computed at least one
                    // distance; otherwise restaurantList keeps the order searchItems returned.
                    if (needToSort) {
                        Collections.sort(restaurantList, new Comparator<OfferRule>() {
                            public int compare(OfferRule h1, OfferRule h2) {
                                float h1Value = h1.getMultiplier();
                                float h2Value = h2.getMultiplier();
                                return h1Value < h2Value ? -1
                                        : (h1Value > h2Value ? 1 : 0);
                            }
                        });
                    }
                    // Collections.sort is stable, so this pass orders by getEnabled in reverse
                    // natural order while keeping the distance or search order inside each group.
                    Collections.sort(restaurantList, new Comparator<OfferRule>() {
                        public int compare(OfferRule h1, OfferRule h2) {
                            return h2.getEnabled().compareTo(h1.getEnabled());
                        }
                    });
                }
            } catch (Exception ex) {
                // Any failure is only logged, and restaurantList keeps whatever was added before
                // it, which may be nothing; onPostExecute then shows the empty state.
                AppLog.logException(this.appContext, ex);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            // Nothing is touched when the fragment has no activity or the activity is finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // A non-empty result replaces the adapter. An empty or null one shows emptyView
                // and the refresh button and hides the list, with a message that depends on
                // whether a location is set.
                if (restaurantList != null && restaurantList.size() > 0) {
                    showRestaurants(restaurantList, showRefreshOnLocChange);
                } else {
                    ((Button) rootView.findViewById(R.id.btnNALogo)).setText("No restaurant data.Please check your internet connection");
                    rootView.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
                    LocationPrefs prefs = new LocationPrefs(getContext());
                    if (!prefs.isLocationSet()) {
                        ((TextView) rootView.findViewById(R.id.tvFavouriteRestaurantLogin)).setText("No location set");
                    } else {
                        ((TextView) rootView.findViewById(R.id.tvFavouriteRestaurantLogin)).setText("No restaurant available");
                    }
                    View refreshBtn = rootView.findViewById(R.id.imgViewReferesh);
                    refreshBtn.setVisibility(View.VISIBLE);
                    refreshBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refresh is delegated to the host activity, which then starts any
                            // reload.
                            callback.onRefresh();
                        }
                    });
                    restaurantListView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onMenuSelected(int selectedMenu, int pressedButton, int currencyCode) {

    }

    @Override
    public void onOrderClearConfirmed(boolean flag) {

    }

    @Override
    public void onMenuEvent(String title, String msg) {
    }


    /**
     * Called from onCreateView, so the instruction text, the btnNALogo button and the
     * register-user block always start hidden.
     */
    public void hideEmptyViews() {
        LinearLayout linearLayoutShowRegisterUser = (LinearLayout) rootView.findViewById(R.id.linearLayoutShowRegisterUser);
        rootView.findViewById(R.id.txtViewRestoInstruction).setVisibility(View.GONE);
        ((Button) rootView.findViewById(R.id.btnNALogo)).setVisibility(View.GONE);
        linearLayoutShowRegisterUser.setVisibility(View.GONE);
    }

    public void showRestaurants(ArrayList<OfferRule> items, boolean showRefreshOnLocChange) {
        // A new adapter is built on every load. The class name passed here is the same string that
        // refreshReceiver compares with callerFragmentName.
        restaurantAdapter = new RestaurantAdapter(getActivity(), items, this, false, RestaurantListFragment2.class.getName(), this, callback);
        restaurantListView.setAdapter(restaurantAdapter);
        restaurantListView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.emptyView).setVisibility(View.GONE);

        // Broadcasts an Intent with action RefreshMap only when the load came from a
        // broadcast carrying locChange set to true.
        if (showRefreshOnLocChange) {
            Intent iii = new Intent("RefreshMap");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(iii);
        }
    }

}
