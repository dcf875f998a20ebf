/*
 * Stand-in for com.google.android.gms.plus.Plus (Google+, play-services-plus), which no registry
 * here serves. Only what the app calls: API with PlusOptions, SCOPE_PLUS_LOGIN, and AccountApi's
 * sign-out calls. No Google+ service can be reached here: a client built with API fails to connect
 * (SERVICE_MISSING), and revokeAccessAndDisconnect completes with a failed status.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/**
 * No Google+ account can be reached through these stubs, unlike the real library, which signs
 * users in through Google Play services.
 */
public final class Plus {

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API", new ClientBuilder(), new Api.ClientKey<PlusClient>());

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class PlusOptions implements Api.ApiOptions.Optional {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class Account {
        /**
         * Empty body: unlike the real call, which clears the account chosen on the client, this
         * leaves everything as it was.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            // Returns API_NOT_CONNECTED without using the client, whereas the real call revokes
            // the app's granted access and disconnects.
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_CONNECTED));
        }
    }

    static final class ClientBuilder extends Api.AbstractClientBuilder<PlusClient, PlusOptions> {
        @Override
        public PlusClient buildClient(Context context, Looper looper, ClientSettings settings, PlusOptions options,
                                      GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
            return new PlusClient(looper);
        }
    }

    /** A client whose service is missing: connecting reports SERVICE_MISSING, on the client's looper. */
    static final class PlusClient implements Api.Client {
        private final Handler handler;
        PlusClient(Looper looper) { handler = new Handler(looper); }
        public int getMinApkVersion() { return 0; }
        public Intent getSignInIntent() { return null; }
        public IBinder getServiceBrokerBinder() { return null; }
        public String getEndpointPackageName() { return "com.google.android.gms"; }
        public String getLastDisconnectMessage() { return null; }
        public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            handler.post(() -> callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SERVICE_MISSING)));
        }
        public void disconnect() { }
        public void disconnect(String reason) { }
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }
        public boolean isConnected() { return false; }
        /**
         * Returns false even while a posted connect is still pending, unlike a real client, which
         * reports connecting until the result arrives.
         */
        public boolean isConnecting() { return false; }
        public boolean providesSignIn() { return false; }
        public boolean requiresAccount() { return false; }
        /**
         * Returns false, whereas real Play services clients require Google Play services.
         */
        public boolean requiresGooglePlayServices() { return false; }
        public boolean requiresSignIn() { return false; }
        public Feature[] getAvailableFeatures() { return new Feature[0]; }
        public Feature[] getRequiredFeatures() { return new Feature[0]; }
    }
}
