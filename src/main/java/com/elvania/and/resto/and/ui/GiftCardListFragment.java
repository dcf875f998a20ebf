/*
 * Loads the gift cards for a set of restaurant ids and lists them in a RecyclerView, sorted by
 * serial. A buy tap from an adapter row is passed on to the host activity's
 * OnGiftCardActionListener. LoadGiftCardsTask shows a progress bar while it fetches. It then
 * either shows the cards and reports every card's serial to the host as the initial selection, or
 * shows a no-data button, with the service error message when there is one. A load runs once in
 * onActivityCreated and again on every loadGiftCards call.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.model.Order;
import app.exception.ServiceException;
import app.location.task.BaseTask;
import app.order.service.GiftCardApi;
import app.util.AppUtil;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class GiftCardListFragment extends Fragment implements MenuCallback, RestaurantGiftCardAdapter.OnGiftCardActionListener {

    /**
     * Stays null when the host activity does not implement the interface, because onAttach ignores
     * the failed cast.
     */
    RestaurantGiftCardAdapter.OnGiftCardActionListener selectionListener;
    RecyclerView gcRecyclerView;
    /**
     * The "selectedRestIDs" argument, replaced by loadGiftCards and read by the task when it
     * fetches.
     */
    String selectedRestIds;
    View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        (new LoadGiftCardsTask(getActivity())).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            selectionListener = (RestaurantGiftCardAdapter.OnGiftCardActionListener) activity;
        } catch (Exception ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set on the fragment before it is created.
        selectedRestIds = getArguments().getString("selectedRestIDs");
    }

    public void loadGiftCards(String currRestIds) {
        // The new ids are stored before the task starts, so its fetch uses them.
        selectedRestIds = currRestIds;
        (new LoadGiftCardsTask(getActivity())).execute();
    }

    @Override
    public void onOrderClearConfirmed(boolean flag) {
    }

    @Override
    public void onMenuSelected(int selectedMenu, int pressedButton, int currencyCode) {
    }

    @Override
    public void onMenuEvent(String title, String msg) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buygclist, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        gcRecyclerView = (RecyclerView) rootView.findViewById(R.id.listViewGC4Buy);
        gcRecyclerView.setHasFixedSize(true);
        gcRecyclerView.setLayoutManager(layoutManager);
        return rootView;
    }

    @Override
    public void onBuyClicked(Order gc) {
        selectionListener.onBuyClicked(gc);
    }

    @Override
    public void onSelectionChanged(Set<Integer> selectedGC) {
    }

    public class LoadGiftCardsTask extends BaseTask {
        public LoadGiftCardsTask(Activity activity) {
            super(activity, false);
        }

        ArrayList<Order> gcList;

        String errorMessage = null;

        protected Void doInBackground(Void... args) {
            try {
                // Returns the gift cards for the stored restaurant ids; a ServiceException is kept
                // as a message instead of aborting the screen.
                gcList = new GiftCardApi(appContext).fetchRestaurants(selectedRestIds);
                if (gcList != null && gcList.size() > 0) {
                    // Ascending by serial. For example, serials 5, 2 and 9 become 2, 5 and 9, and
                    // equal serials keep their fetched order.
                    Collections.sort(gcList, new Comparator<Order>() {
                        public int compare(Order v1, Order v2) {
                            int serial1 = v1.getSerial();
                            int serial2 = v2.getSerial();
                            return serial1 < serial2 ? -1
                                    : (serial1 > serial2 ? 1 : 0);
                        }
                    });
                }

            } catch (ServiceException se) {
                // Only ServiceException is caught here; its message is what onPostExecute shows on
                // the no-data button and in a toast.
                errorMessage = se.getMessage();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is hidden during loading so old cards are not visible while new ones
            // arrive.
            rootView.findViewById(R.id.progressBarGCList).setVisibility(View.VISIBLE);
            gcRecyclerView.setVisibility(View.GONE);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stops when the fragment is no longer attached, because the views and the listener
            // below need an activity.
            if (getActivity() == null) return;
            rootView.findViewById(R.id.progressBarGCList).setVisibility(View.GONE);
            if (gcList != null && gcList.size() > 0) {
                gcRecyclerView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnNoData).setVisibility(View.GONE);
                // The fragment itself is the adapter's listener, so buy taps come back through
                // onBuyClicked.
                RestaurantGiftCardAdapter adapter = new RestaurantGiftCardAdapter(gcList, getActivity(), GiftCardListFragment.this);
                gcRecyclerView.setAdapter(adapter);
                // Every loaded card's serial goes into the set, so the host is told that all cards
                // start selected.
                Set<Integer> selectedIDs = new HashSet<>();
                for (Order rest : gcList) {
                    selectedIDs.add(rest.getSerial());
                }
                selectionListener.onSelectionChanged(selectedIDs);
            } else {
                Button noData = (Button) rootView.findViewById(R.id.btnNoData);
                noData.setVisibility(View.VISIBLE);
                // Without an error message the button keeps its layout text; with one, it shows
                // the message with an error icon and a long toast.
                if (!AppUtil.isBlank(errorMessage)) {
                    noData.setText(errorMessage);
                    noData.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error_black, 0, 0);
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
