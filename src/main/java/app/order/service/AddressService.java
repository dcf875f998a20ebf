/*
 * Downloads the delivery address configuration for the session's restaurant and stores it, then
 * builds a display list from the stored rows. refreshDeliveryAddresses calls the remote service
 * and splits each returned value on "~" into a Portion through parseAddress. It replaces that
 * restaurant's rows in the table returned by getSearchTable. buildAddressList later reads the same
 * table back in two sorted groups. It puts two header entries before each group.
 */
package app.order.service;

import android.content.Context;

import app.base.BaseService;
import app.config.AppSession;
import app.data.model.AttributesList;
import app.data.model.NoteList;
import app.data.model.Portion;
import app.database.tables.DeliveryAddressConfigTable;
import app.db.DatabaseHolder;
import app.util.AppUtil;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressService extends BaseService {
	
	public AddressService(Context context) {
		super(context);
	}
	
	/**
	 * Fields are read by position: 0 sequence, 1 max count, 2 label, 3 stock, 4 price, 5 cost, 6
	 * unit, 7 margin, 8 tax, so the server's record layout must keep this order.
	 */
	private Portion parseAddress(String[] arr) {
		Portion style = new Portion();
		style.setSequence(AppUtil.parseIntSafe(AppUtil.getStringAt(arr, 0)));
		style.setMaxCount(AppUtil.parseIntSafe(AppUtil.getStringAt(arr, 1)));
		style.setLabel(AppUtil.getStringAt(arr, 2));
		style.setStock(AppUtil.parseFloatSafe(AppUtil.getStringAt(arr, 3)));
		style.setPrice(AppUtil.parseFloatSafe(AppUtil.getStringAt(arr, 4)));
		style.setCost(AppUtil.parseLongSafe(AppUtil.getStringAt(arr, 5)));
		style.setUnit(AppUtil.getStringAt(arr, 6));
		style.setMargin(AppUtil.parseFloatSafe(AppUtil.getStringAt(arr, 7)));
		style.setTax(AppUtil.parseFloatSafe(AppUtil.getStringAt(arr, 8)));
		
		return style;
	}
	
	@SneakyThrows
	public void refreshDeliveryAddresses() {
		Map<String,String> params = buildParams(AppSession.getInstance(context));
		params.put("restaurantId", String.valueOf(AppSession.getInstance(context).getRestaurantId()));
		
		try {
			//Flag stays set while the delivery address config is being refreshed
			Preferences.getInstance(context).putBoolean("hasChangesForDelAddrConfig", true);
			NoteList notes = callService(params, "a1029", "s2058");
			String configs[] = null;
			AttributesList list = notes.getExtras();
			// The old rows are deleted only when the response carries attribute sets, so an empty
			// response leaves the stored configuration as it was.
			if(!list.isEmpty()) {
				DeliveryAddressConfigTable t = DatabaseHolder.getInstance(context).getSearchTable();
				t.deleteConfigsForRestaurant(AppSession.getInstance(context).getRestaurantId());
				// Only the first attribute map is used and its keys are ignored; each value is one
				// whole record.
				HashMap<String, String> attrs = list.getAttributes(0);
				for(Object key : attrs.keySet()) {
					configs = attrs.get(key).split("~");
					t.insertConfig(parseAddress(configs));
				}
			}
		} finally {
			// Runs even when the call or an insert throws, so the flag is always cleared after the
			// attempt.
			Preferences.getInstance(context).putBoolean("hasChangesForDelAddrConfig", false);
		}
	}
	
	/**
	 * Builds the list from the group sorted with false, then the group sorted with true. Each
	 * group gets two headers of rank 1 and 2, carrying the first row's label or stock. Example: 3
	 * and 2 rows give 2+3+2+2 = 9 entries; no rows give an empty list.
	 */
	public ArrayList<Portion> buildAddressList(int restaurantId) {
		ArrayList<Portion> addressList = new ArrayList<Portion>();
		ArrayList<Portion> accAddrList = DatabaseHolder.getInstance(context).getSearchTable().getSortedConfigs(restaurantId, false);
		if(accAddrList != null && accAddrList.size() > 0) {
			Portion type1 = new Portion();
			type1.setRank(1);
			type1.setLabel(accAddrList.get(0).getLabel());
			addressList.add(0, type1);
			
			Portion type2 = new Portion();
			type2.setRank(2);
			type2.setLabel(accAddrList.get(0).getLabel());
			addressList.add(1, type2);
			addressList.addAll(accAddrList);
		}
		
		ArrayList<Portion> oddAddrList = DatabaseHolder.getInstance(context).getSearchTable().getSortedConfigs(restaurantId, true);
		if(oddAddrList != null && oddAddrList.size() > 0) {
			Portion type1 = new Portion();
			type1.setRank(1);
			type1.setStock(oddAddrList.get(0).getStock());
			// Either branch appends: on an empty list, index 0 is the end.
			if(addressList.size() > 0) {
				addressList.add(addressList.size(), type1);
			} else {
				addressList.add(0, type1);
			}
			
			Portion type2 = new Portion();
			type2.setRank(2);
			type2.setStock(oddAddrList.get(0).getStock());
			// The list holds at least type1 here, so add(1) on a one-element list also appends.
			if(addressList.size() > 1) {
				addressList.add(addressList.size(), type2);
			} else {
				addressList.add(1, type2);
			}
			
			addressList.addAll(oddAddrList);
		}
		
		return addressList;
	}
}
