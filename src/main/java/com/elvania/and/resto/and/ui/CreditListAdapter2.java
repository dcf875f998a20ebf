/*
 * Adapts a mixed list of Bill and Measure objects to list rows, showing a Bill as an added amount
 * and a Measure as a deducted one. The currency symbol and a MM/dd/yyyy HH:mm date format are
 * fetched once in the constructor and reused for every row, and rows are recycled through
 * CreditViewHolder.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.config.AppSession;
import app.data.model.Bill;
import app.data.model.Measure;
import app.util.TimeUtils;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CreditListAdapter2 extends BaseAdapter {
	ArrayList<Object>  credits = null;
	private LayoutInflater inflater = null;
	String currencySymbol = null;
	SimpleDateFormat dateFormat = null;
	/**
	 * The list is stored, not copied, so later edits by the caller change what the adapter
	 * reports.
	 */
	public CreditListAdapter2(ArrayList<Object>  credits, Context c) {
		this.credits = credits; 
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AppSession preferenceManager = AppSession.getInstance(c);
	    this.currencySymbol = preferenceManager.getCurrencySymbol(); 
	    dateFormat = TimeUtils.getDateFormat(c, "MM/dd/yyyy HH:mm");
	}

	public int getCount() {
		return credits != null ? credits.size() :  0;
	}

	public Object getItem(int position) {
		return credits != null ? credits.get(position) : position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views are looked up once per inflated row and cached in the tag; a recycled row reuses that
	 * holder, so each visible state is reset below rather than assumed.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		CreditViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.listview_availablecredits, parent, false);
			holder = new CreditViewHolder();
			holder.amountView = (TextView) convertView
					.findViewById(R.id.txtViewAvailableCreditAmt);   
			holder.shortTitleView = (TextView) convertView     
					.findViewById(R.id.txtViewCreditShortTitle);  
			holder.dateView = (TextView) convertView
					.findViewById(R.id.txtviewCreditDate);  
			holder.expiryView = (TextView) convertView
					.findViewById(R.id.txtviewCreditExpiryDate);
			holder.noteView = (TextView) convertView
					.findViewById(R.id.txtViewCreditNote);
			holder.divider = convertView
					.findViewById(R.id.viewDivider);
			convertView.setTag(holder);
		} else {
			holder = (CreditViewHolder) convertView.getTag();
		}
		Object credit = credits.get(position);
		// Any item that is not a Bill is cast to Measure, so the list must contain only these two
		// types.
		if(credit instanceof Bill) {  
			Bill bill = (Bill)credit;
			// With symbol $ a Bill reads as + $ followed by formatMoney of its total; a Measure
			// uses its weight with a leading minus instead.
			holder.amountView.setText("+ "+currencySymbol + TextUtils2.formatMoney(bill.getTotal()));                 
			holder.shortTitleView.setText(bill.getName());          
			holder.dateView.setText(dateFormat.format(bill.getTime())); 
			
		    // The note is shown or hidden on each bind because a recycled row may still carry the
		    // previous item's visibility.
		    if (AppUtil.isBlank(bill.getMemo())) {     /*show note*/
		    	holder.noteView.setVisibility(View.GONE);
		    } else {  
		    	holder.noteView.setVisibility(View.VISIBLE); 
		    	holder.noteView.setText(bill.getMemo());  
		    }
		} else {
			Measure measure = (Measure)credit;  
			holder.amountView.setText("- "+currencySymbol + TextUtils2.formatMoney(measure.getWeight()));                 
			holder.shortTitleView.setText(measure.getUnit());          
			holder.dateView.setText(dateFormat.format(measure.getTime())); 
			
			 if (AppUtil.isBlank(measure.getLabel())) {     /*show note*/
			    	holder.noteView.setVisibility(View.GONE);
			    } else {     
			    	holder.noteView.setVisibility(View.VISIBLE); 
			    	holder.noteView.setText(measure.getLabel());  
			    }
		}
		// Expiry and divider are hidden for every row regardless of item type.
		holder.expiryView.setVisibility(View.GONE); 
	    holder.divider.setVisibility(View.GONE); 	
		return convertView;
	}

	private static class CreditViewHolder { 
		TextView amountView;
		TextView shortTitleView;
		TextView dateView;
		TextView expiryView;
		TextView noteView; 
		View divider;
	}
}
