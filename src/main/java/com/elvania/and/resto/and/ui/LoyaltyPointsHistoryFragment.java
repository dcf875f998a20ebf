/*
 * Shows loyalty-point history in three tabs: All, Redeemed and Earned. Each tab is a
 * LoyaltyPointsFragment. onActivityCreated builds the three child fragments, wires them into a
 * ViewPager and TabLayout, and then starts LoadPointsTask. The task fetches the history off the
 * main thread and splits it by label into earned and redeemed lists. When it finishes it pushes
 * each list to its fragment. This order matters: rootView comes from onCreateView, and the
 * fragments must exist before the task posts its results.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.data.model.Counter;
import app.order.service.LoyaltyApi;
import app.location.task.BaseTask;

import com.google.android.material.tabs.TabLayout;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class LoyaltyPointsHistoryFragment extends Fragment implements MenuCallback {

    View rootView;
    LoyaltyPointsFragment allFragment;
    LoyaltyPointsFragment redeemedFragment;
    LoyaltyPointsFragment earnedFragment;
    @Override
    public void onMenuEvent(String eventName, String value) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragments are created before the adapter is set, so getItem and the task both see
        // them.
        allFragment = LoyaltyPointsFragment.newInstance(0);
        redeemedFragment = LoyaltyPointsFragment.newInstance(1);
        earnedFragment = LoyaltyPointsFragment.newInstance(2);
        // Get a reference to the ViewPager
        ViewPager pager = (ViewPager)rootView.findViewById(R.id.container);
        // With three tabs, a limit of 3 keeps every page alive while the user switches between
        // them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new HistoryPagerAdapter(getChildFragmentManager()));
        // Get a reference to the TabLayout
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        // Connect the TabLayout with the ViewPager
        tabLayout.setupWithViewPager(pager);
        // Started last, because onPostExecute calls showPoints on the three fragments assigned
        // above.
        new LoadPointsTask(getActivity()).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getFloat("availableLP");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_loyalty_points_history, container, false);
        return rootView;
    }

    @Override
    public void onMenuSelected(int optionNo, int menuId, int menuType) {

    }

    @Override
    public void onOrderClearConfirmed(boolean clearOrderConfirmed) {

    }

    public class HistoryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must match the three cases in getItem and getPageTitle.
         */
        private int tabCount = 3;
        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // fragment shown on the given tab
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 falls through to the earned fragment.
            return position==0?allFragment:position==1?redeemedFragment:earnedFragment;
        }

        // number of tabs
        @Override
        public int getCount() {
            return this.tabCount;
        }

        // title of the given tab
        @Override
        public CharSequence getPageTitle(int pos) {
            // Titles must stay in the same order as the fragments returned by getItem().
            return pos==0?"All":pos==1?"Redeemed":"Earned";
        }
    }

    public class LoadPointsTask extends BaseTask {
        ArrayList<Counter> allPoints;
        ArrayList<Counter> redeemedPoints;
        ArrayList<Counter> earnedPoints;
        String errorMessage = null;

        public LoadPointsTask(Activity activity) {
            super(activity, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If this throws, allPoints stays null and onPostExecute sends null to every tab.
                allPoints = new LoyaltyApi(appContext).fetchLoyaltyHistory();
                earnedPoints = new ArrayList<Counter>();
                redeemedPoints = new ArrayList<Counter>();

                // A null or empty history leaves both split lists empty.
                if(allPoints != null && allPoints.size() > 0) {
                    for (Counter cntr : allPoints) {
                        // Only label "E", in any case, counts as earned. Every other label goes to
                        // redeemed.
                        if(cntr.getLabel().equalsIgnoreCase("E")) {
                            earnedPoints.add(cntr);
                        }else{
                            redeemedPoints.add(cntr);
                        }
                    }
                }

            } catch (ServiceException exception) {
                errorMessage = exception.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);


            // Skips the update if the fragment is no longer attached to an activity by the time
            // the fetch ends.
            if (getActivity() != null) {
                // No history, whether from an error or an empty result, passes null to all three
                // tabs instead of empty lists.
                if(allPoints != null && allPoints.size() > 0) {
                    allFragment.showPoints(allPoints);
                    earnedFragment.showPoints(earnedPoints);
                    redeemedFragment.showPoints(redeemedPoints);
                }else{
                    allFragment.showPoints(null);
                    earnedFragment.showPoints(null);
                    redeemedFragment.showPoints(null);
                }
            }

            // The error toast appears in addition to the null update above, and only when the
            // message is not blank.
            if (getActivity() != null && !AppUtil.isBlank(errorMessage)) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
