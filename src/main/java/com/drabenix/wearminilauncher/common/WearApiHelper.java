/*
 * Sends Wearable messages through a GoogleApiClient supplied by the subclass and reports the
 * outcome to an optional listener. The broadcast sendMessage first connects the client on a worker
 * thread if it is not connected. It then asks for the connected nodes and calls the per-node
 * sendMessage for each one. The per-node overload sends the message and maps the result status to
 * success or failure. Subclasses also supply the debug switch and the sink used to log sends and
 * receipts.
 */
package com.drabenix.wearminilauncher.common;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Base of the per-program helpers: each program hands in its Wearable client and its debug log.
 * Messages go to every connected node, or to one node.
 */
public abstract class WearApiHelper {

    public interface IWearApiSendMessageListener {
        void onMessageSucceeded();

        void onMessageFailed();

        void onNoNodeAvailable();
    }

    protected WearApiHelper() {
    }

    public abstract GoogleApiClient getGoogleApiClient();

    public abstract boolean isDebug();

    public abstract void debug(String debugMessage);

    /** Notes an incoming message in the debug log. */
    public void receivedMessage(String path, String data) {
        if (isDebug()) {
            debug("received " + path + " " + data);
        }
    }

    /**
     * The listener may be null. With several nodes it gets one callback per node, so a single call
     * can fire onMessageSucceeded or onMessageFailed more than once.
     */
    public void sendMessage(final String path, final byte[] payload, final IWearApiSendMessageListener listener) {
        final GoogleApiClient client = getGoogleApiClient();
        if (client == null) {
            if (listener != null) listener.onNoNodeAvailable();
            return;
        }
        if (!client.isConnected()) {
            // connect first, off the calling thread, then send
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // blockingConnect waits up to 30 s. On success the recursive call finds the
                    // client connected and goes on to the node query. A failed connect is reported
                    // as no node available.
                    if (client.blockingConnect(30, TimeUnit.SECONDS).isSuccess()) {
                        sendMessage(path, payload, listener);
                    } else if (listener != null) {
                        listener.onNoNodeAvailable();
                    }
                }
            }).start();
            return;
        }
        Wearable.NodeApi.getConnectedNodes(client).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                List<Node> nodes = result.getNodes();
                if (nodes == null || nodes.isEmpty()) {
                    if (listener != null) listener.onNoNodeAvailable();
                    return;
                }
                for (Node node : nodes) {
                    sendMessage(node, path, payload, listener);
                }
            }
        });
    }

    /**
     * A missing client or a null node reports onNoNodeAvailable and sends nothing. The payload
     * goes to the node unchanged.
     */
    public void sendMessage(Node node, final String path, byte[] payload, final IWearApiSendMessageListener listener) {
        final GoogleApiClient client = getGoogleApiClient();
        if (client == null || node == null) {
            if (listener != null) listener.onNoNodeAvailable();
            return;
        }
        if (isDebug()) {
            debug("send " + path + " to " + node.getId());
        }
        Wearable.MessageApi.sendMessage(client, node.getId(), path, payload).setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
            @Override
            public void onResult(MessageApi.SendMessageResult result) {
                // Without a listener the send result is dropped.
                if (listener == null) return;
                if (result.getStatus().isSuccess()) {
                    listener.onMessageSucceeded();
                } else {
                    listener.onMessageFailed();
                }
            }
        });
    }
}
