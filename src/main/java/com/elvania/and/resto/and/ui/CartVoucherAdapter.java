/*
 * Binds each voucher in the cart list to a row showing its name, price in the session currency
 * symbol and note. The row's remove button reports the row position to the MenuCallback through
 * onMenuSelected.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppSession;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class CartVoucherAdapter extends BaseListAdapter{

	ArrayList<VoucherData> cartVouchers;
	MenuCallback listener;

	/**
	 * The base adapter gets a null second argument; the list and listener are kept as given and
	 * read on every bind.
	 */
	public CartVoucherAdapter(Context context, ArrayList<VoucherData> vouchers, MenuCallback listener) {
		super(context, null);
		cartVouchers = vouchers;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return (null != cartVouchers)?cartVouchers.size():0;
	}

	@Override
	public Object getItem(int idx) {
		// When the list is null the index itself is returned instead of a voucher.
		return (null != cartVouchers)?cartVouchers.get(idx):idx;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View oldView, ViewGroup parent) {
		VoucherViewHolder holder;
		View vi = null;
		// A new row is inflated only when no recycled view is offered; the holder is stored as the
		// view tag so later binds skip the findViewById lookups.
		if(oldView == null){
			holder = new VoucherViewHolder();
			vi = inflater.inflate(R.layout.listview_voucher_cart, parent,false);
			holder.name          = vi.findViewById(R.id.txtViewVoucherName);  
			holder.price         = vi.findViewById(R.id.txtViewPrice);
			holder.description   = vi.findViewById(R.id.txtViewVoucherDesc);
			holder.removeButton  = vi.findViewById(R.id.imgViewRemoveVoucher);
			
			vi.setTag(holder);
		} else {
            vi = oldView;
           holder = (VoucherViewHolder)vi.getTag();
		}
		
		final VoucherData cartItem					= cartVouchers.get(position);
		holder.name 							.setText(cartItem.getName());
		holder.price 							.setText(TextUtils2.formatCurrency(cartItem.getPrice(), AppSession.getInstance(context).getCurrencySymbol()));
		holder.description  					.setText(cartItem.getNote());
		// The position is stored on the button at every bind, so a recycled row reports its
		// current position rather than the one it was first built for.
		holder.removeButton.setTag(position);
		holder.removeButton.setOnClickListener(view -> {
			int pos = (Integer)view.getTag();
			// For example, tapping remove on the third row calls onMenuSelected(2, 1, 0).
			listener.onMenuSelected(pos, 1, 0);
		});
		
		return vi;
	}
	
	static class VoucherViewHolder {
		TextView name;
		TextView price;
		TextView description;
		ImageView removeButton;
	}	

}
