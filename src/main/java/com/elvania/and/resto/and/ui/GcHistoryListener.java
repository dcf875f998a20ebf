/*
 * Callbacks a host implements to refresh the history and handle a Booking entry that is selected
 * or removed.
 */
package com.elvania.and.resto.and.ui;

import app.data.model.Booking;

public interface GcHistoryListener {
    void onRefresh();
    void onEntrySelected(Booking reservationRequest, String displayOrderRefNo, float receivedAmount);
    void onEntryRemoved(Booking reservationRequest);
}
