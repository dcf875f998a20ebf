/*
 * Fetches a customer's credits, debits and gift card data from the remote service and parses them
 * into Bill and Measure objects. Records come as "##"-separated lists of "~"-separated fields.
 * Each fetch builds its parameters from AppSession and reads only the first attribute set of the
 * response. It returns null when there is none. parseCredit copies each credit's net total into
 * its tip, and serializeAllocations spreads allocated amounts using that tip. applyCredits caps
 * the credit applied to an order at the order's gross price.
 */
package app.order.service;

import android.content.Context;
import android.content.Intent;

import app.base.BaseService;
import app.data.model.Attributes;
import app.data.model.Bill;
import app.data.model.Measure;
import app.data.model.NoteList;
import app.data.model.PaymentDetails;
import app.data.model.ProfileDetails;
import app.config.AppSession;
import app.util.AppUtil;
import app.util2.TextUtils2;

import com.elvania.and.resto.and.ui.Credits4MasterAppActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CreditService extends BaseService {
	
	public CreditService(Context context) {
		super(context);
	}
	
	/**
	 * Positions: 0 count, 1 rounding, 2 total, 3 name, 4 time, 5 due date millis, 6 date millis, 7
	 * code, 8 kind, 9 discount, 10 memo.
	 */
	private Bill parseCredit(String[] arr) {
		Bill credit = new Bill();
		credit.setCount(TextUtils2.parseIntArg(arr, 0));
		credit.setRounding(TextUtils2.parseIntArg(arr, 1));
		credit.setTotal(TextUtils2.parseFloatArg(arr, 2));
		credit.setName(TextUtils2.getArg(arr, 3));
		credit.setTime(TextUtils2.parseLongArg(arr, 4));
		long dueDatelong = TextUtils2.parseLongArg(arr, 5);
		// A zero or negative value gives a null date rather than the epoch.
		credit.setDueDate((dueDatelong > 0) ? new Date(dueDatelong) : null);
		long dateLong = TextUtils2.parseLongArg(arr, 6);
		credit.setDate((dateLong > 0) ? new Date(dateLong) : null);
		credit.setCode(TextUtils2.getArg(arr, 7));
		credit.setKind(TextUtils2.parseIntArg(arr, 8));
		credit.setDiscount(TextUtils2.parseFloatArg(arr, 9));
		credit.setMemo(TextUtils2.getArg(arr, 10));
		// The tip holds the amount this credit can cover, which serializeAllocations reads as each
		// credit's limit.
		credit.setTip(credit.getNetTotal());
		return credit;
	}

	/**
	 * Positions: 0 slot, 1 depth, 2 column, 3 weight, 4 unit, 5 time, 6 rating, 7 label.
	 */
	private Measure parseDebit(String[] arr) {
		Measure debit = new Measure();
		debit.setSlot(TextUtils2.parseIntArg(arr, 0));
		debit.setDepth(TextUtils2.parseIntArg(arr, 1));
		debit.setColumn(TextUtils2.parseIntArg(arr, 2));
		debit.setWeight(TextUtils2.parseFloatArg(arr, 3));
		debit.setUnit(TextUtils2.getArg(arr, 4));
		debit.setTime(TextUtils2.parseLongArg(arr, 5));
		debit.setRating(TextUtils2.parseIntArg(arr, 6));
		debit.setLabel(TextUtils2.getArg(arr, 7));
		return debit;
	}
	
	public void applyCredits(PaymentDetails pd, float usedCredit) {
		float grossPrice = pd.getSubtotal() + pd.getTaxAmount() + pd.getTipAmount() + pd.getAmount()
				+ pd.getConvenienceFee() + pd.getSurcharge() + pd.getService() - (pd.getDiscount() + pd.getLoyaltyAmount());
		// Takes the smaller of gross and credit. Example: gross 40 with credit 50 applies 40, and
		// with credit 25 applies 25.
		float payableAmount = (grossPrice <= usedCredit) ? grossPrice : usedCredit;
		OrderService os = new OrderService(context);
		os.setOrderPrice(pd.getId(), payableAmount);
		pd.setDeduction(payableAmount);
	} 
	
	public CreditResult fetchCreditByCode(String code) {
		Map<String,String> params = buildParams(AppSession.getInstance(context));
		params.put("personId", String.valueOf(AppSession.getInstance(context).getPersonId()));
		params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
		params.put("masterFacId", String.valueOf(20));
		params.put("uniqueCode", code);
		
		NoteList notes = callService(params, "a1043", "s2152");
		
		Attributes attrs = null;
		// A null response, null extras or empty extras all make the method return null.
		if(notes != null && notes.getExtras() != null && notes.getExtras().size() > 0) {
			attrs = notes.getExtras().get(0);
		}
		
		CreditResult result = null;
		if(attrs != null) {
			float balance = AppUtil.parseFloatSafe(attrs.get("availableCredit"));
			String strAllCredits = attrs.get("allCredits"); 
			String strAllDebits = attrs.get("allDebits");
			
			ArrayList<Bill> credits = null;
			// A blank string leaves the list null rather than empty, so callers must check both
			// lists for null. Example: "a##b" yields two Bills.
			if(!AppUtil.isBlank(strAllCredits)) {
				credits = new ArrayList<Bill>();
				String allCredits[] = strAllCredits.split("##");
				String credit[] = null;
				for(String strCredit : allCredits) {
					credit = strCredit.split("~");
					credits.add(parseCredit(credit));
				}
			}
			
			ArrayList<Measure> debits = null;
			if(!AppUtil.isBlank(strAllDebits)) {
				debits = new ArrayList<Measure>();
				String allDebits[] = strAllDebits.split("##");
				String debit[] = null;
				for(String strDebit : allDebits) {
					debit = strDebit.split("~");
					debits.add(parseDebit(debit));
				}
			}
			
			result = new CreditResult();
			result.setCredits(credits);
			result.setDebits(debits);
			result.setBalance(balance);
		}
		
		return result;
	}
	
	/**
	 * For each key, the allocated Bill's tip is filled into that key's credits in list order, each
	 * taking at most its own tip. Output is "count~amount" joined by "##" across all keys.
	 * Example: 30 over tips 20 and 15 with counts 7 and 8 gives "7~20.0##8~10.0". Any amount
	 * beyond the credits' tips is not written.
	 */
	public String serializeAllocations(Map<Integer,Bill> alloctions, Map<Integer,ArrayList<Bill>> credits) {
		float remaining = 0;
		float allocate = 0;
		int i = 0;
		
		StringBuilder sb = new StringBuilder();
		
		ArrayList<Bill> ct = null;
		// Spread each allocated amount over the credits of the same key, in list order
		for(int key : alloctions.keySet()) {
			remaining = alloctions.get(key).getTip();
			ct = credits.get(key);
			
			for(Bill c : ct) {
				allocate = (remaining > c.getTip()) ? c.getTip() : remaining;
				if(i > 0) {sb.append("##");}
				sb.append(c.getCount());
				sb.append("~");
				sb.append(allocate);
				i++;
				
				remaining -= allocate;
				// A zero allocation still writes one entry of 0.0 for the first credit before this
				// stops the loop.
				if(remaining <= 0) {break;}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Three response keys are handled by name, matched ignoring case: availableCredit,
	 * attachGiftCard and attachGiftCardError. Every other key holds one credit record. These
	 * records are grouped by kind in creditsByFacility, and credits and debits stay null.
	 */
	public CreditResult fetchGiftCard(String code, boolean attachTransaction) {
		Map<String,String> params = buildParams(AppSession.getInstance(context));
		params.put("personId", String.valueOf(AppSession.getInstance(context).getPersonId()));
		params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
		params.put("masterFacId", String.valueOf(20));
		params.put("gcCode", code);
		params.put("attachGiftCard", attachTransaction?"Y":"N");
		
		NoteList notes = callService(params, "a1043", "s2147");
		
		Attributes attrs = null;
		if(notes != null && notes.getExtras() != null && notes.getExtras().size() > 0) {
			attrs = notes.getExtras().get(0);
		}
		
		CreditResult result = null;
		if(attrs != null) {
			float balance = 0;
			Iterator iter = attrs.keySet().iterator();
			Bill credit = null;
			String key = null;
			String value = null;
			result = new CreditResult();
			result.creditsByFacility = new HashMap<Integer, ArrayList<Bill>>();
			ArrayList<Bill> credits = null;
			while(iter.hasNext()) {
				key = (String) iter.next();
				value = attrs.get(key);
				if(key.equalsIgnoreCase("availableCredit")) {	
					balance = TextUtils2.parseFloat(value);
				} else if(key.equalsIgnoreCase("attachGiftCard")) {
					result.setAttachedGiftCard("Y".equalsIgnoreCase(value));
				} else if(key.equalsIgnoreCase("attachGiftCardError")) {
					result.setGiftCardErrorMessage(value);
				} else {
					credit = parseCredit(value.split("~"));
					// Records of the same kind build up in one list, in key iteration order.
					credits = result.creditsByFacility.get(credit.getKind());
					if(credits == null) {
						credits = new ArrayList<Bill>();
					}
					
					credits.add(credit);
					result.creditsByFacility.put(credit.getKind(), credits);
				}
			}
			
			result.setBalance(balance);
		}
		
		return result;
	}
	
	public Map<Integer, ArrayList<Bill>> fetchCreditsByFacility() {
		Map<String,String> params = buildParams(AppSession.getInstance(context));
		params.put("facilityId", String.valueOf(0));
		params.put("groupName", "");
		params.put("masterFacId", String.valueOf(20));
		
		// For login type 1 the current person's street, phone and website fields are sent as
		// emailId, phoneNo and socialKey.
		if(AppUtil.getLoginType(context) == 1) {
			UserAccountService uas = new UserAccountService(context);
			ProfileDetails cpd = uas.getCurrentPerson();
			params.put("emailId", cpd.getStreet());
			params.put("phoneNo", cpd.getPhone());
			params.put("socialKey", cpd.getWebsite());
		}
		
		NoteList notes = callService(params, "a1043", "s2151");
		
		Attributes attrs = null;
		if(notes != null && notes.getExtras() != null && notes.getExtras().size() > 0) {
			attrs = notes.getExtras().get(0);
		}
		
		Map<Integer, ArrayList<Bill>> creditsByFacility = null;
		if(attrs != null) {
			Iterator iter = attrs.keySet().iterator();
			String key = null;
			String value = null;
			creditsByFacility = new HashMap<Integer, ArrayList<Bill>>();
			ArrayList<Bill> credits = null;
			while(iter.hasNext()) {
				key = (String) iter.next();
				value = attrs.get(key);
				// Blank values are skipped, so those keys get no entry rather than an empty list.
				if(AppUtil.isBlank(value)) {continue;}
				String allCredits[] = value.split("##");
				String credit[] = null;
				credits = new ArrayList<Bill>();
				for(String strCredit : allCredits) {
					credit = strCredit.split("~");
					credits.add(parseCredit(credit));
				}
				
				// Keys that parse to the same integer overwrite the earlier list.
				creditsByFacility.put(AppUtil.parseIntSafe(key), credits);
			}
		}
		
		return creditsByFacility;
	}
	
	public void openCreditsScreen(boolean isFromCustomerView) {
		Intent i = new Intent(context, Credits4MasterAppActivity.class);
		i.putExtra("isFromCustomerView", isFromCustomerView);
		// If the credits activity is already in the task, the activities above it are closed and
		// it comes to the front.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	/**
	 * An inner class, so it is created through a CreditService instance. fetchCreditByCode fills
	 * credits, debits and balance. fetchGiftCard fills balance, the gift card flag, its error
	 * message and creditsByFacility.
	 */
	public class CreditResult {
		ArrayList<Bill> credits;
		ArrayList<Measure> debits;
		float balance;
		String giftCardErrorMessage;
		boolean attachedGiftCard;
		public Map<Integer, ArrayList<Bill>> creditsByFacility = null;
		
		public String getGiftCardErrorMessage() {
			return giftCardErrorMessage;
		}
		
		public float getBalance() {
			return balance;
		}

		public ArrayList<Bill> getCredits() {
			return credits;
		}

		public ArrayList<Measure> getDebits() {
			return debits;
		}

		public boolean isAttachedGiftCard() {
			return attachedGiftCard;
		}
		
		public void setGiftCardErrorMessage(String giftCardErrorMessage) {
			this.giftCardErrorMessage = giftCardErrorMessage;
		}

		public void setBalance(float balance) {
			this.balance = balance;
		}

		public void setCredits(ArrayList<Bill> credits) {
			this.credits = credits;
		}

		public void setDebits(ArrayList<Measure> debits) {
			this.debits = debits;
		}

		public void setAttachedGiftCard(boolean attachedGiftCard) {
			this.attachedGiftCard = attachedGiftCard;
		}
	}
}
