/*
 * Shows the credit history for the "gcCode" argument in three tabs (All, Paid, Added), each one an
 * AvailableCreditsFragment. onCreate reads the code. onActivityCreated creates the tabs, links the
 * ViewPager and TabLayout, and then starts LoadHistoryTask. The task fetches credits in the
 * background and builds three lists sorted newest first. After it finishes, the task hands each
 * list and the balance to its tab. The pager adapter writes the fragments it actually attaches
 * back into the tab fields, so the task updates the visible fragments. The MenuCallback methods do
 * nothing.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.location.task.BaseTask;
import app.data.model.Bill;
import app.data.model.Measure;
import app.order.service.CreditService;
import app.exception.ServiceException;
import app.util.AppUtil;

import com.google.android.material.tabs.TabLayout;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GcHistoryFragment extends Fragment implements MenuCallback {

    View rootView;

    String gcCode;
    /**
     * These fields are created in onActivityCreated and then replaced by
     * HistoryPagerAdapter.instantiateItem with the fragments the pager attaches.
     */
    AvailableCreditsFragment allTab;
    AvailableCreditsFragment paidTab;
    AvailableCreditsFragment addedTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gc_history, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        allTab = AvailableCreditsFragment.newInstance(0);
        paidTab = AvailableCreditsFragment.newInstance(1);
        addedTab = AvailableCreditsFragment.newInstance(2);

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.container);
        // A limit of 3 covers all three pages, so none is destroyed while swiping and each one
        // stays available for showCredits.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new HistoryPagerAdapter(getChildFragmentManager()));

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        // Started only after the three tabs exist, since onPostExecute calls showCredits on each
        // of them.
        new LoadHistoryTask(getActivity()).execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be set; a missing bundle makes this line throw.
        gcCode = getArguments().getString("gcCode");
        float availableCredit = getArguments().getFloat("availableCredit");
    }


    @Override
    public void onMenuSelected(int itemId, int groupIndex, int badgeCount) {

    }

    @Override
    public void onMenuEvent(String eventType, String data) {

    }

    @Override
    public void onOrderClearConfirmed(boolean confirmed) {

    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        // The cast throws when the host does not implement GcHistoryListener. The exception is
        // swallowed, so attaching still succeeds.
        try {
            GcHistoryListener callback = (GcHistoryListener) activity;
        } catch (Exception cpe) {
        }
    }

    public class HistoryPagerAdapter extends FragmentStatePagerAdapter {
        private int pageCount = 3;

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Any position other than 0 or 1 maps to addedTab.
         */
        @Override
        public Fragment getItem(int position) {
            return position == 0 ?
                    allTab :
                    position == 1 ?
                            paidTab :
                            addedTab;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment restored from saved state instead of the one from
            // getItem, so the matching field is pointed at the returned fragment.
            AvailableCreditsFragment tab = (AvailableCreditsFragment) super.instantiateItem(container, position);
            if (position == 0) allTab = tab; else if (position == 1) paidTab = tab; else addedTab = tab;
            return tab;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ?
                    "All" :
                    position == 1 ?
                    "Paid":
                    "Added" ;
                    }

            }

    public class LoadHistoryTask extends BaseTask {
        /**
         * Written in doInBackground and read in onPostExecute, which runs afterwards on the UI
         * thread.
         */
        String errorMessage = null;
        CreditService.CreditResult result = null;
        ArrayList<Object> allList;
        ArrayList<Object> addedList;
        ArrayList<Object> paidList;

        public LoadHistoryTask(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(getActivity()!=null) {
                // A null result, whether from a ServiceException or from the service returning
                // null, fills every tab with an empty list and a zero balance.
                if (this.result != null) {
                    allTab.showCredits(allList, result.getBalance(), false);
                    addedTab.showCredits(addedList, result.getBalance(), false);
                    paidTab.showCredits(paidList, result.getBalance(), false);
                } else {
                    allTab.showCredits(null, 0, false);
                    addedTab.showCredits(null, 0, false);
                    paidTab.showCredits(null, 0, false);
                }
            }
            // The toast uses appContext, so it shows even when the fragment's activity is gone.
            if (!AppUtil.isBlank(errorMessage)) {
                Toast.makeText(appContext,errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                CreditService creditService = new CreditService(appContext);

                result = creditService.fetchCreditByCode(gcCode);
                if (result != null) {
                    // The comparators below treat credits as Bill objects and debits as Measure
                    // objects. The raw casts need the service to return ArrayList instances.
                    addedList = (ArrayList) result.getCredits();
                    paidList = (ArrayList) result.getDebits();
                    allList = new ArrayList<Object>();
                    if (addedList != null) {
                        allList.addAll(addedList);
                        // Sorts newest first. For times 100 and 200, compare returns 1, so the
                        // entry with time 200 goes ahead.
                        Collections.sort(addedList, new Comparator<Object>() {

                            public int compare(Object object1, Object object2) {
                                Bill credit1 = (Bill) object1;
                                Bill credit2 = (Bill) object2;

                                return (credit1.getTime() < credit2.getTime() ? 1 : (credit1.getTime() > credit2.getTime()) ? -1 : 0);
                            }
                        });
                    }
                    if (paidList != null) {
                        allList.addAll(paidList);
                        Collections.sort(paidList, new Comparator<Object>() {

                            public int compare(Object object1, Object object2) {
                                Measure redption1 = (Measure) object1;
                                Measure redption2 = (Measure) object2;
                                return (redption1.getTime() < redption2.getTime() ? 1 : (redption1.getTime() > redption2.getTime()) ? -1 : 0);
                            }
                        });
                    }
                    // The merged list is sorted newest first across both types. Each element must
                    // be a Bill or a Measure, or the Measure cast throws.
                    Collections.sort(allList, new Comparator<Object>() {
                        public int compare(Object object1, Object object2) {
                            long time1 = (object1 instanceof Bill) ? ((Bill) object1).getTime() : ((Measure) object1).getTime();
                            long time2 = (object2 instanceof Bill) ? ((Bill) object2).getTime() : ((Measure) object2).getTime();

                            return (time1 < time2 ? 1 : (time1 > time2) ? -1 : 0);
                        }
                    });
                }
            } catch (ServiceException se) {
                errorMessage = se.getMessage();
            }
            return null;
        }
    }

}
