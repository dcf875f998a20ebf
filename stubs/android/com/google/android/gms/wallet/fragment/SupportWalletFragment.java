// Stand-in for com.google.android.gms.wallet.fragment.SupportWalletFragment (Google Wallet, served by no
// registry): only the members the app calls; no wallet is ever ready here (see ../Wallet.java).
package com.google.android.gms.wallet.fragment;

import androidx.fragment.app.Fragment;

/** Shows nothing: there is no wallet to offer. */
public final class SupportWalletFragment extends Fragment {
    private WalletFragmentOptions options;
    private WalletFragmentInitParams initParams;

    public static SupportWalletFragment newInstance(WalletFragmentOptions options) {
        SupportWalletFragment fragment = new SupportWalletFragment();
        fragment.options = options;
        return fragment;
    }

    public void initialize(WalletFragmentInitParams initParams) {
        this.initParams = initParams;
    }
}
