// Stand-in for com.google.android.gms.wallet.fragment.WalletFragmentOptions (Google Wallet, served by no
// registry): only the members the app calls; no wallet is ever ready here (see ../Wallet.java).
package com.google.android.gms.wallet.fragment;

public final class WalletFragmentOptions {
    private int environment;
    private WalletFragmentStyle fragmentStyle;
    private int theme;
    private int mode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final WalletFragmentOptions options = new WalletFragmentOptions();

        public Builder setEnvironment(int environment) {
            options.environment = environment;
            return this;
        }

        public Builder setFragmentStyle(WalletFragmentStyle style) {
            options.fragmentStyle = style;
            return this;
        }

        public Builder setTheme(int theme) {
            options.theme = theme;
            return this;
        }

        public Builder setMode(int mode) {
            options.mode = mode;
            return this;
        }

        public WalletFragmentOptions build() {
            return options;
        }
    }
}
