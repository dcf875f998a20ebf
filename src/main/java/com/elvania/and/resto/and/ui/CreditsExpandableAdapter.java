/*
 * Feeds an expandable list of credits grouped by restaurant. Each group row shows one
 * CreditSummary's restaurant name and total. Its children are the Bill records stored under that
 * summary's restaurantId in the map given to the constructor. Restaurant names are loaded once
 * from RestaurantDao, and id -1 is added as the bucket for credits from other restaurants. Both
 * row kinds reuse recycled views through holders kept on the view's tag, so every bind resets each
 * text and visibility it may change. Ids are not tracked, and no row is selectable.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.util.AppUtil;
import app.util.TimeUtils;
import app.order.service.RestaurantDao;
import app.data.model.Bill;
import app.util2.TextUtils2;

import com.imenu4u.restaurant.lovinghut.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreditsExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Keeps the group row's text views on the row's tag, so a recycled row skips findViewById.
	 */
	private static class CreditGroupHolder {
		TextView amountText;
		TextView restNameText;
	}

	/**
	 * Cached views of one credit row; dividerView is shown and hidden together with expiryText.
	 */
	private static class CreditChildHolder {
		TextView amountText;
		TextView titleText;
		TextView dateText;
		TextView expiryText;
		View dividerView;
		TextView noteText;
	}

	private LayoutInflater inflater = null;
	/**
	 * Keyed by restaurant id, and must hold a list for every restaurantId in groups, because
	 * getChild and getChildrenCount read it directly.
	 */
	Map<Integer, ArrayList<Bill>> childrenByGroup = null;
	/**
	 * Group rows in display order, indexed by groupPosition; a null list shows as zero groups.
	 */
	ArrayList<Credits4MasterAppActivity.CreditSummary> groups = null;
	Map<Integer, String> restaurantNames;
	SimpleDateFormat dateFormat;
	/**
	 * Maps a credit's code to its row title; a code not listed here gets null from the map, which
	 * the TextView shows as empty.
	 */
	private Map<String, String> creditTypeLabels;
	FragmentManager fragmentManager;

	public CreditsExpandableAdapter(Context context, Map<Integer, ArrayList<Bill>> childrenByGroup, ArrayList<Credits4MasterAppActivity.CreditSummary> groups, FragmentManager fragmentManager) {
		super();
		this.childrenByGroup = childrenByGroup;
		this.groups = groups;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RestaurantDao restDao = new RestaurantDao(context);
		restaurantNames = restDao.getIdToNameMap();
		// Id -1 groups credits that belong to other restaurants
		restaurantNames.put(-1, "Credit for other restaurant");

		// One format serves both the credit date and the expiry date.
		this.dateFormat = TimeUtils.getDateFormat(context, "MMM-dd-yyyy");
		this.creditTypeLabels = new HashMap<String, String>();

		this.creditTypeLabels.put("GM", "Dinewise Giftcard Credit");
		this.creditTypeLabels.put("GR", "Giftcard Credit");
		this.creditTypeLabels.put("RC", "Referral Credit");
		// RC and RF share one label.
		this.creditTypeLabels.put("RF", "Referral Credit");
		this.creditTypeLabels.put("MI", "Misc Credit");
		
		this.fragmentManager = fragmentManager;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Resolves a child in two steps: groupPosition picks the summary, its restaurantId picks the
	 * bill list, and childPosition indexes that list.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		Integer restId = groups.get(groupPosition).restaurantId;
		return childrenByGroup.get(restId).get(childPosition);
	}

	/**
	 * Every id this adapter reports is 0, in line with hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		CreditChildHolder holder;
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.listview_availablecredits, parent, false);
			holder = new CreditChildHolder();
			holder.amountText = (TextView) view.findViewById(R.id.txtViewAvailableCreditAmt);
			holder.titleText = (TextView) view.findViewById(R.id.txtViewCreditShortTitle);
			holder.dateText = (TextView) view.findViewById(R.id.txtviewCreditDate);
			holder.expiryText = (TextView) view.findViewById(R.id.txtviewCreditExpiryDate);
			holder.dividerView = view.findViewById(R.id.viewDivider);
			holder.noteText = (TextView) view.findViewById(R.id.txtViewCreditNote);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CreditChildHolder) view.getTag();
		}

		Bill cred = (Bill) getChild(groupPosition, childPosition);
		// Shows the net credit, for example a bill with total 25.00 and discount 5.00 shows "+ $"
		// followed by formatMoney(20.0).
		holder.amountText.setText("+ $" + TextUtils2.formatMoney(cred.getTotal() - cred.getDiscount()));
		holder.titleText.setText(creditTypeLabels.get(cred.getCode()));
		holder.dateText.setText(dateFormat.format(cred.getTime()));

		// <d>SHOW CREDIT EXPIRY IF APPLICABLE</d>
		if (cred.getDate() != null) {
			// getDate holds the expiry and getTime the credit date; the divider appears only when
			// an expiry line follows it.
			holder.expiryText.setText("Expiry Date: "+dateFormat.format(cred.getDate()));
			holder.expiryText.setVisibility(View.VISIBLE);
			holder.dividerView.setVisibility(View.VISIBLE);
		} else {
			// Both branches set visibility, because a recycled row may still show the previous
			// credit's expiry.
			holder.expiryText.setVisibility(View.GONE);
			holder.dividerView.setVisibility(View.GONE);
		}

		// <d>SHOW CREDIT NOTE IF AVAILABLE</d>
		if (AppUtil.isBlank(cred.getMemo()) == false) {
			holder.noteText.setVisibility(View.VISIBLE);
			holder.noteText.setText(cred.getMemo());
		} else {
			// Hidden explicitly for the same reason, so a blank memo never leaves an earlier
			// credit's note on screen.
			holder.noteText.setVisibility(View.GONE);
		}
		return view;
	}

	public int getChildrenCount(int groupPosition) {
		Integer restId = groups.get(groupPosition).restaurantId;
		// Uses the same two-step lookup as getChild, so counts and child positions agree.
		return childrenByGroup.get(restId).size();
	}

	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups != null ? groups.size() : 0;
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		CreditGroupHolder holder;
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.listview_credits4masterapp, parent, false);
			holder = new CreditGroupHolder();
			holder.amountText = (TextView) view.findViewById(R.id.txtAvailalbeCredit);
			holder.restNameText = (TextView) view.findViewById(R.id.txtRestName);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CreditGroupHolder) view.getTag();
		}

		Credits4MasterAppActivity.CreditSummary summary = (Credits4MasterAppActivity.CreditSummary) getGroup(groupPosition);
		String restName = restaurantNames.get(summary.restaurantId);
		holder.amountText.setText("$" + TextUtils2.formatMoney(summary.totalCredit));
		// Puts the collapse icon on the amount's right edge while the group is open and the expand
		// icon while it is closed.
		holder.amountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, isExpanded ? R.drawable.ic_action_collapse : R.drawable.ic_action_expand, 0);
		holder.restNameText.setText(restName + ": ");
		// This label is not kept in the holder, so it is looked up on every bind.
		View txtViewLblCreditRestaurantsName = view.findViewById(R.id.txtViewLblCreditRestNames);
		// The label appears only on the -1 group, which gathers credits from other restaurants.
		txtViewLblCreditRestaurantsName.setVisibility(summary.restaurantId != -1 ? View.GONE : View.VISIBLE);
		// The listener is set on every bind, whatever the visibility; a tap opens
		// CreditRestaurantListDialog through the fragment manager passed to the constructor.
		txtViewLblCreditRestaurantsName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        CreditRestaurantListDialog dlgPermScreenBrightness = new CreditRestaurantListDialog();		        
		        dlgPermScreenBrightness.show(fragmentManager, "Credit Supported Restaurant");				
			}
		});
		
		return view;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Reports non-empty even when getGroupCount is 0.
	 */
	public boolean isEmpty() {
		return false;
	}

	public void onGroupCollapsed(int groupPosition) {
	}

	public void onGroupExpanded(int groupPosition) {
	}

}
