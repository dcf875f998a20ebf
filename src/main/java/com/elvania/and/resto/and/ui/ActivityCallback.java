/*
 * Callback with three no-argument hooks: refresh, retry and dismiss.
 */
package com.elvania.and.resto.and.ui;

public interface ActivityCallback {
    public void onRefresh();
    public void onRetry();
    public void onDismiss();

}
