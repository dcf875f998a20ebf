/*
 * Dialog that lists every OfferRule from RestaurantDao and tells the host activity which one was
 * picked. onCreateView inflates rootView; onActivityCreated then colors the header and OK button
 * from the theme and binds the list. The host must implement OnCreditRestaurantSelectedListener,
 * which onAttach casts it to. Both the OK button and a row tap call dismiss, and a row tap then passes
 * the chosen OfferRule to the listener.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.ThemeColors;
import app.data.model.OfferRule;
import app.order.service.RestaurantDao;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class CreditRestaurantListDialog extends DialogFragment {
    View rootView;
    OnCreditRestaurantSelectedListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);
        int color = ThemeColors.getColor2(getActivity(), "APP_CUST_THEME_COLOR");
        int headerTextColor = ThemeColors.getColor2(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");
        TextView sortTitle = rootView.findViewById(R.id.txtViewHeaderTitle);
        sortTitle.setBackgroundColor(color);
        sortTitle.setTextColor(headerTextColor);
        Button okButton = (Button) rootView.findViewById(R.id.btnOk);
        okButton.setBackgroundColor(color);
        okButton.setTextColor(headerTextColor);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditRestaurantListDialog.this.dismiss();
            }
        });
        RestaurantDao dataSource = new RestaurantDao(getActivity());
        // All entries are loaded on the calling thread, with no filtering.
        ArrayList<OfferRule> restaurants = dataSource.getAllItems();

        RestaurantNameAdapter restaurantAdapter = new RestaurantNameAdapter(restaurants, getActivity());
        ListView restList = (ListView)rootView.findViewById(R.id.listviewCreditRestList);
        restList.setAdapter(restaurantAdapter);
        restList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // dismiss is called before the listener gets the selected row's OfferRule.
                CreditRestaurantListDialog.this.dismiss();

                listener.onRestaurantSelected((OfferRule) parent.getItemAtPosition(position));

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the listener, the failed cast is swallowed and
            // listener keeps its previous value.
            listener = (CreditRestaurantListDialog.OnCreditRestaurantSelectedListener) activity;
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.popup_creditrestlist,
                null);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public interface OnCreditRestaurantSelectedListener {
        void onRestaurantSelected(OfferRule order);
    }
}
