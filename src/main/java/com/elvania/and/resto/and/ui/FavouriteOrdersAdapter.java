/*
 * Binds a list of PaymentDetails orders to a ListView, one TextView per row showing the order
 * title. An "OIP" status turns the text red and any other status black. Rows are recycled through
 * a ViewHolder kept in the row's tag.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.data.model.PaymentDetails;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class FavouriteOrdersAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    
    ArrayList<PaymentDetails> items;
    
    public FavouriteOrdersAdapter(ArrayList<PaymentDetails> items, Context context){
    	this.items = items;
    	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Typeface.createFromAsset(context.getAssets(), "font.otf");
    }

	@Override
	public int getCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With a null list the position itself, boxed, is returned in place of an order.
		return items != null ? items.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		FavouriteOrdersAdapter.ViewHolder holder = null;
		
		// A new row is inflated only when there is none to recycle; a recycled row reuses the
		// holder it was tagged with.
		if (row == null) {
			row = inflater.inflate(R.layout.listview_item_favouriteorders_layout, parent, false);
			holder = new ViewHolder();
			holder.tagText = (TextView)row.findViewById(R.id.txtViewFavOrderTag);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		PaymentDetails order = items.get(position);

		// The colour is set on every bind because a recycled row keeps its previous colour. The
		// compare ignores case, and a null status gives black.
		if("OIP".equalsIgnoreCase(order.getOrderStatus())){
			holder.tagText.setTextColor(Color.RED);
		} else {
			holder.tagText.setTextColor(Color.BLACK);
		}
		
		holder.tagText.setText(order.getTitle());
		return row;
	}

    static class ViewHolder {
        TextView tagText;
    }

}
