// Stand-in for com.google.android.gms.wallet.Cart (Google Wallet, served by no registry): only the
// members the app calls; no wallet is ever ready here (see Wallet).
package com.google.android.gms.wallet;

public final class Cart {
    private String currencyCode;
    private String totalPrice;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Cart cart = new Cart();

        public Builder setCurrencyCode(String currencyCode) {
            cart.currencyCode = currencyCode;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            cart.totalPrice = totalPrice;
            return this;
        }

        public Cart build() {
            return cart;
        }
    }
}
