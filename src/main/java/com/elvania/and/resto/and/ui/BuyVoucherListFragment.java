/*
 * Shows the vouchers that can be bought and keeps a cart badge in step with the activity-wide
 * CartViewModel. onCreate reads the "selectedRestIDs" argument and gets the view model, and
 * onCreateView inflates rootView; onActivityCreated relies on both. LoadVouchersTask fetches
 * vouchers for selectedRestIds, sorts them, sends their distinct getMaxQuantity values to
 * VoucherActivity.loadRestaurantFilters and binds a VoucherAdapter. A buy click runs
 * PurchaseVoucherTask, which adds the voucher to the view model only when the fetched result is
 * nonzero. Badge and FAB visibility come from updateCount, driven by the view model's item count.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.exception.ServiceException;
import app.util.AppUtil;
import app.location.task.BaseTask;
import app.util2.TextUtils2;

import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BuyVoucherListFragment extends Fragment implements MenuCallback,VoucherAdapter.VoucherActionListener {
    View rootView;
    RecyclerView voucherList;
    FloatingActionButton fabMenu;
    TextView countText;
    OnFabClickListener listener;
    String selectedRestIds;
    CartViewModel viewModel;
    /**
     * Set to 0 when a purchase fails; nothing else in this class reads it.
     */
    int pendingCount;
    public interface OnFabClickListener {
        void onAddClick();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // LoadVouchersTask.onPreExecute hides voucherList and shows the progress bar inside
        // rootView, so these lookups must be done before the task is started below.
        voucherList = (RecyclerView)rootView.findViewById(R.id.recyclerview4Buyvoucherlist);
        voucherList.setHasFixedSize(true);
        voucherList.setLayoutManager(mLayoutManager);
        fabMenu = (FloatingActionButton)rootView.findViewById(R.id.fabMenuCategory);
        countText = rootView.findViewById(R.id.txtViewVoucherCount);
        new BuyVoucherListFragment.LoadVouchersTask(getActivity()).execute();
        // updateCount on the next line sets the same text and also the visibility, so the badge
        // starts right even before the first count callback.
        countText.setText(String.valueOf(viewModel.getItemCount()));
        updateCount(viewModel.getItemCount());
        fabMenu.setOnClickListener(v -> {
            listener.onAddClick();
        });
        // Each count delivered through observe, bound to this fragment, goes to updateCount so the badge
        // and FAB follow later cart changes.
        viewModel.getItemCountLiveData().observe(this, count -> {
            updateCount(count);
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        VoucherAdapter.VoucherActionListener callback = null;
        try {
            callback = (VoucherAdapter.VoucherActionListener) activity;
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        try {
            // If the host does not implement OnFabClickListener, the failed cast is sent to
            // Crashlytics and listener keeps its previous value.
            listener = (OnFabClickListener) context;
        } catch (Exception e) {

            crashlytics.recordException(e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedRestIds = getArguments().getString("selectedRestIDs");
        // Scoping the provider to the activity gives this fragment the same CartViewModel instance
        // that other parts of that activity get.
        viewModel = ViewModelProviders.of(getActivity()).get(CartViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buyvoucherlist, container, false);
        return rootView;
    }

    /**
     * Replaces the filter and starts a fresh load every time, even when the ids are unchanged.
     */
    public void setSelectedRestIds(String ids){
        selectedRestIds = ids;
        new BuyVoucherListFragment.LoadVouchersTask(getActivity()).execute();
    }


    @Override
    public void onMenuEvent(String mode, String text) {

    }

    /**
     * A count above zero shows the badge and FAB with that number, e.g. 3 shows "3"; zero or a
     * negative count hides both and only stores the text.
     */
    public void updateCount(int count) {
        // Update badge number
        if (count > 0) {
            countText.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(count));

        } else {
            countText.setText(String.valueOf(count));
            countText.setVisibility(View.GONE);
            fabMenu.setVisibility(View.GONE);
        }
    }
    @Override
    public void onVouchersUpdated(ArrayList<VoucherData> vouchers) {
        // A null list is treated the same as an empty one and shows the no-data button.
        if(vouchers == null || vouchers.size() == 0){
            rootView.findViewById(R.id.btnNoData).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.btnNoData).setVisibility(View.GONE);
        }
    }

    @Override
    public void onMenuSelected(int orderId, int applicationId, int appMode) {

    }

    @Override
    public void onBuyClicked(VoucherData item) {
        // The item's id is passed in the task's restaurantId slot, which is the value handed to
        // fetchVoucherId.
        PurchaseVoucherTask task = new PurchaseVoucherTask(getActivity(),true,item.getId(),item);
        task.execute();
    }

    @Override
    public void onOrderClearConfirmed(boolean confirmed) {

    }


    /**
     * Buys one voucher in the background and, back on the result, either adds it to the cart view
     * model or shows an error dialog.
     */
    class PurchaseVoucherTask extends BaseTask {
        int purchaseResult;
        String errorMessage = null;
        int restaurantId;
        VoucherData voucher;

        public PurchaseVoucherTask(Activity activity,boolean isFinishRequired, int restaurantId,VoucherData voucher) {
            super(activity, isFinishRequired);
            this.restaurantId = restaurantId;
            this.voucher = voucher;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // purchaseResult stays 0 when fetchVoucherId throws, so 0 is read as failure and any
            // other value as success.
            if(purchaseResult != 0){
                viewModel.addItem(voucher);
            }else {
                pendingCount = 0;
                AlertDialogBuilder alertDialogHelper = new AlertDialogBuilder();
                // The ServiceException message is used when it is not empty; otherwise a generic
                // retry message is shown.
                alertDialogHelper.showMessage(activity, TextUtils2.notEmpty(errorMessage) ? errorMessage : "Something went wrong. Please try again.");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                purchaseResult = new GiftCardRequests(activity).fetchVoucherId(restaurantId);

            } catch (ServiceException se) {
                errorMessage = se.getMessage();
            }
            return null;
        }
    }

    /**
     * Loads, sorts and shows the voucher list, switching between progress bar, list and no-data
     * button.
     */
    public class LoadVouchersTask extends BaseTask {
        String errorMessage = null;
        ArrayList<VoucherData> vouchers;
        Set<Integer> voucherIds = new HashSet<>();

        public LoadVouchersTask(Activity activity) {
            super(activity,false);
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The fragment may have been detached while the request ran; without this check the
            // view and activity calls below would fail.
            if (getActivity() == null){
                return;
            }
            rootView.findViewById(R.id.progressBarGCList).setVisibility(View.GONE);
            if (vouchers != null && vouchers.size() > 0){
                for (int i =0; i< vouchers.size(); i++){
                    VoucherData voucher = vouchers.get(i);
                    // The set keeps each getMaxQuantity value once, e.g. values 4, 4, 7 give {4,
                    // 7}.
                    voucherIds.add(voucher.getMaxQuantity());
                }
            }
            ((VoucherActivity)getActivity()).loadRestaurantFilters(voucherIds);
            if (vouchers != null && vouchers.size() > 0){
                voucherList.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.btnNoData).setVisibility(View.GONE);
                // This fragment is passed as the action listener, so buy clicks come back to
                // onBuyClicked.
                VoucherAdapter thirdPartyItemAdapter = new VoucherAdapter(vouchers, (VoucherActivity)getActivity(),BuyVoucherListFragment.this);
                voucherList.setAdapter(thirdPartyItemAdapter);

            }else{
                Button noGCBtn = rootView.findViewById(R.id.btnNoData);
                noGCBtn.setVisibility(View.VISIBLE);
                // A blank message means the load returned nothing without an error; the button
                // then keeps its layout text and no toast is shown.
                if (!AppUtil.isBlank(errorMessage)) {
                    noGCBtn.setText(errorMessage);
                    noGCBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error_black, 0, 0);
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                vouchers = new GiftCardRequests(appContext).fetchItems(selectedRestIds);
                if (vouchers != null && vouchers.size() > 0){
                    // Sorts ascending by getMaxQuantity with plain comparisons, so no subtraction
                    // overflow; e.g. 9, 2, 5 become 2, 5, 9, and equal values keep their server
                    // order because Collections.sort is stable.
                    Collections.sort(vouchers, (f1, f2) -> {
                        int result = 0;
                        int r1 = f1.getMaxQuantity();
                        int r2 = f2.getMaxQuantity();
                        if(r1<r2){
                            result = -1;
                        } else if(r1>r2){
                            result = 1;
                        }
                        return result;
                    });
                }
            } catch (ServiceException se) {
                // On failure vouchers stays null and the message is kept for onPostExecute.
                errorMessage = se.getMessage();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            rootView.findViewById(R.id.progressBarGCList).setVisibility(View.VISIBLE);
            voucherList.setVisibility(View.GONE);
        }
    }
}
