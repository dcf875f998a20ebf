/*
 * Shows a confirmation screen after a voucher purchase, with the restaurant name, buyer email,
 * voucher numbers, transaction id, formatted amount and redeem link, all read from the fragment
 * arguments. onCreateView inflates the layout and keeps it in rootView. onActivityCreated, which
 * runs after it, fills the views and wires two buttons that copy the voucher numbers or the link
 * to the clipboard and show a short toast. Touching the root view hides the keyboard, and three
 * action-bar items are hidden on this screen.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.config.AppSession;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

public class VoucherPaymentDoneFragment extends Fragment implements MenuCallback{

    VoucherData voucherData;
    View rootView;
    /**
     * Returns false so the touch is not consumed and normal handling continues after the keyboard
     * is hidden.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            AppUtil.hideKeyboard(getActivity());
            return false;
        }
    };

    public VoucherPaymentDoneFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing string argument reads as null, which the concatenated headings show as the
        // text "null"; a missing totalAmt reads as 0.
        voucherData = getArguments().getParcelable("voucherData");
        final String restName = getArguments().getString("restName");
        String buyerEmail = getArguments().getString("buyerEmail");
        // String.valueOf turns a missing transaction id into the text "null" rather than a null
        // reference.
        final String transactionId = String.valueOf(getArguments().getString("paymentTransactionId"));
        final String vaucherNo = getArguments().getString("voucherNos");
        final String voucherLink = getArguments().getString("redeemLink");
        Float  totalAmt = getArguments().getFloat("totalAmt");

        ((TextView)rootView.findViewById(R.id.txtViewHeading2)).setText(restName+" Voucher purchased successfully.");
        ((TextView)rootView.findViewById(R.id.txtViewHeader4Email)).setText("Voucher Sent to "+buyerEmail);
        ((TextView)rootView.findViewById(R.id.tvVoucherNumber)).setText(vaucherNo);

        ((TextView)rootView.findViewById(R.id.tvPaymentTrsnsactionId)).setText(transactionId);
        ((TextView)rootView.findViewById(R.id.tvVoucherAmount)).setText(TextUtils2.formatCurrency(totalAmt, AppSession.getInstance(getActivity()).getCurrencySymbol()));
        TextView tvVoucherLink=rootView.findViewById(R.id.tvVoucherLink);
        tvVoucherLink.setText(voucherLink);
        // Selecting the view lets a single-line TextView with marquee ellipsizing scroll a long
        // link.
        tvVoucherLink.setSelected(true);

        rootView.findViewById(R.id.btnCopyVoucherNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies the same voucher number string that is shown on screen.
                AppUtil.copyToClipboard(getActivity(), vaucherNo);
                Toast.makeText(getActivity(),"Voucher No copied successfully.",Toast.LENGTH_SHORT).show();

            }
        });

        rootView.findViewById(R.id.btnCopyVoucherLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtil.copyToClipboard(getActivity(), voucherLink);
                Toast.makeText(getActivity(),"Voucher Link copied successfully.",Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        rootView =  inflater.inflate(R.layout.fragment_voucherpaymentdone, container,false);
        rootView.setOnTouchListener(touchListener);
        return rootView;
    }

    public void onMenuSelected(int groupPos, int childPos, int grpId) {

    }

    public void onOrderClearConfirmed(boolean orderCleared) {
    }

    @Override
    public void onMenuEvent(String type, String data) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host menu must contain all three items, because findItem returns null for an id that
        // is not in the menu.
        menu.findItem(R.id.action_home).setVisible(false);
        menu.findItem(R.id.action_review_order).setVisible(false);
        menu.findItem(R.id.action_filter).setVisible(false);

    }
}
