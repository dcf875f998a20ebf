// Stand-in for com.google.android.gms.wallet.MaskedWallet (Google Wallet, served by no registry): only the
// members the app calls; no wallet is ever ready here (see Wallet).
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class MaskedWallet implements Parcelable {
    private String googleTransactionId;

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(googleTransactionId);
    }
}
