// Stand-in for Google Play services (Wearable data layer: the in-process engine and its control
// surface), written for this project. It is not the real library and has no counterpart in it.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The peer device is not rebuilt. This class holds the state of the stand-in data layer and is
 * what a run or test drives:
 * <ul>
 * <li>connected nodes: none until {@link #connectNode} adds one (NodeApi listeners hear it);</li>
 * <li>a record of every message the app sent to a connected node ({@link #sentMessages}) and of
 * every data item it put ({@link #sentDataItems}) or asked to delete ({@link #deleteRequests});</li>
 * <li>{@link #deliverMessage} hands a peer message to MessageApi listeners added through the API;</li>
 * <li>factories for the events a WearableListenerService callback takes.</li>
 * </ul>
 * Listener calls and result callbacks are posted to the main Looper when there is one (call
 * {@code shadowOf(getMainLooper()).idle()} under Robolectric), otherwise made at once. Listeners
 * hear events only while the client they were added with is connected.
 */
public final class WearableStandIn {

    public static final String DEFAULT_LOCAL_NODE_ID = "local-node";
    public static final String DEFAULT_LOCAL_NODE_NAME = "Local node";
    /** Wearable status code: the target node is not connected. */
    public static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private static volatile NodeImpl localNode =
            new NodeImpl(DEFAULT_LOCAL_NODE_ID, DEFAULT_LOCAL_NODE_NAME, true);
    private static final List<NodeImpl> NODES = new CopyOnWriteArrayList<NodeImpl>();
    private static final List<Sent> SENT_MESSAGES = new CopyOnWriteArrayList<Sent>();
    private static final List<Sent> SENT_DATA_ITEMS = new CopyOnWriteArrayList<Sent>();
    private static final List<Uri> DELETE_REQUESTS = new CopyOnWriteArrayList<Uri>();
    private static final Map<String, StandInDataItem> DATA_STORE =
            new LinkedHashMap<String, StandInDataItem>();
    private static final List<Registration> REGISTRATIONS = new CopyOnWriteArrayList<Registration>();

    static final NodeApi NODE_API = new NodeApiImpl();
    static final MessageApi MESSAGE_API = new MessageApiImpl();
    static final DataApi DATA_API = new DataApiImpl();

    private WearableStandIn() {
    }

    // ---------------------------------------------------------------- control surface

    /** One sent message or put data item. */
    public static final class Sent {
        private final String path;
        private final byte[] data;
        private final DataMap dataMap;
        private final String nodeId;
        private final Uri uri;

        Sent(String path, byte[] data, DataMap dataMap, String nodeId, Uri uri) {
            this.path = path;
            this.data = data;
            this.dataMap = dataMap;
            this.nodeId = nodeId;
            this.uri = uri;
        }

        /** Message path, or the data item's path. */
        public String getPath() {
            return path;
        }

        /** Message payload (a copy); null for a data item. */
        public byte[] getData() {
            return data == null ? null : data.clone();
        }

        /** The data item's DataMap as put; null for a message. */
        public DataMap getDataMap() {
            return dataMap;
        }

        /** Target node of a message; for a data item, the node in its uri (the local node). */
        public String getNodeId() {
            return nodeId;
        }

        /** wear://<node id><path> for a data item; null for a message. */
        public Uri getUri() {
            return uri;
        }

        @Override
        public String toString() {
            return dataMap == null
                    ? "Message{" + path + " -> " + nodeId + ", " + data.length + " bytes}"
                    : "DataItem{" + uri + ", " + dataMap + "}";
        }
    }

    /** Adds (or replaces) a connected node; NodeListeners get onPeerConnected if it is new. */
    public static Node connectNode(String id, String displayName, boolean nearby) {
        NodeImpl node = new NodeImpl(id, displayName, nearby);
        boolean isNew;
        synchronized (NODES) {
            int i = NODES.indexOf(node);
            isNew = i < 0;
            if (isNew) {
                NODES.add(node);
            } else {
                NODES.set(i, node);
            }
        }
        if (isNew) {
            notifyNodeListeners(node, true);
        }
        return node;
    }

    /** Removes a connected node; NodeListeners get onPeerDisconnected. False if it was unknown. */
    public static boolean disconnectNode(String id) {
        NodeImpl removed = null;
        synchronized (NODES) {
            for (NodeImpl n : NODES) {
                if (n.id.equals(id)) {
                    removed = n;
                    NODES.remove(n);
                    break;
                }
            }
        }
        if (removed != null) {
            notifyNodeListeners(removed, false);
        }
        return removed != null;
    }

    public static List<Node> connectedNodes() {
        return new ArrayList<Node>(NODES);
    }

    public static void setLocalNode(String id, String displayName) {
        localNode = new NodeImpl(id, displayName, true);
    }

    public static String localNodeId() {
        return localNode.id;
    }

    /** Messages sent successfully (to a connected node), oldest first. */
    public static List<Sent> sentMessages() {
        return new ArrayList<Sent>(SENT_MESSAGES);
    }

    /** Data items put, oldest first. */
    public static List<Sent> sentDataItems() {
        return new ArrayList<Sent>(SENT_DATA_ITEMS);
    }

    /** Uris passed to DataApi.deleteDataItems, oldest first. */
    public static List<Uri> deleteRequests() {
        return new ArrayList<Uri>(DELETE_REQUESTS);
    }

    /** Forgets nodes, records, stored data items and listeners; resets the local node. */
    public static void clear() {
        NODES.clear();
        SENT_MESSAGES.clear();
        SENT_DATA_ITEMS.clear();
        DELETE_REQUESTS.clear();
        synchronized (DATA_STORE) {
            DATA_STORE.clear();
        }
        REGISTRATIONS.clear();
        localNode = new NodeImpl(DEFAULT_LOCAL_NODE_ID, DEFAULT_LOCAL_NODE_NAME, true);
    }

    /** A message from the peer: handed to every MessageApi listener; returns the event. */
    public static MessageEvent deliverMessage(String path, byte[] data, String fromNodeId) {
        final MessageEvent event = messageEvent(path, data, fromNodeId);
        for (final Registration r : REGISTRATIONS) {
            if (r.listener instanceof MessageApi.MessageListener && r.client.isConnected()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((MessageApi.MessageListener) r.listener).onMessageReceived(event);
                    }
                });
            }
        }
        return event;
    }

    public static Node node(String id, String displayName, boolean nearby) {
        return new NodeImpl(id, displayName, nearby);
    }

    public static MessageEvent messageEvent(String path, byte[] data, String fromNodeId) {
        return new MessageEventImpl(path, data == null ? new byte[0] : data.clone(), fromNodeId);
    }

    /** A data item at wear://<fromNodeId><path> holding a copy of dataMap. */
    public static DataItem dataItem(String fromNodeId, String path, DataMap dataMap) {
        return new StandInDataItem(uri(fromNodeId, path),
                dataMap == null ? new DataMap() : dataMap.copy());
    }

    public static DataEvent dataEvent(int type, DataItem item) {
        return new DataEventImpl(type, item);
    }

    public static DataEventBuffer dataEventBuffer(DataEvent... events) {
        return new DataEventBuffer(Arrays.asList(events));
    }

    /** One TYPE_CHANGED event for a peer data item. */
    public static DataEventBuffer dataEventBuffer(String fromNodeId, String path, DataMap dataMap) {
        return dataEventBuffer(dataEvent(DataEvent.TYPE_CHANGED,
                dataItem(fromNodeId, path, dataMap)));
    }

    // ---------------------------------------------------------------- internals

    static Uri localUri(String path) {
        return uri(localNode.id, path);
    }

    private static Uri uri(String host, String path) {
        return new Uri.Builder().scheme("wear").authority(host).path(path).build();
    }

    static DataMap dataMapOf(DataItem item) {
        return item instanceof StandInDataItem ? ((StandInDataItem) item).dataMap : null;
    }

    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(r);
        } else {
            r.run();
        }
    }

    private static void notifyNodeListeners(final Node node, final boolean connected) {
        for (final Registration r : REGISTRATIONS) {
            if (r.listener instanceof NodeApi.NodeListener && r.client.isConnected()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        NodeApi.NodeListener l = (NodeApi.NodeListener) r.listener;
                        if (connected) {
                            l.onPeerConnected(node);
                        } else {
                            l.onPeerDisconnected(node);
                        }
                    }
                });
            }
        }
    }

    /** Null when the client may be used; a failed status when it is not connected. */
    private static Status checkClient(GoogleApiClient client) {
        if (client == null) {
            throw new NullPointerException("GoogleApiClient is null");
        }
        if (!client.isConnected()) {
            return new Status(Status.API_NOT_CONNECTED_CODE);
        }
        if (!client.hasConnectedApi(Wearable.API)) {
            throw new IllegalStateException("GoogleApiClient was built without Wearable.API");
        }
        return null;
    }

    private static PendingResult<Status> register(GoogleApiClient client, Object listener) {
        Status bad = checkClient(client);
        if (bad != null) {
            return new PendingResult<Status>(bad);
        }
        if (listener == null) {
            throw new NullPointerException("listener is null");
        }
        synchronized (REGISTRATIONS) {
            for (Registration r : REGISTRATIONS) {
                if (r.client == client && r.listener == listener) {
                    return new PendingResult<Status>(new Status(Status.SUCCESS_CODE));
                }
            }
            REGISTRATIONS.add(new Registration(client, listener));
        }
        return new PendingResult<Status>(new Status(Status.SUCCESS_CODE));
    }

    private static PendingResult<Status> unregister(GoogleApiClient client, Object listener) {
        synchronized (REGISTRATIONS) {
            for (Registration r : REGISTRATIONS) {
                if (r.client == client && r.listener == listener) {
                    REGISTRATIONS.remove(r);
                }
            }
        }
        return new PendingResult<Status>(new Status(Status.SUCCESS_CODE));
    }

    private static NodeImpl findNode(String id) {
        for (NodeImpl n : NODES) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    private static final class Registration {
        final GoogleApiClient client;
        final Object listener;

        Registration(GoogleApiClient client, Object listener) {
            this.client = client;
            this.listener = listener;
        }
    }

    private static final class NodeImpl implements Node {
        final String id;
        final String displayName;
        final boolean nearby;

        NodeImpl(String id, String displayName, boolean nearby) {
            if (id == null) {
                throw new NullPointerException("node id");
            }
            this.id = id;
            this.displayName = displayName;
            this.nearby = nearby;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public boolean isNearby() {
            return nearby;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Node && id.equals(((Node) o).getId());
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return "Node{id=" + id + ", displayName=" + displayName + ", nearby=" + nearby + "}";
        }
    }

    private static final class MessageEventImpl implements MessageEvent {
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        MessageEventImpl(String path, byte[] data, String sourceNodeId) {
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }

        @Override
        public String toString() {
            return "MessageEvent{path=" + path + ", from=" + sourceNodeId + ", " + data.length
                    + " bytes}";
        }
    }

    private static final class StandInDataItem implements DataItem {
        final Uri uri;
        final DataMap dataMap;

        StandInDataItem(Uri uri, DataMap dataMap) {
            this.uri = uri;
            this.dataMap = dataMap;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public String toString() {
            return "DataItem{" + uri + ", " + dataMap + "}";
        }
    }

    private static final class DataEventImpl implements DataEvent {
        private final int type;
        private final DataItem item;

        DataEventImpl(int type, DataItem item) {
            this.type = type;
            this.item = item;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }

        @Override
        public String toString() {
            return "DataEvent{type=" + (type == TYPE_CHANGED ? "changed" : "deleted") + ", "
                    + item + "}";
        }
    }

    // ---------------------------------------------------------------- API implementations

    private static final class NodeApiImpl implements NodeApi {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            Status bad = checkClient(client);
            final Status status = bad != null ? bad : new Status(Status.SUCCESS_CODE);
            final List<Node> nodes = bad != null ? Collections.<Node>emptyList()
                    : Collections.unmodifiableList(new ArrayList<Node>(NODES));
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
            Status bad = checkClient(client);
            final Status status = bad != null ? bad : new Status(Status.SUCCESS_CODE);
            final Node node = bad != null ? null : localNode;
            return new PendingResult<GetLocalNodeResult>(new GetLocalNodeResult() {
                @Override
                public Node getNode() {
                    return node;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
            return register(client, listener);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client,
                                                    NodeListener listener) {
            return unregister(client, listener);
        }
    }

    private static final class MessageApiImpl implements MessageApi {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                            String path, byte[] data) {
            Status status = checkClient(client);
            if (status == null) {
                if (findNode(nodeId) == null) {
                    status = new Status(TARGET_NODE_NOT_CONNECTED);
                } else {
                    SENT_MESSAGES.add(new Sent(path, data == null ? new byte[0] : data.clone(),
                            null, nodeId, null));
                    status = new Status(Status.SUCCESS_CODE);
                }
            }
            final Status result = status;
            return new PendingResult<SendMessageResult>(new SendMessageResult() {
                @Override
                public Status getStatus() {
                    return result;
                }
            });
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client,
                                                 MessageListener listener) {
            return register(client, listener);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client,
                                                    MessageListener listener) {
            return unregister(client, listener);
        }
    }

    private static final class DataApiImpl implements DataApi {
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client,
                                                         PutDataRequest request) {
            Status bad = checkClient(client);
            StandInDataItem item = null;
            if (bad == null) {
                // No listener hears this put, since only NodeApi and MessageApi listeners are ever
                // registered here; the real data layer reports a put to data listeners as a
                // changed item. To imitate that, hand dataEventBuffer(...) to a service's
                // onDataChanged.
                item = new StandInDataItem(request.getUri(), request.dataMap().copy());
                synchronized (DATA_STORE) {
                    DATA_STORE.put(item.uri.toString(), item);
                }
                SENT_DATA_ITEMS.add(new Sent(item.uri.getPath(), null, request.dataMap().copy(),
                        item.uri.getAuthority(), item.uri));
            }
            final Status status = bad != null ? bad : new Status(Status.SUCCESS_CODE);
            final DataItem stored = item;
            return new PendingResult<DataItemResult>(new DataItemResult() {
                @Override
                public DataItem getDataItem() {
                    return stored;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        /** Removes the stored items at uri's path (on uri's host, or on any host if it has none). */
        @Override
        public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client,
                                                                    Uri uri) {
            Status bad = checkClient(client);
            int deleted = 0;
            if (bad == null) {
                DELETE_REQUESTS.add(uri);
                String host = uri.getAuthority();
                synchronized (DATA_STORE) {
                    Iterator<StandInDataItem> it = DATA_STORE.values().iterator();
                    while (it.hasNext()) {
                        Uri u = it.next().uri;
                        boolean hostMatches = host == null || host.isEmpty()
                                || host.equals(u.getAuthority());
                        if (hostMatches && String.valueOf(uri.getPath()).equals(u.getPath())) {
                            it.remove();
                            deleted++;
                        }
                    }
                }
            }
            final Status status = bad != null ? bad : new Status(Status.SUCCESS_CODE);
            final int numDeleted = deleted;
            return new PendingResult<DeleteDataItemsResult>(new DeleteDataItemsResult() {
                @Override
                public int getNumDeleted() {
                    return numDeleted;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client,
                                                                Asset asset) {
            if (asset == null) {
                throw new IllegalArgumentException("asset is null");
            }
            Status bad = checkClient(client);
            final Status status = bad != null ? bad : new Status(Status.SUCCESS_CODE);
            final byte[] bytes = bad != null ? null : asset.getData();
            return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult() {
                @Override
                public InputStream getInputStream() {
                    return bytes == null ? null : new ByteArrayInputStream(bytes);
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    }
}
