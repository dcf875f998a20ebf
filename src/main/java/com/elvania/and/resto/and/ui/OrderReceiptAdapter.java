/*
 * Turns a list of PaymentDetails into receipt rows, each showing an order number, a formatted due
 * date and a share area. Clicking the share area passes that row's server order id to the
 * MenuCallback through onMenuSelected.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.TimeUtils;
import app.data.model.PaymentDetails;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderReceiptAdapter extends BaseAdapter {

	ArrayList<PaymentDetails> orders;
	private LayoutInflater inflater = null;
	SimpleDateFormat dateFormat = null;
	MenuCallback listener = null;
	public OrderReceiptAdapter(ArrayList<PaymentDetails> orders, Context context, MenuCallback listener){
		this.orders = orders;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateFormat = TimeUtils.getDateFormat(context, "dd-MMM EE hh:mm aa");
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return orders!=null? orders.size():0;
	}

	@Override
	public Object getItem(int position) {
		// With a null list it returns the position itself instead of an item.
		return orders!=null? orders.get(position):position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Each row is inflated once and its views are cached in a ViewHolder tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_receipt_layout, parent, false);
			holder = new ViewHolder();

			holder.dateView = (TextView) convertView.findViewById(R.id.txtViewOrderDate);
			holder.orderNoView = (TextView) convertView.findViewById(R.id.txtViewOrderNo);
			holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.layoutShareReceipt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PaymentDetails order = orders.get(position);
		// The id travels in the view's tag and is cast to Integer in the listener, then passed as
		// the third (version) argument with 0 for the other two.
		holder.shareLayout.setTag(order.getServerOrderId());
		holder.shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMenuSelected(0, 0, (Integer)v.getTag());
			}
		});

		// Example: note "C" and count 42 give "Catering OrderId: 42", and the underline covers
		// only the last two characters, "42"; 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
		String title = ("C".equalsIgnoreCase(order.getNote())? "Catering OrderId: ":"OrderId: ")+order.getCount();
		SpannableString spanString1 = new SpannableString(title);
		spanString1.setSpan(new UnderlineSpan(), (title.length()-String.valueOf(order.getCount()).length()), title.length(), 33);
		holder.orderNoView.setText(spanString1);

		// getDueDate is used as epoch milliseconds and formatted with the pattern set in the
		// constructor.
		holder.dateView.setText(dateFormat.format(new Date(order.getDueDate())));

		return convertView;
	}

	static class ViewHolder {
		LinearLayout shareLayout;
		TextView orderNoView;
		TextView dateView;
	}
	
}
