/*
 * Wraps one Google Play services client for the Wearable API that starts connecting as soon as it
 * is built, so callers can send messages or data items without waiting. Each send is wrapped in a
 * Runnable and passed to whenConnected, which runs it at once when the client is connected and
 * otherwise queues it in mPending. onConnected tells the listener first and then drains that
 * queue. A message goes to every node connected at send time, while a data item is put through the
 * Data API once. onDestroy drops queued sends and disconnects.
 */
package com.renrifen.watchface.miniwatchface;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

/**
 * One Wearable API client per owner. It connects at once; messages and data items given before
 * the connection are queued and sent once it is up. Messages go to every connected node.
 */
public class WearableAPIHelper {
    /**
     * Callbacks forwarded from the client; each is optional, because the helper checks listener
     * for null before every call.
     */
    public interface WearableAPIHelperListener {
        void onWearableAPIConnected(GoogleApiClient apiClient);

        void onWearableAPIConnectionSuspended(int cause);

        void onWearableAPIConnectionFailed(ConnectionResult result);
    }

    private final GoogleApiClient mClient;
    private final List<Runnable> mPending = new ArrayList<>();

    public WearableAPIHelper(Context context, final WearableAPIHelperListener listener) {
        mClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // The listener hears of the connection before any queued send runs.
                        if (listener != null) {
                            listener.onWearableAPIConnected(mClient);
                        }
                        List<Runnable> pending;
                        // The queue is copied and cleared under the lock and then run outside it,
                        // so another thread calling whenConnected never blocks on, or changes, the
                        // list being walked.
                        synchronized (mPending) {
                            pending = new ArrayList<>(mPending);
                            mPending.clear();
                        }
                        for (Runnable r : pending) {
                            r.run();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        if (listener != null) {
                            listener.onWearableAPIConnectionSuspended(cause);
                        }
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        if (listener != null) {
                            listener.onWearableAPIConnectionFailed(result);
                        }
                    }
                })
                .build();
        mClient.connect();
    }

    /**
     * Runs r on the caller's thread when connected; otherwise r waits in mPending until the next
     * onConnected, and queued work runs in the order it was added. connect is called again only
     * when the client is neither connected nor connecting, which restarts a client left
     * disconnected by onDestroy or by a failure.
     */
    private void whenConnected(Runnable r) {
        if (mClient.isConnected()) {
            r.run();
        } else {
            synchronized (mPending) {
                mPending.add(r);
            }
            if (!mClient.isConnecting()) {
                mClient.connect();
            }
        }
    }

    public void putMessage(final String path, final byte[] payload, final ResultCallback<MessageApi.SendMessageResult> callback) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                // Nodes are looked up when the send runs, so a node that joins later gets only
                // later messages. With no connected node nothing is sent and callback is never
                // called; with two nodes it is called twice.
                Wearable.NodeApi.getConnectedNodes(mClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        for (Node node : result.getNodes()) {
                            if (callback != null) {
                                Wearable.MessageApi.sendMessage(mClient, node.getId(), path, payload).setResultCallback(callback);
                            } else {
                                Wearable.MessageApi.sendMessage(mClient, node.getId(), path, payload);
                            }
                        }
                    }
                });
            }
        });
    }

    public void putDataMap(final String path, final DataMap dataMap, final ResultCallback<DataApi.DataItemResult> callback) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                // dataMap is copied into the request only when the runnable runs, so changes made
                // to it before the connection comes up are the ones sent.
                PutDataMapRequest request = PutDataMapRequest.create(path);
                request.getDataMap().putAll(dataMap);
                if (callback != null) {
                    Wearable.DataApi.putDataItem(mClient, request.asPutDataRequest()).setResultCallback(callback);
                } else {
                    Wearable.DataApi.putDataItem(mClient, request.asPutDataRequest());
                }
            }
        });
    }

    /**
     * Queued sends that never ran are discarded; a put after this queues again and calls connect
     * again.
     */
    public void onDestroy() {
        synchronized (mPending) {
            mPending.clear();
        }
        mClient.disconnect();
    }
}
