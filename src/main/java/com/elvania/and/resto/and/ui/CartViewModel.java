/*
 * Keeps cart items in a list inside an AndroidViewModel and republishes the item count to LiveData
 * after each add or remove.
 */
package com.elvania.and.resto.and.ui;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class CartViewModel extends AndroidViewModel {

	ArrayList<VoucherData> cartItems = new ArrayList<VoucherData>();

	private MutableLiveData<Integer> itemCountLive = new MutableLiveData<>();

	public CartViewModel(@NonNull Application application) {
		super(application);
	}

	public void addItem(VoucherData item) {
		cartItems.add(item);
		itemCountLive.setValue(cartItems.size());
	}

	public int getItemCount() {
		return cartItems.size();
	}

	/**
	 * Ids are comma-joined with no trailing separator: ids 3 and 7 give "3,7", and an empty cart
	 * gives "".
	 */
	public String getItemIds() {
		StringBuilder sb = new StringBuilder();
		String prefix = "";

		for (VoucherData ci : cartItems) {
			sb.append(prefix).append(ci.getId());
			prefix = ",";
		}
		return sb.toString();
	}

	/**
	 * Returns the backing list itself, so edits made through it leave itemCountLive stale.
	 */
	public ArrayList<VoucherData> getItems() {
		return cartItems;
	}

	public MutableLiveData<Integer> getItemCountLiveData() {
		return itemCountLive;
	}

	public float getTotal() {
		float total = 0;
		for (VoucherData ci : cartItems) {
			total += ci.getPrice();
		}
		return total;
	}

	/**
	 * Removes by position; an out-of-range index throws before the count is republished.
	 */
	public void removeItem(int itemPosition) {
		cartItems.remove(itemPosition);
		itemCountLive.setValue(cartItems.size());
	}
}
