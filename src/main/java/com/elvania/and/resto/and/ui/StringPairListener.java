/*
 * Single-method callback interface that receives two strings at once.
 */
package com.elvania.and.resto.and.ui;

public interface StringPairListener {
    void onStringPair(String first, String second);
}
