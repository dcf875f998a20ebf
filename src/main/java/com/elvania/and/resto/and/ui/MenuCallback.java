/*
 * Callbacks for menu events, item selection and order-clear confirmation; extends Serializable, so
 * implementers must be serializable.
 */
package com.elvania.and.resto.and.ui;

import java.io.Serializable;

public interface MenuCallback extends Serializable {
	public void onMenuEvent(String menuItemId, String extraTag);
	public void onMenuSelected(int selectedItemId, int parentId, int groupPosition);
	public void onOrderClearConfirmed(boolean isYes);
}
