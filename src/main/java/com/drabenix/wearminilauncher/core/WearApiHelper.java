/*
 * Keeps one shared GoogleApiClient for the Wearable API and wraps it with asynchronous helpers
 * that find peer nodes, send messages, put and delete data items, and decode bitmaps from assets.
 * The constructor starts connecting, and onConnected registers this object as a NodeApi listener
 * and fills the node caches (mCurrentNode, mConnectedNodes, mLocalNode). Those caches are read and
 * written by the fetch callbacks, by the peer connect and disconnect events, and by
 * setCurrentNode. Each listener queue is drained when a result arrives, so a queued callback runs
 * at most once. Operations that need a connection run at once when connected; otherwise they start
 * a thread that blocks on connecting for up to 30 seconds and then run.
 */
package com.drabenix.wearminilauncher.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements NodeApi.NodeListener so that onPeerConnected and onPeerDisconnected keep the node
 * caches current; the listener is registered only once the client connects.
 */
public final class WearApiHelper implements NodeApi.NodeListener {
  /**
   * Timeout in seconds for blockingConnect in connectGoogleApiClient, which bounds how long a
   * background sender thread waits before giving up.
   */
  private static final int MAX_API_CONNECTION_TIME = 30;
  // Byte array of zero length
  private static final byte[] ZERO_BYTE = new byte[] {};

  private static final String TAG = WearApiHelper.class.getSimpleName();
  /**
   * Volatile so the double-checked locking in getInstance never sees a partly built instance.
   */
  private static volatile WearApiHelper mSingleInstance;
  private final GoogleApiClient mGoogleApiClient;
  /**
   * Callers waiting for the current node. Callers add to it and result callbacks drain it, so a
   * concurrent queue lets both happen without extra locking.
   */
  private final Queue<IWearApiNodeListener> mCurrentNodeListeners =
          new ConcurrentLinkedQueue<IWearApiNodeListener>();
  private final Queue<IWearApiNodeListener> mLocalNodeListeners =
          new ConcurrentLinkedQueue<IWearApiNodeListener>();
  private final Queue<IWearApiConnectedNodesListener> mConnectedNodesListeners =
          new ConcurrentLinkedQueue<IWearApiConnectedNodesListener>();
  private final NodeApi mNodeApi = Wearable.NodeApi;
  /**
   * Holds only nearby nodes. It is null until a fetch or peer event fills it, and it is null again
   * after a fetch that returns no nodes at all.
   */
  private List<Node> mConnectedNodes;
  /**
   * Target of the *CurrentNode methods; fetchCurrentNode, fetchConnectedNodes, the peer callbacks
   * and setCurrentNode can each replace it.
   */
  private Node mCurrentNode;
  private Node mLocalNode;
  /**
   * Copy-on-write so setCurrentNode can walk the list while other threads add or remove listeners.
   */
  private List<NodeChangedListener> mListeners;

  private WearApiHelper(Context context) {
    // 클라이언트 생성
    mGoogleApiClient =
            new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(
                            new GoogleApiClient.ConnectionCallbacks() {
                              @Override
                              public void onConnected(Bundle connectionHint) {
                                Log.v(TAG, "Wearable API connected");
                                // Registering here, after the connection exists, means peer events
                                // are only received while the client is connected.
                                mNodeApi.addListener(mGoogleApiClient, WearApiHelper.this);
                                // Looks up the current node only if someone is waiting for it. The
                                // connected nodes and the local node are fetched on every connect
                                // so their caches are ready.
                                if (!mCurrentNodeListeners.isEmpty()) {
                                  fetchCurrentNodeAsync();
                                }

                                fetchConnectedNodesAsync();
                                fetchLocalNodeAsync();
                              }

                              @Override
                              public void onConnectionSuspended(int cause) {
                                Log.e(TAG, "Wearable API connection suspended. Cause: " + cause);
                              }
                            })
                    .addOnConnectionFailedListener(
                            new GoogleApiClient.OnConnectionFailedListener() {
                              @Override
                              public void onConnectionFailed(ConnectionResult result) {
                                Log.e(
                                        TAG,
                                        "Wearable API connection failed: "
                                                + "Has resolution? "
                                                + result.hasResolution());
                              }
                            })
                    .addApi(Wearable.API)
                    .build();

    // connect() returns at once; onConnected or onConnectionFailed runs later.
    mGoogleApiClient.connect();
    mListeners = new CopyOnWriteArrayList<>();
  }

  /**
   * With a cached node, queued listeners are called right away on the caller's thread. Otherwise
   * the node is fetched if connected, or a connect is started; the queued listener is then served
   * by the fetch that onConnected triggers. If a connect is already running, nothing else is
   * needed here for the same reason.
   */
  public void fetchCurrentNodeAsync(
          @Nullable final IWearApiNodeListener listener) {
    if (listener != null && !mCurrentNodeListeners.contains(listener)) {
      mCurrentNodeListeners.add(listener);
    }

    if (mCurrentNode != null) {
      if (!mCurrentNodeListeners.isEmpty()) {
        dispatchNodeListenerOnSuccess(mCurrentNodeListeners, mCurrentNode);
      }
    } else {
      // The second null check inside the lock covers a node cached by a result callback on another
      // thread between the first check and the lock.
      synchronized (this) {
        // If no current node, try to find one
        if (mCurrentNode != null) {
          // Double check needed because WearApi callbacks are called in another thread
          if (!mCurrentNodeListeners.isEmpty()) {
            dispatchNodeListenerOnSuccess(mCurrentNodeListeners, mCurrentNode);
          }
        } else {
          if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
              fetchCurrentNode();
            } else if (!mGoogleApiClient.isConnecting()) {
              mGoogleApiClient.connect();
            }
          }
        }
      }
    }
  }

  /**
   * Polls until the queue is empty, so each listener is called once and dropped. node can be null
   * when fetchCurrentNode finds no nearby node.
   */
  private void dispatchNodeListenerOnSuccess(
          @NonNull final Queue<IWearApiNodeListener> listeners, final Node node) {
    IWearApiNodeListener listener;

    while (!listeners.isEmpty()) {
      listener = listeners.poll();

      if (listener != null) {
        listener.onSucceeded(node);
      }
    }
  }

  private void dispatchNodeListenerOnFailed(@NonNull final Queue<IWearApiNodeListener> listeners) {
    IWearApiNodeListener listener;

    while (!listeners.isEmpty()) {
      listener = listeners.poll();

      if (listener != null) {
        listener.onFailed();
      }
    }
  }

      // Nearby 가 true인 것을 찾는 메소드
  private void fetchCurrentNode() {
    // Chooses the first nearby node from a fresh connected-nodes query. A node chosen earlier
    // through setCurrentNode is dropped. On success the listeners get the chosen node or null; on
    // failure they get onFailed and mCurrentNode stays as it was.
    mNodeApi
            .getConnectedNodes(mGoogleApiClient)
            .setResultCallback(
                    new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                      @Override
                      public void onResult(
                              @NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        final Status status = getConnectedNodesResult.getStatus();

                        if (status.isSuccess()) {
                          final List<Node> connectedNodes = getConnectedNodesResult.getNodes();

                          // Cleared first so a node that is no longer connected cannot survive a
                          // successful query.
                          mCurrentNode = null;

                          if (connectedNodes != null && !connectedNodes.isEmpty()) {
                            for (Node node : connectedNodes) {
                              if (node.isNearby()) {
                                mCurrentNode = node;

                                // Choose the first nearby node
                                break;
                              }
                            }
                          }

                          if (!mCurrentNodeListeners.isEmpty()) {
                            dispatchNodeListenerOnSuccess(mCurrentNodeListeners, mCurrentNode);
                          }
                        } else {
                          dispatchNodeListenerOnFailed(mCurrentNodeListeners);
                        }
                      }
                    });
  }

  /**
   * A null listener only triggers the refresh or the connect; nobody is called back.
   */
  public void fetchCurrentNodeAsync() {
    fetchCurrentNodeAsync(null);
  }

  /**
   * Passes the cached list itself, which may be null or empty, to every queued listener.
   */
  private void dispatchConnectionNodeListenerOnSuccess() {
    IWearApiConnectedNodesListener listener;

    final List<Node> checkedNodes = mConnectedNodes;
    final Queue<IWearApiConnectedNodesListener> listeners = mConnectedNodesListeners;

    while (!listeners.isEmpty()) {
      listener = listeners.poll();

      if (listener != null) {
        listener.onSucceeded(checkedNodes);
      }
    }
  }

  private void dispatchConnectionNodeListenerOnFailed() {
    IWearApiConnectedNodesListener listener;

    final Queue<IWearApiConnectedNodesListener> listeners = mConnectedNodesListeners;

    while (!listeners.isEmpty()) {
      listener = listeners.poll();

      if (listener != null) {
        listener.onFailed();
      }
    }
  }

  public void fetchConnectedNodesAsync(
          @Nullable final IWearApiConnectedNodesListener listener) {
    if (listener != null && !mConnectedNodesListeners.contains(listener)) {
      mConnectedNodesListeners.add(listener);
    }

    // When the cache is filled, listeners are dispatched only if this call brought one. The locked
    // path dispatches unconditionally, which does nothing when the queue is empty.
    if (mConnectedNodes != null) {
      if (listener != null) {
        dispatchConnectionNodeListenerOnSuccess();
      }
    } else {
      synchronized (this) {
        if (mConnectedNodes != null) {
          dispatchConnectionNodeListenerOnSuccess();
        } else {
          if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
              fetchConnectedNodes();
            } else if (!mGoogleApiClient.isConnecting()) {
              mGoogleApiClient.connect();
            }
          }
        }
      }
    }
  }

  /**
   * Keeps only nearby nodes. It keeps mCurrentNode if it is still among them, or else takes the
   * first one. Example: connected nodes A (nearby), B (not nearby) and C (nearby) with current B
   * give the list [A, C] and current A. A failed query leaves both caches untouched and calls
   * onFailed.
   */
  private void fetchConnectedNodes() {
    mNodeApi
            .getConnectedNodes(mGoogleApiClient)
            .setResultCallback(
                    new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                      @Override
                      public void onResult(
                              @NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {

                        final Status status = getConnectedNodesResult.getStatus();

                        if (status.isSuccess()) {
                          final List<Node> allConnectedNodes =
                                  getConnectedNodesResult.getNodes();

                          if (allConnectedNodes != null && !allConnectedNodes.isEmpty()) {
                            final List<Node> checkedNodes = new ArrayList<>();

                            for (Node node : allConnectedNodes) {
                              if (node.isNearby()) {
                                checkedNodes.add(node);
                              }
                            }

                            // Nodes were returned but none is nearby, so there is no current node.
                            if (checkedNodes.isEmpty()) {
                              mCurrentNode = null;
                            } else {
                              // If nodes were never fetched or current node is no more connected
                              // pick up the first one
                              if (mCurrentNode == null
                                      || !checkedNodes.contains(mCurrentNode)) {
                                mCurrentNode = checkedNodes.get(0);
                              }
                            }
                            // Stores the filtered list even when it is empty. A non-null empty
                            // list stops fetchConnectedNodesAsync from querying again until a peer
                            // event or a fetch changes it.
                            mConnectedNodes = checkedNodes;
                          } else {
                            // Reset to null so the next fetchConnectedNodesAsync queries again.
                            mConnectedNodes = null;
                            mCurrentNode = null;
                          }

                          dispatchConnectionNodeListenerOnSuccess();
                        } else {
                          dispatchConnectionNodeListenerOnFailed();
                        }
                      }
                    });
  }

  /**
   * Async.
   */
  public void fetchConnectedNodesAsync() {
    fetchConnectedNodesAsync(null);
  }

  /**
   * Same cache-or-fetch pattern as fetchCurrentNodeAsync. The local node, once fetched, is never
   * cleared, so later calls are answered from the cache.
   */
  public void fetchLocalNodeAsync(IWearApiNodeListener listener) {
    if (listener != null && !mLocalNodeListeners.contains(listener)) {
      mLocalNodeListeners.add(listener);
    }

    if (mLocalNode != null) {
      dispatchNodeListenerOnSuccess(mLocalNodeListeners, mLocalNode);
    } else {
      synchronized (this) {
        if (mLocalNode != null) {
          dispatchNodeListenerOnSuccess(mLocalNodeListeners, mLocalNode);
        } else {
          if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
              fetchLocalNode();
            } else if (!mGoogleApiClient.isConnecting()) {
              mGoogleApiClient.connect();
            }
          }
        }
      }
    }
  }

  /**
   * A successful result replaces mLocalNode and serves the local-node queue; a failed one only
   * calls onFailed.
   */
  private void fetchLocalNode() {
    mNodeApi
            .getLocalNode(mGoogleApiClient)
            .setResultCallback(
                    new ResultCallback<NodeApi.GetLocalNodeResult>() {
                      @Override
                      public void onResult(
                              @NonNull NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        final Status status = getLocalNodeResult.getStatus();

                        if (status.isSuccess()) {
                          mLocalNode = getLocalNodeResult.getNode();
                          dispatchNodeListenerOnSuccess(mLocalNodeListeners, mLocalNode);
                        } else {
                          dispatchNodeListenerOnFailed(mLocalNodeListeners);
                        }
                      }
                    });
  }

    /**
     * Async.
     */
  public void fetchLocalNodeAsync() {
    fetchLocalNodeAsync(null);
  }

  /**
   * Null until fetchLocalNode has succeeded.
   */
  public Node getLocalNode() {
    return mLocalNode;
  }

  public GoogleApiClient getGoogleApiClient() {
    return mGoogleApiClient;
  }

  /**
   * Only this setter notifies NodeChangedListener instances; the fetches and peer events change
   * mCurrentNode without notifying anyone. An exception thrown by one listener is swallowed so the
   * listeners after it are still called.
   */
  public void setCurrentNode(Node node) {
    mCurrentNode = node;
    for (int i = 0; i < mListeners.size(); i++) {
      try {
        NodeChangedListener l = mListeners.get(i);
        l.onChanged(mCurrentNode);
      } catch (Exception e) {
      }
    }
  }

  public Node getCurrentNode() {
    return mCurrentNode;
  }

  /**
   * blockingConnect must not run on the main thread, so each caller reaches this method from a new
   * Thread. It returns true at once if already connected, and otherwise waits up to
   * MAX_API_CONNECTION_TIME seconds.
   */
  private boolean connectGoogleApiClient() {
    boolean result = true;
    if (!mGoogleApiClient.isConnected()) {
      ConnectionResult connectionResult =
              mGoogleApiClient.blockingConnect(MAX_API_CONNECTION_TIME, TimeUnit.SECONDS);
      result = connectionResult.isSuccess();

      if (!result) {
        Log.e(TAG, "Failed to connect to GoogleApiClient.");
      }
    }

    return result;
  }

  /**
   * Sends to every connected node, nearby or not. If the background connect fails, the message is
   * dropped, only an error is logged, and resultCallback is never called.
   */
  public void putMessage(final String path, final byte[] payload,
                         final ResultCallback<MessageApi.SendMessageResult> resultCallback) {
    if (mGoogleApiClient.isConnected()) {
      doPutMessage(path, payload, resultCallback);
    } else {
      new Thread(new Runnable() {
        public void run() {
          if (connectGoogleApiClient()) {
            doPutMessage(path, payload, resultCallback);
          }
        }
      }).start();
    }
  }

  public void putMessage(final String path, final byte[] payload) {
    this.putMessage(path, payload, null);
  }

  /**
   * The connected-nodes status is not checked; a null node list sends nothing. With two connected
   * nodes, two messages are sent and resultCallback runs once for each.
   */
  private void doPutMessage(final String path, final byte[] payload,
                            final ResultCallback<MessageApi.SendMessageResult> resultCallback) {
    mNodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback
            (new ResultCallback<NodeApi.GetConnectedNodesResult>() {
              @Override
              public void onResult(final NodeApi.GetConnectedNodesResult result) {
                final List<Node> nodes = result.getNodes();
                if (nodes != null) {
                  for (final Node node : nodes) {
                    PendingResult<MessageApi.SendMessageResult> pendingResult =
                            Wearable.MessageApi.sendMessage(mGoogleApiClient,
                                    node.getId(), path, payload);
                    if (resultCallback != null) {
                      pendingResult.setResultCallback(resultCallback);
                    }
                  }
                }
              }
            });
  }

  /**
   * Removes the data items at path. As with putMessage, a failed background connect means
   * resultCallback never runs.
   */
  public void deleteDataMaps(final String path,
                             final ResultCallback<DataApi.DeleteDataItemsResult> resultCallback) {
    if (mGoogleApiClient.isConnected()) {
      doDeleteDataMaps(path, resultCallback);
    } else {
      new Thread(new Runnable() {
        public void run() {
          if (connectGoogleApiClient()) {
            doDeleteDataMaps(path, resultCallback);
          }
        }
      }).start();
    }
  }

  private void doDeleteDataMaps(final String path,
                                final ResultCallback<DataApi.DeleteDataItemsResult> resultCallback) {
    // The request is never put; it only supplies the data item URI for path, and deleteDataItems
    // then removes the items matching that URI.
    final PutDataMapRequest dataMap = PutDataMapRequest.create(path);
    final Uri uri = dataMap.getUri();

    final PendingResult<DataApi.DeleteDataItemsResult> pendingResult =
            Wearable.DataApi.deleteDataItems(mGoogleApiClient, uri);
    if (resultCallback != null) {
      pendingResult.setResultCallback(resultCallback);
    }
  }

  /**
   * Blocks on await(), so it must run off the main thread. Returns null when the stream cannot be
   * decoded (or closed).
   */
  public Bitmap loadBitmap(Asset asset) {
    // await() blocks this thread until the asset's file descriptor is ready.
    final DataApi.GetFdForAssetResult result =
            Wearable.DataApi.getFdForAsset(mGoogleApiClient, asset).await();

    // Convert asset into a file descriptor and block until it's ready; closing the stream frees it
    try (InputStream assetInputStream = result.getInputStream()) {
      // decodeStream returns null when the data is not a decodable image, and the IOException
      // branch also returns null, so callers must handle null.
      return BitmapFactory.decodeStream(assetInputStream);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Only disconnects. The singleton stays, and later calls reconnect through the connect paths
   * above.
   */
  public void onDestroy() {
    mGoogleApiClient.disconnect();
  }

    /**
     * 여기부터 메세지 파트 (공통)
     * **/
  public void sendMessage(final Node node, final String path) {
    // Sends an empty payload when only the path matters.
    sendMessage(node, path, ZERO_BYTE);
  }


  public void sendMessage(final Node node, final String path, final byte[] payload) {
    sendMessage(node, path, payload, null);
  }

  /**
   * Delivers only if the given node is still in a fresh connected-nodes list, matched by id.
   */
  public void sendMessage(final Node node,
                          final String path,
                          final byte[] payload,
                          final IWearApiSendMessageListener listener) {
    if (mGoogleApiClient.isConnected()) {
      sendMessageToOneSync(node, path, payload, listener);
    } else {
      new Thread(new Runnable() {
        public void run() {
          if (connectGoogleApiClient()) {
            sendMessageToOneSync(node, path, payload, listener);
          }
        }
      }).start();
    }
  }

  private void sendMessageToOneSync(final Node node,
                                    final String path,
                                    final byte[] payload,
                                    final IWearApiSendMessageListener listener) {
    mNodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback
            (new ResultCallback<NodeApi.GetConnectedNodesResult>() {
              @Override
              public void onResult(NodeApi.GetConnectedNodesResult result) {
                List<Node> nodes = result.getNodes();
                // When nodes exist but none matches, or node is null, the listener gets no
                // callback at all. onNoNodeAvailable is reported only when nothing is connected.
                if (nodes != null && !nodes.isEmpty()) {
                  for (Node n : nodes) {
                    if (node != null && n.getId().equals(node.getId())) {
                      WearApiHelper.this.sendMessageToSingleNode(n, path, payload, listener);
                      break;
                    }
                  }
                } else {
                  if (listener != null) {
                    listener.onNoNodeAvailable();
                  }
                }
              }
            });
  }

  /**
   * Each send gets its own callback. For a broadcast the listener hears once per node, so two
   * nodes can yield one success and one failure.
   */
  private void sendMessageToSingleNode(Node node, String path, byte[] payload,
                                       final IWearApiSendMessageListener listener) {
    PendingResult<MessageApi.SendMessageResult> pendingResult =
            Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, payload);

    // Caller can decide if he wants the callback or not
    if (listener != null) {
      pendingResult.setResultCallback(
              new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                  if (listener != null) {
                    if (sendMessageResult.getStatus().isSuccess()) {
                      listener.onMessageSucceeded();
                    } else {
                      listener.onMessageFailed();
                    }
                  }
                }
              });
    }
  }

  /**
   * Broadcast forms with no target node; they route through sendMessage(path, payload, listener)
   * to sendMessageToAll.
   */
  public void sendMessage(final String path,
                          final IWearApiSendMessageListener listener) {
    WearApiHelper.this.sendMessage(path, ZERO_BYTE, listener);
  }

  public void sendMessage(final String path) {
    WearApiHelper.this.sendMessage(path, ZERO_BYTE);
  }

  public void sendMessage(final String path, final byte[] payload) {
    WearApiHelper.this.sendMessage(path, payload, null);
  }

  public void sendMessage(final String path, final byte[] payload,
                          final IWearApiSendMessageListener listener) {
    if (mGoogleApiClient.isConnected()) {
      sendMessageToAll(path, payload, listener);
    } else {
      new Thread(new Runnable() {
        public void run() {
          if (connectGoogleApiClient()) {
            sendMessageToAll(path, payload, listener);
          }
        }
      }).start();
    }
  }

  /**
   * Checks the connection again. From sendMessage the client is normally connected already, but a
   * drop in between leads to another background connect.
   */
  private void sendMessageToAll(final String path, final byte[] payload,
                                final IWearApiSendMessageListener listener) {
    if (mGoogleApiClient.isConnected()) {
      sendMessageToAllSync(path, payload, listener);
    } else {
      new Thread(new Runnable() {
        public void run() {
          if (connectGoogleApiClient()) {
            sendMessageToAllSync(path, payload, listener);
          }
        }
      }).start();
    }
  }

  /**
   * Sends to every connected node, nearby or not. Example: three nodes give three sends and up to
   * three listener calls.
   */
  private void sendMessageToAllSync(final String path, final byte[] payload,
                                    final IWearApiSendMessageListener listener) {
    mNodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
            new ResultCallback<NodeApi.GetConnectedNodesResult>() {
              @Override
              public void onResult(final NodeApi.GetConnectedNodesResult result) {
                final List<Node> nodes = result.getNodes();
                if (nodes != null && !nodes.isEmpty()) {
                  for (final Node node : nodes) {
                    sendMessageToSingleNode(node, path, payload, listener);
                  }
                } else {
                  if (listener != null) {
                    listener.onNoNodeAvailable();
                  }
                }
              }
            });
  }

  /**
   * Reads mCurrentNode at call time. If it is null, the listener gets onNoNodeAvailable only when
   * no node is connected, and otherwise hears nothing.
   */
  public void sendMessageToCurrentNode(String path, byte[] payload,
                                       IWearApiSendMessageListener listener) {
    sendMessage(mCurrentNode, path, payload, listener);
  }

  /**
   * Looks the node up by id in a fresh connected-nodes list. When connected this happens here;
   * otherwise a background thread connects first and then does the same lookup. An unknown id with
   * other nodes connected gives the listener no callback.
   */
  public void sendMessageToNode(String nodeId, final String path, final byte[] payload,
                                final IWearApiSendMessageListener listener) {
    if (mGoogleApiClient.isConnected()) {
      mNodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback
              (new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult result) {
                  List<Node> nodes = result.getNodes();

                  if (nodes != null && !nodes.isEmpty()) {
                    for (Node n : nodes) {
                      if (n.getId().equals(nodeId)) {
                        WearApiHelper.this.sendMessageToSingleNode(n, path, payload, listener);
                        break;
                      }
                    }
                  } else {
                    if (listener != null) {
                      listener.onNoNodeAvailable();
                    }
                  }
                }
              });
    } else {
      new Thread(new Runnable() {
        public void run() {
          if (connectGoogleApiClient()) {
            mNodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback
                    (new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                      @Override
                      public void onResult(NodeApi.GetConnectedNodesResult result) {
                        List<Node> nodes = result.getNodes();

                        if (nodes != null && !nodes.isEmpty()) {
                          for (Node n : nodes) {
                            if (n.getId().equals(nodeId)) {
                              WearApiHelper.this.sendMessageToSingleNode(n, path, payload,
                                      listener);
                              break;
                            }
                          }
                        } else {
                          if (listener != null) {
                            listener.onNoNodeAvailable();
                          }
                        }
                      }
                    });
          }
        }
      }).start();
    }
  }

  /**
   * Empty payload, no listener.
   */
  public void sendMessageToCurrentNode(final String path, final byte[] payload) {
    sendMessageToCurrentNode(path, payload, null);
  }

  public void sendMessageToCurrentNode(final String path) {
    sendMessageToCurrentNode(path, ZERO_BYTE);
  }

  /**
   * Sends to the current node with an empty payload and a result listener.
   */
  public void sendMessageToCurrentNode(final String path,
                                       final IWearApiSendMessageListener listener) {
    sendMessage(mCurrentNode, path, ZERO_BYTE, listener);
  }

  /**
   * Stores the application context, so a passed-in Activity is not held by the long-lived
   * singleton. The lock is taken only while the instance is still null.
   */
  public static WearApiHelper getInstance(Context context) {
    if (mSingleInstance == null) {
      synchronized (WearApiHelper.class) {
        if (mSingleInstance == null) {
          mSingleInstance = new WearApiHelper(context.getApplicationContext());
        }
      }
    }

    return mSingleInstance;
  }

  /**
   * Copies the caller's entries into the request's own map. The listener gets onSucceeded(null),
   * because a data item is not tied to a node.
   */
  private void doPutDataMap(@NonNull final String path,
                            @NonNull final DataMap dataMap,
                            @Nullable final IWearApiNodeListener listener) {
    final PutDataMapRequest putDataMapReq = PutDataMapRequest.create(path);

    if (dataMap != null) {
      putDataMapReq.getDataMap().putAll(dataMap);
    }

    // A request built from the same path and same contents as the item already stored is not
    // reported as a change by the data layer.
    final PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
        /*
         * Send the data over the data layer
         */
    final PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem
            (mGoogleApiClient, putDataReq);

    if (listener != null) {
      pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
        @Override
        public void onResult(final DataApi.DataItemResult dataItemResult) {
          if (dataItemResult.getStatus().isSuccess()) {
            listener.onSucceeded(null);
          } else {
            listener.onFailed();
          }
        }
      });
    }
  }

  public void putDataMap(@NonNull final String path,
                         @NonNull final DataMap dataMap, @Nullable final IWearApiNodeListener listener) {
    if (mGoogleApiClient.isConnected()) {
      doPutDataMap(path, dataMap, listener);
    } else {
      new Thread(new Runnable() {
        public void run() {
          if (connectGoogleApiClient()) {
            doPutDataMap(path, dataMap, listener);
          }
        }
      }).start();
    }
  }

  public void putDataMap(@NonNull String path,
                         @NonNull DataMap dataMap) {
    putDataMap(path, dataMap, null);
  }

  /**
   * The data map holds only the current time, so each put differs from the last and is delivered
   * as a change.
   */
  public void putDataMap(@NonNull String path) {
    // Create a dummy dataMap
    DataMap dataMap = createDataMap();
    putDataMap(path, dataMap);
  }

  public void putDataMapToCurrentNode(@NonNull final String path,
                                      @NonNull final DataMap dataMap,
                                      @Nullable final IWearApiNodeListener listener) {
    // Resolves the current node, then writes to path + "/" + node id. Example: path "/apps" and
    // node id "abc" give "/apps/abc". The caller's dataMap gets a time_stamp entry that makes each
    // put distinct. A null node or a failed lookup writes nothing and calls no listener.
    fetchCurrentNodeAsync(
            new IWearApiNodeListener() {
              @Override
              public void onSucceeded(Node node) {
                if (node != null) {
                  String currentNodePath = String.format("%s/%s", path, node.getId());
                  dataMap.putLong("time_stamp", System.currentTimeMillis());
                  WearApiHelper.this.putDataMap(currentNodePath, dataMap,
                          listener);
                }
              }

              @Override
              public void onFailed() {

              }
            }
    );
  }

  public void putDataMapToCurrentNode(@NonNull String path,
                                      @NonNull DataMap dataMap) {
    putDataMapToCurrentNode(path, dataMap, null);
  }

  /**
   * Writes a map that holds only a timestamp to the current node's path.
   */
  public void putDataMapToCurrentNode(@Nullable String path) {
    DataMap dummyData = createDataMap();
    putDataMapToCurrentNode(path, dummyData);
  }

  /**
   * Stores the current epoch millis under the key "time".
   */
  @NonNull
  public static DataMap createDataMap() {
    DataMap dataMap = new DataMap();
    Date now = new Date();
    dataMap.putLong("time", now.getTime());
    return dataMap;
  }

  /**
   * Works like putDataMapToCurrentNode but uses the local node id as the path suffix. It adds no
   * time_stamp and takes no result listener.
   */
  public void putDataMapFromLocalNode(@NonNull final String path,
                                      @NonNull final DataMap dataMap) {
    fetchLocalNodeAsync(
            new IWearApiNodeListener() {
              @Override
              public void onSucceeded(Node node) {
                if (node != null) {
                  String localNodePath = String.format("%s/%s", path, node.getId());
                  WearApiHelper.this.putDataMap(localNodePath, dataMap);
                }
              }

              @Override
              public void onFailed() {

              }
            }
    );
  }

  /**
   * Writes a map that holds only a timestamp under the local node's path.
   */
  public void putDataMapFromLocalNode(@NonNull String path) {
    DataMap dummyData = createDataMap();
    putDataMapFromLocalNode(path, dummyData);
  }

  /**
   * Builds the same path + "/" + node id form from a Node object. A null node writes nothing.
   */
  public void putDataMapToNode(@NonNull final Node node,
                               @NonNull final String path, @NonNull final DataMap dataMap,
                               @Nullable final IWearApiNodeListener listener) {
    if (node != null) {
      final String offlinePath = String.format("%s/%s", path, node.getId());
      putDataMap(offlinePath, dataMap, listener);
    }
  }

  public void putDataMapToNode(@NonNull Node node,
                               @NonNull String path, @NonNull DataMap dataMap) {
    putDataMapToNode(node, path, dataMap, null);
  }

  public void putDataMapToNode(@NonNull Node node,
                               @NonNull String path) {
    putDataMapToNode(node, path, createDataMap());
  }

  /**
   * Uses the id as given, with no check that such a node is connected.
   */
  public void putDataMapToNode(@NonNull String nodeId,
                               @NonNull final String path, @NonNull final DataMap dataMap,
                               @Nullable final IWearApiNodeListener listener) {
    final String offlinePath = String.format("%s/%s", path, nodeId);
    putDataMap(offlinePath, dataMap, listener);
  }

  public void putDataMapToNode(@NonNull String nodeId,
                               @NonNull String path, @NonNull DataMap dataMap) {
    putDataMapToNode(nodeId, path, dataMap, null);
  }

  /**
   * Writes a map that holds only a timestamp to the given node id's path.
   */
  public void putDataMapToNode(@NonNull String nodeId, @NonNull String path) {
    putDataMapToNode(nodeId, path, createDataMap());
  }

  /**
   * Callback for node lookups; onSucceeded may receive null, as from fetchCurrentNode with no
   * nearby node or doPutDataMap.
   */
  public interface IWearApiNodeListener {
    void onSucceeded(Node node);

    void onFailed();
  }

  /**
   * Callback for fetchConnectedNodesAsync; the list passed may be null or empty.
   */
  public interface IWearApiConnectedNodesListener {
    void onSucceeded(List<Node> nodes);

    void onFailed();
  }

  /**
   * Result of a message send; onNoNodeAvailable means the connected-nodes list was empty.
   */
  public interface IWearApiSendMessageListener {
    void onMessageSucceeded();

    void onMessageFailed();

    void onNoNodeAvailable();
  }

  /**
   * Ignores peers that are not nearby, which matches the filter in fetchConnectedNodes. A new peer
   * is added once and becomes the current node only when none is set.
   */
  @Override
  public void onPeerConnected(Node peer) {
    if(peer != null && peer.isNearby()){

      // If no current node has been set, take this one as default
      synchronized (this) {
        if (mConnectedNodes == null) {
          mConnectedNodes = new ArrayList<Node>();
        }

        if (!mConnectedNodes.contains(peer)) {
          mConnectedNodes.add(peer);
        }

        if (mCurrentNode == null) {
          mCurrentNode = peer;
        }
      }
    }

  }

  /**
   * Does nothing unless the cache already holds nodes. If the departed peer was the current node,
   * the first remaining node replaces it; with none left the current node becomes null.
   */
  @Override
  public void onPeerDisconnected(Node peer) {
    if (peer != null && mConnectedNodes != null && !mConnectedNodes.isEmpty()) {
      synchronized (this) {
        mConnectedNodes.remove(peer);
        if (peer.equals(mCurrentNode)) {
          mCurrentNode =
                  mConnectedNodes.isEmpty()
                          ? null
                          : mConnectedNodes.get(0);
        }
      }
    }

  }

  /**
   * Adds each listener only once, so a duplicate add does not cause double notifications from
   * setCurrentNode.
   */
  public void addListener(NodeChangedListener pObj) {
    if (pObj != null) {
      if (mListeners.indexOf(pObj) == -1) {
        mListeners.add(pObj);
      }
    }
  }

  public void removeListener(NodeChangedListener pObj) {
    if (pObj != null) {
      mListeners.remove(pObj);
    }
  }

  /**
   * Notified by setCurrentNode with the newly set node, which may be null.
   */
  public static interface NodeChangedListener {
    public void onChanged(Node pNode);
  }
}
