// Stand-in for com.google.android.gms.wallet.Wallet (Google Wallet / Android Pay, served by no
// registry): only the members the app calls. No wallet can be reached here: isReadyToPay always
// answers "not ready to pay" and loadFullWallet does nothing.
package com.google.android.gms.wallet;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.Proxy;

public final class Wallet {

    public static final Api<WalletOptions> API = new Api<WalletOptions>("Wallet.API",
            new Api.AbstractClientBuilder<Api.Client, WalletOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, WalletOptions options,
                                              ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
                    // a client that never connects
                    return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(), new Class<?>[]{Api.Client.class},
                            (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                                    : method.getReturnType() == int.class ? Integer.valueOf(0) : null);
                }
            }, new Api.ClientKey<Api.Client>());

    public static final Payments Payments = new Payments() {
        @Override
        public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
            // The status is success, so a caller that checks only the status sees a successful
            // answer whose value is false.
            return PendingResults.immediatePendingResult(new BooleanResult(Status.RESULT_SUCCESS, false));
        }

        // The real call delivers a FullWallet through onActivityResult with requestCode; here no
        // result ever arrives.
        @Override
        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
        }
    };

    private Wallet() {
    }

    public interface Payments {
        PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client);

        void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode);
    }

    public static final class WalletOptions implements Api.ApiOptions.HasOptions {
        public final int environment;
        public final int theme;

        private WalletOptions(Builder builder) {
            this.environment = builder.environment;
            this.theme = builder.theme;
        }

        public static final class Builder {
            private int environment = 3;
            private int theme = 1;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public Builder setTheme(int theme) {
                this.theme = theme;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(this);
            }
        }
    }
}
