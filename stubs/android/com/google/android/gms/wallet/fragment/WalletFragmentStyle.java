// Stand-in for com.google.android.gms.wallet.fragment.WalletFragmentStyle (Google Wallet, served by no
// registry): only the members the app calls; no wallet is ever ready here (see ../Wallet.java).
package com.google.android.gms.wallet.fragment;

import android.os.Bundle;

/**
 * Attributes are only put into the bundle; nothing reads them back, so they change nothing on
 * screen.
 */
public final class WalletFragmentStyle {
    private final Bundle attributes = new Bundle();

    public WalletFragmentStyle setBuyButtonText(int buyButtonText) {
        attributes.putInt("buyButtonText", buyButtonText);
        return this;
    }

    public WalletFragmentStyle setBuyButtonAppearance(int buyButtonAppearance) {
        attributes.putInt("buyButtonAppearance", buyButtonAppearance);
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsLogoTextColor(int color) {
        attributes.putInt("maskedWalletDetailsLogoTextColor", color);
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsHeaderTextAppearance(int resourceId) {
        attributes.putInt("maskedWalletDetailsHeaderTextAppearance", resourceId);
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsTextAppearance(int resourceId) {
        attributes.putInt("maskedWalletDetailsTextAppearance", resourceId);
        return this;
    }

    public WalletFragmentStyle setMaskedWalletDetailsBackgroundColor(int color) {
        attributes.putInt("maskedWalletDetailsBackgroundColor", color);
        return this;
    }
}
