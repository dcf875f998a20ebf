// Stand-in for com.google.android.gms.wallet.PaymentMethodToken (Google Wallet, served by no registry): only the
// members the app calls; no wallet is ever ready here (see Wallet).
package com.google.android.gms.wallet;

public final class PaymentMethodToken {
    private String token;

    public String getToken() {
        return token;
    }
}
