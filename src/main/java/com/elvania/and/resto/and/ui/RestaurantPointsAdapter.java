/*
 * Lists one row per Tally with a restaurant's point figures. Each row shows the tally's total, the
 * value of getMaximum in the expiring-points view, and a restaurant name looked up by using
 * getCount as the restaurant id. Names are loaded once from RestaurantDao at construction. Rows
 * reuse recycled views through a holder stored on the view's tag.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.order.service.RestaurantDao;
import app.data.model.Tally;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Map;

public class RestaurantPointsAdapter extends BaseAdapter {
	private static class PointsRowHolder {
		TextView pointsText;
		TextView expiringPointsText;
		TextView restNameText;
	}

	private LayoutInflater inflater = null;
	ArrayList<Tally> items;
	Map<Integer, String> restaurantNames;

	public RestaurantPointsAdapter(ArrayList<Tally> items, Context context) {
		super();
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RestaurantDao restDao = new RestaurantDao(context);
		restaurantNames = restDao.getIdToNameMap();
	}

	public int getCount() {
		// A null list shows as an empty list.
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		// With no list, returns the position itself as a boxed Integer instead of a Tally.
		return items != null ? items.get(position) : position;
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PointsRowHolder holder;
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.listview_lp4allrest_layout, parent, false);
			holder = new PointsRowHolder();
			holder.pointsText = (TextView) view.findViewById(R.id.txtViewAvailablePoint);
			holder.expiringPointsText = (TextView) view.findViewById(R.id.txtViewPointExpIn30Days);
			holder.restNameText = (TextView) view.findViewById(R.id.txtViewRestName);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (PointsRowHolder) view.getTag();
		}

		Tally tally = items.get(position);		
		// The numbers are shown through String.valueOf with no money or unit formatting.
		holder.pointsText.setText(String.valueOf(tally.getTotal()));
		holder.expiringPointsText.setText(String.valueOf(tally.getMaximum()));
		// getCount serves as the restaurant id key; an id missing from the map gives null, which
		// shows as empty text.
		holder.restNameText.setText(restaurantNames.get(tally.getCount()));
		
		return view;
	}
}
