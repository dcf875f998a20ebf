// Stand-in for com.google.android.gms.wallet.FullWalletRequest (Google Wallet, served by no registry): only the
// members the app calls; no wallet is ever ready here (see Wallet).
package com.google.android.gms.wallet;

public final class FullWalletRequest {
    private Cart cart;
    private String googleTransactionId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final FullWalletRequest request = new FullWalletRequest();

        public Builder setCart(Cart cart) {
            request.cart = cart;
            return this;
        }

        public Builder setGoogleTransactionId(String googleTransactionId) {
            request.googleTransactionId = googleTransactionId;
            return this;
        }

        public FullWalletRequest build() {
            return request;
        }
    }
}
