package com.elvania.and.resto.and.ui;

/**
 * Callback that receives one chosen value as a string.
 */
public interface SelectionListener {
    void onSelected(String value);
}
