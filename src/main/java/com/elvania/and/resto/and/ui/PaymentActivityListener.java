/*
 * Declares one callback, onRestaurantSelected, which receives a CheckoutStep.
 */
package com.elvania.and.resto.and.ui;

public interface PaymentActivityListener {
	public void onRestaurantSelected(CheckoutStep checkoutStep);
}
