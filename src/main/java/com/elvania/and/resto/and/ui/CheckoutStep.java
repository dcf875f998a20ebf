/*
 * Enumerates seven checkout steps, from time selection through to payment.
 */
package com.elvania.and.resto.and.ui;

public enum  CheckoutStep {
    TIMESELECTOR,
    TIP,
    BENEFIT,
    DETAILS,
    GIFTAMEAL,
    SUMMARY,
    PAYMENT
}
