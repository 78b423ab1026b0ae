// Stand-in for Google Play services (Wearable data layer: NodeApi), written for this project.
// It is not the real library; it only covers the members the app calls.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

/** Lists nodes and reports peers joining or leaving (see WearableStandIn.connectNode). */
public interface NodeApi {

    interface NodeListener {
        void onPeerConnected(Node peer);

        void onPeerDisconnected(Node peer);
    }

    interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    interface GetLocalNodeResult extends Result {
        Node getNode();
    }

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);

    PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client);

    PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener);

    PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener);
}
