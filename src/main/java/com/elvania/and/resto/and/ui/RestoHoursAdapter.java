/*
 * Supplies opening-hour rows to a list view. Each item holds a day and an hours text separated by
 * '~'. getView splits the item, shows the day, and passes the hours to bindHours. bindHours either
 * shows the whole text as a closed message or splits it into Dine, Carry and Delivery sections and
 * fills one view for each. Recycled rows keep their view holder in the view tag.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtil;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RestoHoursAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
	ArrayList<String> items = null;
	/**
	 * Holds the split of the row bound most recently and is overwritten on every getView call.
	 */
	String[] currentParts;

	public RestoHoursAdapter(ArrayList<String> items, Context ctx){
		super();
		this.items = items;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	/**
	 * Parses header lines that start with Dine, Carry or Delivery, each followed by time lines;
	 * leading spaces are stripped and the time lines are joined with newlines. For example, "Dine
	 * In\n 9-5\n 6-10\nDelivery\n 11-3" gives Dine In as "9-5\n6-10" and Delivery as "11-3". A
	 * header with no time lines is dropped, and lines before the first header are ignored.
	 */
	public void bindHours(HoursViewHolder holder, String hoursstr) {
		String[] hoursdata= hoursstr.split("\n");
		ArrayList<String> hrsList = new ArrayList<String>(Arrays.asList(hoursdata));
		HashMap<String, String> hoursFinalMap  = new HashMap<String,String>();
		// Removes the empty strings left by consecutive newlines so they do not become blank time
		// lines.
		hrsList.removeAll(Arrays.asList("", null)); 

		// Any of the three words anywhere in the text selects the sectioned layout; otherwise the
		// whole text is shown in the closed view.
		if(hoursstr.contains("Dine")||hoursstr.contains("Carry")||hoursstr.contains("Delivery")){

			holder.hoursLayout.setVisibility(View.VISIBLE);
			holder.closedView.setVisibility(View.GONE);
			// Clears all three sections first because a recycled row may still show the previous
			// row's text.
			holder.dineInView.setText("");
			holder.carryoutView.setText("");
			holder.deliveryView.setText("");

			String keyStr="";
			String val="";

			for(int j=0;j<hrsList.size();j++){
				if(hrsList.get(j).startsWith("Dine")||hrsList.get(j).startsWith("Carry")||hrsList.get(j).startsWith("Delivery")){
					if(!TextUtils2.isEmpty(keyStr)&&!TextUtils2.isEmpty(val)){
						hoursFinalMap.put(keyStr, val);
					}
					keyStr=hrsList.get(j);
					val="";
				}else {
					if(TextUtils2.isEmpty(val)){
						val=hrsList.get(j).replaceAll("^\\s+","");
					}else {
						val=val+"\n"+hrsList.get(j).replaceAll("^\\s+","");
					}
				}
				// On the last line, the final header block is saved, since no later header will
				// trigger that save.
				if(j==hrsList.size()-1&&!TextUtils2.isEmpty(keyStr)&&!TextUtils2.isEmpty(val)){
					hoursFinalMap.put(keyStr, val);
				}
			}

			Set openAppSet=	hoursFinalMap.entrySet();
			Iterator openAppIter= openAppSet.iterator();
			// Keys are matched by substring, so a header such as "Carry Out" fills the carryout
			// view; a section with no entry stays empty.
			while(openAppIter.hasNext()){
				Map.Entry openNumEntry=(Map.Entry)openAppIter.next();
				if(((String) openNumEntry.getKey()).contains("Dine")){
					holder.dineInView.setText((String) openNumEntry.getValue());
				}

				else if(((String) openNumEntry.getKey()).contains("Carry")){
					holder.carryoutView.setText((String) openNumEntry.getValue());
				}

				else if(((String) openNumEntry.getKey()).contains("Delivery")){
					holder.deliveryView.setText((String) openNumEntry.getValue());
				}
			}
		}else{
			holder.closedView.setText(hoursstr);
			holder.closedView.setVisibility(View.VISIBLE);
			holder.hoursLayout.setVisibility(View.GONE);
		}
	}

	public int getCount() {
		return items!=null?items.size():0;
	}

	public Object getItem(int position) {
		// With no list, it returns the position boxed as an Integer instead of a row string.
		return items!=null?items.get(position):Integer.valueOf(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		HoursViewHolder holder;
		if(convertView == null)
        {
			// The views are looked up only once, when a row is inflated; recycled rows take the
			// holder back from the tag.
			convertView = inflater.inflate(R.layout.listview_item_restohrs_layout, parent, false);
			holder = new HoursViewHolder();

			holder.dayView = (TextView)convertView.findViewById(R.id.txtViewRestCalDay);
			holder.dayView = (TextView)convertView.findViewById(R.id.txtViewRestCalDay);
			holder.dineInView = (TextView)convertView.findViewById(R.id.txtViewDineIn);
			holder.carryoutView = (TextView)convertView.findViewById(R.id.txtViewCarryout);
			holder.deliveryView = (TextView)convertView.findViewById(R.id.txtViewDelivery);
			holder.closedView = (TextView)convertView.findViewById(R.id.txtCloseDay);
			holder.hoursLayout = (LinearLayout)convertView.findViewById(R.id.linear);

			convertView.setTag(holder);
        }else{        
			holder = (HoursViewHolder) convertView.getTag();
        }

		String restHrs = items.get(position);

		// The first part is the day label and the second part is the hours text, trimmed of
		// surrounding whitespace before parsing.
		currentParts = restHrs.split("~");
		holder.dayView.setText(AppUtil.getStringAt(currentParts,0));
		bindHours(holder,AppUtil.getStringAt(currentParts,1).trim());

		return convertView;
	}

	static class HoursViewHolder {
		TextView dayView;
		TextView dineInView;
		TextView carryoutView;
		TextView deliveryView;
		TextView closedView;
		LinearLayout hoursLayout;
	}
}
