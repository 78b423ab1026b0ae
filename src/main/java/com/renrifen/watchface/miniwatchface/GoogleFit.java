/*
 * Wraps one lazily built GoogleApiClient per instance and reports the outcome through the latest
 * ConnectCallback. connect builds the client once, then either reports success at once or starts
 * connecting. A failure with a resolution opens the consent screen, and the owning activity must
 * forward its onActivityResult here. An approval then reconnects, and a refusal reports failure.
 */
package com.renrifen.watchface.miniwatchface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

/**
 * Google Fit access for the fitness widgets (steps, calories, distance, active time): connects a
 * GoogleApiClient with the Fit history API and the activity and location read scopes. When the
 * account still has to grant access, the OAuth screen is started from the activity and its result
 * comes back through onActivityResult.
 */
public class GoogleFit {

    public interface ConnectCallback {
        void onFailed();

        void onConnected();
    }

    private static final int REQUEST_OAUTH = 1001;

    private final Context mContext;
    private GoogleApiClient mClient;
    /**
     * The client's listeners read this field at callback time, so the callback from the most
     * recent connect call receives every later result.
     */
    private ConnectCallback mCallback;

    public GoogleFit(Context activity) {
        mContext = activity;
    }

    public void connect(ConnectCallback callback) {
        mCallback = callback;
        if (mClient == null) {
            mClient = new GoogleApiClient.Builder(mContext)
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope(Scopes.FITNESS_ACTIVITY_READ))
                    .addScope(new Scope(Scopes.FITNESS_LOCATION_READ))
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            if (mCallback != null) {
                                mCallback.onConnected();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            // A resolution needs an Activity to host the consent screen, so a
                            // plain Context goes straight to onFailed.
                            if (result.hasResolution() && mContext instanceof Activity) {
                                try {
                                    result.startResolutionForResult((Activity) mContext, REQUEST_OAUTH);
                                    // Returns without calling onFailed; the outcome arrives later
                                    // through onActivityResult.
                                    return;
                                } catch (IntentSender.SendIntentException e) {
                                    // falls through to onFailed
                                }
                            }
                            if (mCallback != null) {
                                mCallback.onFailed();
                            }
                        }
                    })
                    .build();
        }
        if (mClient.isConnected()) {
            // Already connected: success is reported synchronously and no new connection attempt
            // is made.
            mCallback.onConnected();
        } else {
            mClient.connect();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the activity and are ignored, and nothing happens before
        // the client has been built.
        if (requestCode == REQUEST_OAUTH && mClient != null) {
            if (resultCode == Activity.RESULT_OK) {
                // Connects again after approval; success then arrives through the connection
                // callbacks.
                mClient.connect();
            } else if (mCallback != null) {
                mCallback.onFailed();
            }
        }
    }

    public void disconnect() {
        // The client object is kept, so a later connect reuses it.
        if (mClient != null) {
            mClient.disconnect();
        }
    }
}
