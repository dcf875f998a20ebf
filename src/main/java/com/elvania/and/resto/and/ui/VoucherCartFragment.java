/*
 * Lists the vouchers in the activity-scoped CartViewModel cart, with a bold subtotal footer and a
 * checkout button that opens VoucherActivity's buyer form. Deleting is a two-step exchange.
 * onMenuSelected stores the row and shows a Yes/No dialog, and the answer arrives in
 * onOrderClearConfirmed, which removes the item only while the removal is still pending. The
 * subtotal is refreshed whenever the cart's item count LiveData changes.
 */
package com.elvania.and.resto.and.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import app.config.AppSession;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

public class VoucherCartFragment extends Fragment implements MenuCallback {

	/**
	 * 0 means nothing pending, 102 means a removal awaits confirmation; it is reset after every
	 * answer.
	 */
	int pendingAction = 0;
	int selectedPosition;
    CartViewModel viewModel;
    CartVoucherAdapter adapter;
    View rootView;
    TextView totalText;
    
	@Override
	public void onMenuEvent(String command, String value) {
		// Ignore
	}

	/**
	 * Only the position is used; action and id are ignored.
	 */
	@Override
	public void onMenuSelected(int position, int action, int id) {
		this.selectedPosition = position;
		// 102: a voucher is waiting to be removed from the cart
		pendingAction = 102;
		AlertDialogBuilder helper = new AlertDialogBuilder(this);
		helper.show(getActivity(), "Do you want to delete this voucher?",
				getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
	}

	/**
	 * Needs totalText, which is set in onActivityCreated.
	 */
	public void updateTotal() {
        totalText.setText(AppSession.getInstance(getActivity()).getCurrencySymbol() + TextUtils2.formatMoney(viewModel.getTotal()));
    }
    
	@Override
	public void onOrderClearConfirmed(boolean isOk) {
		if(isOk) {
			// The pending check keeps an answer to some other dialog from removing an item.
			if(pendingAction == 102) {
				viewModel.removeItem(selectedPosition);
				adapter.notifyDataSetChanged();
			} 
		}
		// Reset for both Yes and No, so a later answer cannot reuse an old selection.
		pendingAction = 0;
	}

	@Override
	public void onActivityCreated(Bundle paramBundle) {   
		super.onActivityCreated(paramBundle);

		ListView listView = (ListView) rootView.findViewById(R.id.listViewVoucherList);

		View listFooter = getLayoutInflater().inflate(R.layout.listview_cart_footer, null);
		// Passing false makes the footer row unselectable; it is added before setAdapter.
		listView.addFooterView(listFooter,null,false);
        
        TextView txtViewLblSubtotal = (TextView) rootView.findViewById(R.id.txtViewLblTotalAmt);
        txtViewLblSubtotal.setText("Subtotal");
        totalText = (TextView) rootView.findViewById(R.id.txtViewTotalAmount);
        totalText.setTypeface(null, Typeface.BOLD);
        txtViewLblSubtotal.setTypeface(null, Typeface.BOLD);

        adapter = new CartVoucherAdapter(getContext(), viewModel.getItems(), this);
        listView.setAdapter(adapter);
        
        View button = rootView.findViewById(R.id.btnCheckout);
        // The host activity must be a VoucherActivity for this cast.
        button.setOnClickListener(view -> {
        	((VoucherActivity)getActivity()).showBuyVoucher();
        });
        
        updateTotal();
        
        // The observer is tied to the fragment's lifecycle, not the view's, and recomputes the
        // subtotal on each count change.
        viewModel.getItemCountLiveData().observe(this, itemCount -> updateTotal());
	}


	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Activity scope makes this the same cart instance BuyVoucherFragment reads when checking
		// out.
		viewModel = ViewModelProviders.of(getActivity()).get(CartViewModel.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle paramBundle) {
		rootView = inflater.inflate(R.layout.fragment_voucher_cart, container, false);
		return rootView;
	}

 }
