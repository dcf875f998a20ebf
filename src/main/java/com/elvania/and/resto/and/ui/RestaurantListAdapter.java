/*
 * Shows OfferRule entries as a list of checkable name rows, using getSourceId as the displayed
 * name and recycling rows through a view holder.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import app.util.AppUtil;
import app.data.model.OfferRule;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;

public class RestaurantListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	Context context = null;
	ArrayList<OfferRule> restaurants =null;
	/**
	 * Fixed at construction, so items added to the list later stay hidden until a new adapter is
	 * made.
	 */
	int count;
	
	public RestaurantListAdapter(Context context, ArrayList<OfferRule> restaurants) {
		this.restaurants = restaurants;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        count = (restaurants != null) ? restaurants.size():0;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override public Object getItem(int position) {
		return (restaurants != null) ? restaurants.get(position):null;
	}

	@Override public long getItemId(int position) {
		// Each row's id is its getMaxPerUser value, which hasStableIds declares stable.
		return (restaurants != null) ? restaurants.get(position).getMaxPerUser():0;
	}
	
	static class RestaurantViewHolder {
		CheckedTextView nameView;
	}
	
	/**
	 * Views are inflated only when convertView is null; recycled rows get their CheckedTextView
	 * from the tag.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		RestaurantViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_gcrestlist, parent, false);
			viewHolder = new RestaurantViewHolder();
			viewHolder.nameView = (CheckedTextView) convertView.findViewById(R.id.checkTxtViewRestName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RestaurantViewHolder) convertView.getTag();
		}
		
		OfferRule restaurant = (OfferRule) getItem(position);
		// The typeface and text are set on every call so that a recycled row shows this
		// restaurant.
		viewHolder.nameView.setTypeface(AppUtil.loadTypeface(context, null));
		viewHolder.nameView.setText(restaurant.getSourceId());
		return convertView;
		
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
