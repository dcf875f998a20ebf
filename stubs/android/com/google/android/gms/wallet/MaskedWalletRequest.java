// Stand-in for com.google.android.gms.wallet.MaskedWalletRequest (Google Wallet, served by no registry): only the
// members the app calls; no wallet is ever ready here (see Wallet).
package com.google.android.gms.wallet;

/**
 * Values are stored but have no getters, unlike the real class, so nothing can read a built
 * request back.
 */
public final class MaskedWalletRequest {
    private PaymentMethodTokenizationParameters tokenizationParameters;
    private String merchantName;
    private boolean phoneNumberRequired;
    private String estimatedTotalPrice;
    private String currencyCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final MaskedWalletRequest request = new MaskedWalletRequest();

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            request.tokenizationParameters = parameters;
            return this;
        }

        public Builder setMerchantName(String merchantName) {
            request.merchantName = merchantName;
            return this;
        }

        public Builder setPhoneNumberRequired(boolean required) {
            request.phoneNumberRequired = required;
            return this;
        }

        public Builder setEstimatedTotalPrice(String price) {
            request.estimatedTotalPrice = price;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            request.currencyCode = currencyCode;
            return this;
        }

        public MaskedWalletRequest build() {
            return request;
        }
    }
}
