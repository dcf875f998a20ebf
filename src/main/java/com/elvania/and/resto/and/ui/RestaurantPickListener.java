/*
 * Callbacks for a picked OfferRule restaurant and for a refresh request.
 */
package com.elvania.and.resto.and.ui;

import app.data.model.OfferRule;

public interface RestaurantPickListener {
	public void onRestaurantPicked(OfferRule restaurant);

	public void onRefresh();
}
