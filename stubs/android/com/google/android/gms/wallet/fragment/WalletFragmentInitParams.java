// Stand-in for com.google.android.gms.wallet.fragment.WalletFragmentInitParams (Google Wallet, served by no
// registry): only the members the app calls; no wallet is ever ready here (see ../Wallet.java).
package com.google.android.gms.wallet.fragment;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;

/**
 * Values are stored but have no getters, unlike the real class.
 */
public final class WalletFragmentInitParams {
    private MaskedWalletRequest maskedWalletRequest;
    private MaskedWallet maskedWallet;
    private int maskedWalletRequestCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final WalletFragmentInitParams params = new WalletFragmentInitParams();

        public Builder setMaskedWalletRequest(MaskedWalletRequest request) {
            params.maskedWalletRequest = request;
            return this;
        }

        public Builder setMaskedWallet(MaskedWallet maskedWallet) {
            params.maskedWallet = maskedWallet;
            return this;
        }

        public Builder setMaskedWalletRequestCode(int requestCode) {
            params.maskedWalletRequestCode = requestCode;
            return this;
        }

        public WalletFragmentInitParams build() {
            return params;
        }
    }
}
