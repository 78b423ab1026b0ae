// Stand-in for Google Play services (common.api: GoogleApiClient), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Client whose connection is local to the process. connect() is "connecting" until the posted
 * completion runs on the main Looper (at once when there is no Looper), then it is connected and
 * ConnectionCallbacks.onConnected(null) is called. blockingConnect connects at once and returns
 * the result. The connection fails (OnConnectionFailedListener / failed result) only when
 * GooglePlayServicesUtil's stand-in availability is not SUCCESS.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            if (api == null) {
                throw new NullPointerException("api");
            }
            apis.add(api);
            return this;
        }

        /** The stand-in grants every scope, so the scope is only accepted. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(context, apis, callbacks, failedListeners);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;
    private boolean connecting;

    GoogleApiClient(Context context, List<Api> apis, List<ConnectionCallbacks> callbacks,
                    List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.apis = new ArrayList<Api>(apis);
        this.callbacks = new CopyOnWriteArrayList<ConnectionCallbacks>(callbacks);
        this.failedListeners = new CopyOnWriteArrayList<OnConnectionFailedListener>(failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        synchronized (this) {
            if (connected || connecting) {
                return;
            }
            connecting = true;
        }
        PendingResult.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                ConnectionResult result;
                synchronized (GoogleApiClient.this) {
                    if (!connecting) {
                        return; // disconnected or completed by blockingConnect meanwhile
                    }
                    connecting = false;
                    result = attempt();
                }
                notifyOutcome(result);
            }
        });
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        ConnectionResult result;
        // Never waits: the timeout and unit are ignored and there is no main-thread check, while
        // the real blockingConnect blocks for up to the timeout and must not be called on the UI
        // thread.
        synchronized (this) {
            if (connected) {
                return new ConnectionResult(ConnectionResult.SUCCESS);
            }
            connecting = false;
            result = attempt();
        }
        final ConnectionResult outcome = result;
        PendingResult.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                notifyOutcome(outcome);
            }
        });
        return result;
    }

    /** Caller holds the lock. */
    private ConnectionResult attempt() {
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        connected = code == ConnectionResult.SUCCESS;
        return new ConnectionResult(code);
    }

    private void notifyOutcome(ConnectionResult result) {
        if (result.isSuccess()) {
            if (!isConnected()) {
                return;
            }
            // Only onConnected is ever called here, since this client never loses its connection,
            // whereas the real client calls onConnectionSuspended when its service connection
            // drops.
            for (ConnectionCallbacks cb : callbacks) {
                cb.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener l : failedListeners) {
                l.onConnectionFailed(result);
            }
        }
    }

    public synchronized void disconnect() {
        connected = false;
        connecting = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    /** True when connected and the given API was added to the builder. */
    public synchronized boolean hasConnectedApi(Api api) {
        return connected && apis.contains(api);
    }
}
