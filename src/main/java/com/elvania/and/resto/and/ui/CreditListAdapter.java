/*
 * Shows a list of credits that the user can select and apply to a payment. Each row shows the
 * credit's available balance (its net total), an optional expiry date, a checkbox and the amount
 * applied. The Bill's paid flag records whether the credit is selected, and its tip holds the
 * amount shown. When a row is toggled the adapter asks the CreditActionListener how much to apply.
 * The change icon calls onChangeRequested with the row's item and index, and setCreditAmount then
 * writes a new amount and redraws the list.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppSession;
import app.data.model.Bill;
import app.util.TimeUtils;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreditListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * Kept by reference and read by position on every draw and click, so changes to it show only
	 * after notifyDataSetChanged.
	 */
	private ArrayList<Bill> creditItems;
	private String currencyPrefix;
	private SimpleDateFormat expiryDateFormat;
	private CreditActionListener actionListener;
	private Map<String, String> creditTypeNames;
	private SpannableString changeLabel;

	public interface CreditActionListener {
		
		public float calculateAppliedAmount(Bill item, boolean applyMaxAmount);
		
		public void onChangeRequested(Bill billItem, int itemIndex);
		
	}
	
	public CreditListAdapter(ArrayList<Bill> creditItems, Context context, CreditActionListener actionListener) {
		this.context = context;
		this.creditItems = creditItems;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.currencyPrefix = AppSession.getInstance(context).getCurrencySymbol();
		// Expiry dates are shown as a two-digit day, a short month name and a four-digit year.
		this.expiryDateFormat = TimeUtils.getDateFormat(context, "dd MMM yyyy");
		this.actionListener = actionListener;
		
		creditTypeNames = new HashMap<String, String>();
		creditTypeNames.put("GM", "Tablio Giftcard Credit");
		creditTypeNames.put("GR", "Giftcard Credit");
		creditTypeNames.put("RC", "Referral Credit");
		creditTypeNames.put("RF", "Referral Credit");
		creditTypeNames.put("MI", "Misc Credit");
		
		changeLabel = new SpannableString("Change"); 
		changeLabel.setSpan(new ForegroundColorSpan(Color.BLUE), 0, changeLabel.length() - 0, 0);
		changeLabel.setSpan(new RelativeSizeSpan(0.7f), 0, changeLabel.length() - 0, 0);
	}

	/**
	 * Asks the listener for the amount, passing the checkbox state as applyMaxAmount. A positive
	 * amount marks the credit paid and shows that amount. Zero or less undoes the selection: the
	 * box is unchecked, the icon disabled, and tip reset to the full net total, so a credit of 20
	 * that gets 0 back shows 20 again.
	 */
	private void updateCreditRow(CheckBox selectCreditCheckBox, Bill currentItem, TextView usedCreditTextView, ImageView changeIcon) {
		float applyAmt = actionListener.calculateAppliedAmount(currentItem, selectCreditCheckBox.isChecked());
		if(applyAmt > 0) {
			currentItem.setPaid(true);
			usedCreditTextView.setText(TextUtils.concat(currencyPrefix, TextUtils2.formatMoney(applyAmt)));
			// The change icon becomes clickable only once a credit is selected. The listener is
			// removed again on deselect.
			changeIcon.setOnClickListener(changeClickListener);
		} else{
			changeIcon.setOnClickListener(null);
			// setOnClickListener makes a view clickable even when given null, so clickability is
			// switched off afterwards.
			changeIcon.setClickable(false);
			selectCreditCheckBox.setChecked(false);
			currentItem.setPaid(false);
			currentItem.setTip(currentItem.getNetTotal());
			usedCreditTextView.setText(currencyPrefix + TextUtils2.formatMoney(currentItem.getTip()));
		}			
	}
	
	/**
	 * Stores a new applied amount (the tip) for the row at position, redraws the list, and returns
	 * the changed item.
	 */
	public Bill setCreditAmount(int position, float amount) {
		Bill creditItem = creditItems.get(position);
		creditItem.setTip(amount);
		notifyDataSetChanged();
		return creditItem;
	}
	
	@Override
	public int getCount() {
		// A missing list reports zero rows.
		return creditItems!=null?creditItems.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Without a list, the position itself is returned, boxed as an Integer.
		return creditItems!=null?creditItems.get(position):position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled through a CreditViewHolder kept in the view's tag. Because views are
	 * reused, the tags, listeners, checked state and colours are all set again from the item on
	 * each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CreditViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listview_applycredit_new, parent, false);
			viewHolder = new CreditViewHolder();
			viewHolder.usedCreditView = (TextView)convertView.findViewById(R.id.txtviewUsedCredit);
			TextView balanceView = (TextView)convertView.findViewById(R.id.txtviewBalance);
			viewHolder.useCreditLabel = (TextView)convertView.findViewById(R.id.txtviewLblUseCredit);
			viewHolder.expiryDateView = (TextView)convertView.findViewById(R.id.txtviewCreditExpiryDate);
			viewHolder.selectCheckBox = (CheckBox)convertView.findViewById(R.id.checkboxSelectCredit);
			viewHolder.availableBalanceView = (TextView)convertView.findViewById(R.id.txtviewAvailableBalance);
			viewHolder.changeIcon = (ImageView)convertView.findViewById(R.id.imgviewChangeCredit);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (CreditViewHolder)convertView.getTag();
		}

		Bill creditItem = creditItems.get(position);
		
		// The position is kept in the icon and checkbox tags so the shared listeners can find the
		// item; it is rewritten each time because a recycled view may have held another position.
		viewHolder.changeIcon.setTag(position);
		viewHolder.usedCreditView.setText(currencyPrefix + TextUtils2.formatMoney(creditItem.getTip()));
		if(creditItem.isPaid()) {
			viewHolder.changeIcon.setOnClickListener(changeClickListener);
		} else {
			viewHolder.changeIcon.setOnClickListener(null);
			viewHolder.changeIcon.setClickable(false);
		}
		viewHolder.availableBalanceView.setText(currencyPrefix + TextUtils2.formatMoney(creditItem.getNetTotal()));
		// A credit with no date hides the expiry line but keeps its space.
		if(creditItem.getDate() != null) {
			viewHolder.expiryDateView.setText("Expiry Date: " + expiryDateFormat.format(creditItem.getDate()));
			viewHolder.expiryDateView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.expiryDateView.setVisibility(View.INVISIBLE);
		}
		// Final copy so the click listeners below can reach this row's views.
		CreditViewHolder viewHolderFinal = viewHolder;
		viewHolder.selectCheckBox.setTag(position);
		viewHolder.selectCheckBox.setChecked(creditItem.isPaid());
		// The checkbox has already changed state when onClick runs, so updateCreditRow sees the
		// new state. The highlight is set on the view two levels above the checkbox in the row
		// layout.
		viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (int)v.getTag();
				Bill currentItem = creditItems.get(index);
				updateCreditRow((CheckBox)v, currentItem, viewHolderFinal.usedCreditView, viewHolderFinal.changeIcon);
				((View)((View)v.getParent()).getParent()).setBackgroundResource(currentItem.isPaid()?R.drawable.shadow_border_bottom_lightred:R.drawable.shadow_border_bottom);

				viewHolderFinal.useCreditLabel.setTextColor(currentItem.isPaid()?context.getResources().getColor(R.color.newBtnBag):context.getResources().getColor(R.color.black));
				viewHolderFinal.usedCreditView.setTextColor(currentItem.isPaid()?context.getResources().getColor(R.color.newBtnBag):context.getResources().getColor(R.color.black));
			}
		});
		
		// A tap elsewhere on the row toggles the checkbox by hand first and then follows the same
		// steps as a checkbox tap, so both paths leave the row in the same state.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cBox = (CheckBox)v.findViewById(R.id.checkboxSelectCredit);
				cBox.toggle();
				Bill currentItem = creditItems.get((int)cBox.getTag());
				updateCreditRow(cBox, currentItem, viewHolderFinal.usedCreditView, viewHolderFinal.changeIcon);
				v.setBackgroundResource(currentItem.isPaid()?R.drawable.shadow_border_bottom_lightred:R.drawable.shadow_border_bottom);
				viewHolderFinal.useCreditLabel.setTextColor(currentItem.isPaid()?context.getResources().getColor(R.color.newBtnBag):context.getResources().getColor(R.color.black));
				viewHolderFinal.usedCreditView.setTextColor(currentItem.isPaid()?context.getResources().getColor(R.color.newBtnBag):context.getResources().getColor(R.color.black));
			}			
		});
		
		// Selected rows get the light red border and the highlight colour on both labels; other
		// rows get the plain border and black text.
		convertView.setBackgroundResource(creditItem.isPaid()?R.drawable.shadow_border_bottom_lightred:R.drawable.shadow_border_bottom);
		viewHolder.useCreditLabel.setTextColor(creditItem.isPaid()?context.getResources().getColor(R.color.newBtnBag):context.getResources().getColor(R.color.black));
		viewHolder.usedCreditView.setTextColor(creditItem.isPaid()?context.getResources().getColor(R.color.newBtnBag):context.getResources().getColor(R.color.black));
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class CreditViewHolder {
		TextView usedCreditView;
		TextView expiryDateView;
		CheckBox selectCheckBox;
		ImageView changeIcon;
		TextView availableBalanceView;
		TextView useCreditLabel;
	}
	
	/**
	 * Shared by every row; it reads the position from the clicked icon's tag and passes that item
	 * and its index to the listener.
	 */
	View.OnClickListener changeClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int pos = (int)v.getTag();
			actionListener.onChangeRequested(creditItems.get(pos), pos);
		}
	};
}
