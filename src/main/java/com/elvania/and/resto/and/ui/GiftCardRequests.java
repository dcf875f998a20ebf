/*
 * Wraps the voucher (gift card) service calls. Each public method builds the session's base
 * parameters, adds its own, and calls callService with a fixed pair of codes. It reads only the
 * first extras map of the NoteList response. fetchItems splits each map value on '~' into a
 * VoucherData, buyVoucher copies the map into a Bundle, and fetchVoucherId reads a single key. A
 * missing or empty response gives null, or 0 for the id.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.os.Bundle;

import app.base.BaseService;
import app.util.AppUtil;
import app.util.TimeUtils;
import app.config.AppSession;
import app.data.model.NoteList;
import app.data.model.PaymentDetails;
import app.util2.TextUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GiftCardRequests extends BaseService {

	public GiftCardRequests(Context context){
		super(context);
	}
	
	// Builds a voucher from one '~'-separated record of the server response.
	private VoucherData parseItem( String _itemToken[]){
		VoucherData item = new VoucherData();
		// Token positions are fixed: 0 to 3 and 6 are integers, 9 is epoch milliseconds, 10 to 12
		// are floats, 16 and 17 are comma lists, and the rest are plain strings.
		item.setId(TextUtils2.parseIntArg(_itemToken, 0));
		item.setQuantity(TextUtils2.parseIntArg(_itemToken, 1));
		item.setSortOrder(TextUtils2.parseIntArg(_itemToken, 2));
		item.setMaxQuantity(TextUtils2.parseIntArg(_itemToken, 3));
		item.setName(TextUtils2.getArg(_itemToken, 4));
		item.setCode(TextUtils2.getArg(_itemToken, 5));
		item.setPendingCount(TextUtils2.parseIntArg(_itemToken, 6));
		item.setLabel(TextUtils2.getArg(_itemToken, 7));
		item.setDescription(TextUtils2.getArg(_itemToken, 8));
		
		long t = TextUtils2.parseLongArg(_itemToken, 9);
		// A time of zero or less means no date, so the voucher gets null rather than the 1970
		// epoch.
		item.setDate(t > 0 ? new Date(t) : null);
		
		item.setPrice(TextUtils2.parseFloatArg(_itemToken, 10));
		item.setDiscount(TextUtils2.parseFloatArg(_itemToken, 11));
		item.setTotalPrice(TextUtils2.parseFloatArg(_itemToken, 12));
		item.setNote(TextUtils2.getArg(_itemToken, 13));
		item.setStatus(TextUtils2.getArg(_itemToken, 14));
		item.setRemark(TextUtils2.getArg(_itemToken, 15));
		
		item.setOptionIds(parseIntList(TextUtils2.getArg(_itemToken, 16)));
		item.setTags(parseStringList(TextUtils2.getArg(_itemToken, 17)));
		return item;
	}
	
	/**
	 * "3,7" gives [3, 7]; a blank input gives null, not an empty list, so callers must check for
	 * null.
	 */
	private ArrayList<Integer> parseIntList(String _integerListAsString){
		if(AppUtil.isBlank(_integerListAsString)){
			return null;
		}
		ArrayList<Integer> intList = new ArrayList<Integer>();
		String values[] = _integerListAsString.split(",");
		for (String value : values) {
			intList.add(TextUtils2.parseInt(value));
		}
		return intList;
	}
	
	private ArrayList<String> parseStringList(String _stringListAsString){
		if(AppUtil.isBlank(_stringListAsString)){
			return null;
		}
		ArrayList<String> stringtList = new ArrayList<String>();
		String values[] = _stringListAsString.split(",");
		for (String value : values) {
			stringtList.add(value);
		}
		return stringtList;
	}
	
	public ArrayList<VoucherData> fetchItems(String _restaurantIds){	
		Map<String, String> reqParams = buildParams(AppSession.getInstance(context));		
		if(!AppUtil.isBlank(_restaurantIds)) { 
			reqParams.put("restaurantIds", _restaurantIds);
		}
		// facilityId is always "0" and groupName always empty for this request.
		reqParams.put("facilityId", "0");
		reqParams.put("groupName", "");
		
		// The customer-app restaurant id is sent only outside test mode, where the session holds a
		// single restaurant.
		if(!AppUtil.isTestMode()) {
			reqParams.put("restaurantId4CustApp", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
		}
		NoteList m = callService(reqParams, "a1076", "s2223");
		ArrayList<VoucherData> itemList = null;
		HashMap<String, String> attrMap = null;
		
		// Only the first extras map is read; any further maps in the response are ignored.
		if(m != null && m.getExtras() != null && m.getExtras().size() > 0) {
			attrMap = m.getExtras().get(0);
		}
		
		if(attrMap != null) {
			String keyIter = null;
			Iterator<String> itemIterator = attrMap.keySet().iterator();
			// An empty map gives an empty list, while no response gives null, so callers see two
			// different "nothing" values.
			itemList = new ArrayList<VoucherData>();
			// Keys are discarded and HashMap iteration order is unspecified, so the returned list
			// follows no particular order; sort on the parsed sort order if it matters.
			while(itemIterator.hasNext()) {
				keyIter = itemIterator.next();		
				String itemTokens[] = attrMap.get(keyIter).split("~");
				itemList.add(parseItem(itemTokens));	
			}
		}	
		return itemList;
	}
	
	public Bundle buyVoucher(PaymentDetails _paymentDetails, String transactionId, Bundle data) {
		Map<String, String> reqParams = buildParams(AppSession.getInstance(context));		
		reqParams.put("groupName", "");
		reqParams.put("voucherId", data.getString("voucherIds"));
		reqParams.put("buyerName", data.getString("buyerName"));
		reqParams.put("buyerEmail", data.getString("buyerEmail"));
		// String.valueOf on a missing mobile yields the text "null" rather than an empty value.
		reqParams.put("buyerMobile", String.valueOf(data.getString("buyerMobile")));
		// A missing totalAmt reads as 0.0 from the bundle and is sent as "0.0".
		reqParams.put("totalAmt", String.valueOf(data.getFloat("totalAmt")));
		reqParams.put("tokenId", transactionId);
		reqParams.put("cardNumber", _paymentDetails.getFooter());
		reqParams.put("cardType", _paymentDetails.getHeader());
		// Sends the adjusted current time as epoch milliseconds, taken from the calendar TimeUtils
		// builds.
		reqParams.put("createTime", String.valueOf(TimeUtils.getCalendar(this.context, TimeUtils.getAdjustedNow(context)).getTime().getTime()));
		
		// Stays "0" unless in dine-in mode, where the session's person id is sent instead.
		String customerId = "0";
		if(AppUtil.isDineInMode(this.context)) {
			customerId = String.valueOf(AppSession.getInstance(this.context).getPersonId());
		}
		reqParams.put("customerId", customerId);
		
		NoteList m = callService(reqParams, "a1076", "s2225");
		Bundle b = null;
		HashMap<String, String> attrMap = null;
		
		if(m != null && m.getExtras() != null && m.getExtras().size() > 0) {
			attrMap = m.getExtras().get(0);
		}
		
		// Every entry of the first extras map is copied as a string; the result is null when the
		// response has no extras.
		if(attrMap != null) {
			String k = null;
			b = new Bundle();
			Iterator<String> itr = attrMap.keySet().iterator();
			while(itr.hasNext()) {
				k = itr.next();			
				b.putString(k, attrMap.get(k));
			}
		}	
		return b;
	}
	
	/**
	 * The transaction id is sent under the voucherId key; the result stays 0 when the response
	 * carries no extras.
	 */
	public int fetchVoucherId(int _transactionId) {
		Map<String, String> reqParams = buildParams(AppSession.getInstance(context));		
		reqParams.put("voucherId", String.valueOf(_transactionId));
		
		NoteList m = callService(reqParams, "a1076", "s2382");
		int voucherId = 0;
		HashMap<String, String> attrMap = null;
		
		if(m != null && m.getExtras() != null && m.getExtras().size() > 0) {
			attrMap = m.getExtras().get(0);
		}
		
		if(attrMap != null) {
			voucherId = TextUtils2.parseInt(attrMap.get("voucherId"));
		}	
		return voucherId;
	}
}
