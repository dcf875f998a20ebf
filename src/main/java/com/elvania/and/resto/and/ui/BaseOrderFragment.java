/*
 * Base fragment for order screens that tracks whether the activity is in compact layout and builds
 * Seating records from order actions. isCompactLayout is recomputed in onActivityCreated and again
 * on every resume, so a layout mode change is picked up when the fragment returns. The item click
 * and the OnOrderActionListener hooks are empty here.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.data.model.Seating;
import app.util.AppUtil;

public abstract class BaseOrderFragment extends Fragment implements MenuListAdapter.ItemClickListener, MenuCallback {

    boolean isCompactLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Compact only when AppUtil.getLoginType returns exactly 1; any other mode counts as the
        // regular layout.
        isCompactLayout = AppUtil.getLoginType(getActivity()) == 1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            OnOrderActionListener callback = (OnOrderActionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isCompactLayout = AppUtil.getLoginType(getActivity()) == 1;
    }

    /**
     * The arguments are packed into a new Seating: customer as table, timeVal as label, hour as
     * guests, action as floor and oldLabel as number.
     */
    public Seating createOrderItem(MenuItemType customer, String timeVal, int hour, int action, int oldLabel) {
        Seating orderItem = new Seating();
        orderItem.setTable(customer);
        orderItem.setLabel(timeVal);
        orderItem.setGuests(hour);
        orderItem.setFloor(action);
        orderItem.setNumber(oldLabel);
        return orderItem;
    }

    @Override
    public void onItemClick(MenuItemType item) {
    }

    /**
     * Interface the hosting activity is expected to implement.
     */
    public interface OnOrderActionListener {
    }

}
