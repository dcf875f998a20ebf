/*
 * Shows Slot entries as day-and-date cells and lets the user pick one. The picked slot is the one
 * whose open flag is true, and selectedPosition holds its index. A tap moves the open flag from
 * the old index to the new one, passes the slot's start time to the DateSelectListener, and
 * redraws the whole list. Binding reads only the slot's start time and open flag, so the open flag
 * alone decides which cell looks highlighted.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;
import app.util.TimeUtils;
import app.data.model.Slot;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FutureDateAdapter extends RecyclerView.Adapter<FutureDateAdapter.DateViewHolder> {
	private Context context;
	SimpleDateFormat dayFormat, dateFormat;
	private ArrayList<Slot> dates;
	DateSelectListener listener;
	/**
	 * The caller's value must index the slot already marked open, because a tap closes only the
	 * slot at this index. A value of -1 means none, and then nothing is closed.
	 */
	private int selectedPosition = 0;
	
	public FutureDateAdapter(ArrayList<Slot> dates,int selectedPosition, Context context, DateSelectListener listener) {
		this.dates = dates;
		this.context = context;
		// dayText uses the full weekday name, and dateText uses the full month name followed by
		// the day number, both built through TimeUtils for this context.
		dayFormat = TimeUtils.getDateFormat(context,"EEEE");
		dateFormat = TimeUtils.getDateFormat(context,"MMMM d");
		this.listener = listener;
		this.selectedPosition = selectedPosition;
	}
	
	@Override
	public void onBindViewHolder(DateViewHolder holder, int position) {
		Slot slot = dates.get(holder.getAdapterPosition());
		Calendar today = TimeUtils.getCalendar(context,TimeUtils.getAdjustedNow(context));
		int todayDay = today.get(Calendar.DAY_OF_MONTH);
		
		Calendar selected = TimeUtils.getCalendar(context,slot.getStart());
		selected.setTime(slot.getStart());
		int selectedDay = selected.get(Calendar.DAY_OF_MONTH);
		
		// start of the day a week ahead; not used further
		Calendar dayAfter7Days = TimeUtils.getCalendar(context,TimeUtils.getAdjustedNow(context));
		dayAfter7Days.add(Calendar.DAY_OF_MONTH, 7);
		dayAfter7Days.set(Calendar.HOUR_OF_DAY, 0);
		dayAfter7Days.set(Calendar.MINUTE, 0);
		dayAfter7Days.set(Calendar.SECOND, 0);
		dayAfter7Days.set(Calendar.MILLISECOND, 1);
		
		// A slot starting on today's date shows "Today", and any other day shows the weekday name.
		if (todayDay == selectedDay && today.get(Calendar.MONTH) == selected.get(Calendar.MONTH) && today.get(Calendar.YEAR) == selected.get(Calendar.YEAR)) {
			holder.dayText.setText("Today");
		} else {
			holder.dayText.setText(dayFormat.format(slot.getStart()));
		}
		
		holder.dateText.setText(dateFormat.format(slot.getStart()));
		holder.dayText.setTypeface(AppUtil.loadTypeface(context,"poppins-regular.ttf"));
		holder.dateText.setTypeface(AppUtil.loadTypeface(context,"poppins-regular.ttf"));
		
		// An open slot gets black day text with a light background span over its whole length.
		// Cells other than the last also get the right-border drawable on both texts.
		if (slot.isOpen()) {
			holder.dayText.setTextColor(context.getResources().getColor(R.color.black));
			String str = holder.dayText.getText().toString();
			
			SpannableString spannableString = new SpannableString(str);
			BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.veryLightRedBag));
			spannableString.setSpan(backgroundColorSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.dayText.setText(spannableString);
			// getItemCount() - 1 is the last cell, which never gets the border drawable.
			if (getItemCount() - 1 != holder.getAdapterPosition()) {
				holder.dayText.setBackgroundResource(R.drawable.futuredate_right_border);
				holder.dateText.setBackgroundResource(R.drawable.futuredate_right_border);
			} else {
				holder.dayText.setBackgroundColor(0);
				holder.dateText.setBackgroundColor(0);
			}
		} else {
			holder.dayText.setTextColor(context.getResources().getColor(R.color.darkGray));
			if (getItemCount() - 1 != holder.getAdapterPosition()) {
				holder.dayText.setBackgroundResource(R.drawable.futuredate_right_border);
				holder.dateText.setBackgroundResource(R.drawable.futuredate_right_border);
			} else {
				// The closed last cell has its day and date backgrounds set to color 0, which is fully
				// transparent.
				holder.dayText.setBackgroundColor(0);
				holder.dateText.setBackgroundColor(0);
			}
		}
	}
	
	@Override
	public int getItemCount() {
		return dates.size();
	}
	
	@Override
	public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_list_row_new, null);
		DateViewHolder productViewHolder = new DateViewHolder(view);
		return productViewHolder;
	}
	
	/**
	 * Declared as an inner, non-static class so its click handler can read and change the
	 * adapter's dates, selectedPosition and listener.
	 */
	public class DateViewHolder extends RecyclerView.ViewHolder {
		TextView dayText, dateText;
		View itemView;

		public DateViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			dayText = itemView.findViewById(R.id.txtFutureDay);
			dateText = itemView.findViewById(R.id.txtFutureDate);
			itemView.findViewById(R.id.dividerDate);
			this.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int curPosition = getAdapterPosition();
					// -1 means the row currently has no adapter position, so the tap is ignored.
					if (curPosition == -1) {
						return;
					} else {
						int lastPosition = selectedPosition;

						// Tapping the cell that is already selected does nothing: there is no
						// listener call and no redraw.
						if (lastPosition == getAdapterPosition()) {
							return;
						}
						Slot slot = dates.get(getAdapterPosition());
						listener.onDateSelected(slot.getStart());
						slot.setOpen(true);
						if (lastPosition != -1) {
							dates.get(lastPosition).setOpen(false);
						}
						selectedPosition = getAdapterPosition();
						// A full redraw makes both the old and the new cell rebind with their
						// changed open flags.
						notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	public interface DateSelectListener {
		void onDateSelected(Date date);
	}
}
