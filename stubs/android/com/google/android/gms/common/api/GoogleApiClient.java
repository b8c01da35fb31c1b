// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): connecting always succeeds.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<ConnectionCallbacks> connectionCallbacks;
    private boolean connected;

    private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    /** The stand-in APIs need no service, so every client connects: onConnected follows on the main thread. */
    public void connect() {
        connected = true;
        Handler handler = new Handler(Looper.getMainLooper());
        for (ConnectionCallbacks callbacks : connectionCallbacks)
            handler.post(() -> {
                if (connected)
                    callbacks.onConnected(null);
            });
    }

    /** A client disconnected before its onConnected ran is not called back. */
    public void disconnect() {
        connected = false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** A connection never fails here, so the listener is not kept. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Every stand-in API works without a connection, so nothing is set up for it. */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new ArrayList<>(connectionCallbacks));
        }
    }
}
