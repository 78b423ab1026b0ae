/*
 * Exposes an AIDL binder that other apps call to open the drawer on a chosen page, or to send Wear
 * messages to the current node for Wi-Fi, hotspot, quick-settings and ring requests. Replies
 * arrive as a RETRIEVE_QUICK_SETTINGS broadcast carrying JSON. The receiver stores Wi-Fi, ringer
 * and tether state in QuickSettingsEntryActions and posts EventBus events. The service is itself
 * an EventBus subscriber, so Wi-Fi and hotspot events, including the ones it posts, are relayed to
 * every remote listener registered through the binder.
 */
package com.drabenix.wearminilauncher.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.drabenix.wearminilauncher.IAPIService;
import com.drabenix.wearminilauncher.IAPIServiceListener;
import com.drabenix.wearminilauncher.WearableGAHelper;
import com.drabenix.wearminilauncher.core.QuickSettingsEntryActions;
import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.PhoneVolumeStateChangedEvent;
import com.drabenix.wearminilauncher.core.bus.ShowDrawerEvent;
import com.drabenix.wearminilauncher.core.bus.ToggleHotspotStateEvent;
import com.drabenix.wearminilauncher.core.bus.ToggleWifiStateEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Android对外提供的AIDL服务，其它app可以绑定并调用该服务的方法。
 */
public class APIService extends Service {

    /**
     * Remote listeners added through the binder. The list is created in onCreate, which the
     * service lifecycle runs before onBind hands out the binder.
     */
    private RemoteCallbackList<IAPIServiceListener> mCallbacks;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.drabenix.wearminilauncher.RETRIEVE_QUICK_SETTINGS")) {
                try {
                    // A missing extra, unparsable JSON or a missing key throws and is swallowed by
                    // the empty catch. Any steps already applied before the failure, such as the
                    // Wi-Fi state, stay applied.
                    JSONObject json = new JSONObject(intent.getExtras().getString("quick_settings"));

                    // Only disabled and disabling count as off; enabling, enabled and unknown
                    // states are all treated as on.
                    if (json.getInt("wifi") == WifiManager.WIFI_STATE_DISABLED || json.getInt("wifi") == WifiManager.WIFI_STATE_DISABLING) {
                        QuickSettingsEntryActions.setWifiState(false);
                        EventBus.getDefault().post(new ToggleWifiStateEvent(false));
                    } else {
                        QuickSettingsEntryActions.setWifiState(true);
                        EventBus.getDefault().post(new ToggleWifiStateEvent(true));
                    }

                    // Set volume state from ring type and volume.
                    if (json.getInt("ring_type") == AudioManager.RINGER_MODE_NORMAL) {
                        // Normal-mode volume is split into two buckets: 50 gives VOLUME_50 and 75
                        // gives VOLUME_100, with 51 as the first value of the upper bucket.
                        if (json.getInt("ring_volume") < 51) {
                            QuickSettingsEntryActions.setVolumeState(PhoneVolumeStateChangedEvent.VOLUME_50);
                            EventBus.getDefault().post(new PhoneVolumeStateChangedEvent(PhoneVolumeStateChangedEvent.VOLUME_50));

                        } else {
                            QuickSettingsEntryActions.setVolumeState(PhoneVolumeStateChangedEvent.VOLUME_100);
                            EventBus.getDefault().post(new PhoneVolumeStateChangedEvent(PhoneVolumeStateChangedEvent.VOLUME_100));
                        }
                    } else if (json.getInt("ring_type") == AudioManager.RINGER_MODE_VIBRATE) {
                        QuickSettingsEntryActions.setVolumeState(PhoneVolumeStateChangedEvent.VOLUME_VIBRATE);
                        EventBus.getDefault().post(new PhoneVolumeStateChangedEvent(PhoneVolumeStateChangedEvent.VOLUME_VIBRATE));

                    } else if (json.getInt("ring_type") == AudioManager.RINGER_MODE_SILENT) {
                        QuickSettingsEntryActions.setVolumeState(PhoneVolumeStateChangedEvent.VOLUME_SILENT);
                        EventBus.getDefault().post(new PhoneVolumeStateChangedEvent(PhoneVolumeStateChangedEvent.VOLUME_SILENT));
                    }

                    // A ring_type that matches none of the three ringer modes leaves the stored
                    // volume state and events unchanged.
                    boolean tethering = json.getBoolean("tethering_on");

                    QuickSettingsEntryActions.setIsTetherOn(tethering);

                    if (tethering) {
                        EventBus.getDefault().post(new ToggleHotspotStateEvent(true));
                    } else {
                        EventBus.getDefault().post(new ToggleHotspotStateEvent(false));
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * The binder handed to every client by onBind; its methods run in this service's process on
     * behalf of callers in other apps.
     */
    IAPIService.Stub mBinder = new IAPIService.Stub() {
        @Override
        public void show() throws RemoteException {
            // If DrawerService isn't running, it is started and the event is posted sticky, so a
            // subscriber that registers after start-up still receives it. A running drawer gets a
            // plain post. The two show methods below follow the same pattern.
            if (!DrawerService.isRunning()) {
                Utils.startService(APIService.this);
                EventBus.getDefault().postSticky(new ShowDrawerEvent(ShowDrawerEvent.SHOW_DEFAULT));
            } else {
                EventBus.getDefault().post(new ShowDrawerEvent(ShowDrawerEvent.SHOW_DEFAULT));
            }

            WearableGAHelper.sendEventToPhone(APIService.this, "APIService", "show");
        }

        @Override
        public void showAppList() throws RemoteException {
            if (!DrawerService.isRunning()) {
                Utils.startService(APIService.this);
                EventBus.getDefault().postSticky(new ShowDrawerEvent(ShowDrawerEvent.SHOW_APP_LIST));
            } else {
                EventBus.getDefault().post(new ShowDrawerEvent(ShowDrawerEvent.SHOW_APP_LIST));
            }

            WearableGAHelper.sendEventToPhone(APIService.this, "APIService", "showAppList");
        }

        @Override
        public void showQuickSettings() throws RemoteException {
            if (!DrawerService.isRunning()) {
                Utils.startService(APIService.this);
                EventBus.getDefault().postSticky(new ShowDrawerEvent(ShowDrawerEvent.SHOW_QUICK_SETTINGS));
            } else {
                EventBus.getDefault().post(new ShowDrawerEvent(ShowDrawerEvent.SHOW_QUICK_SETTINGS));
            }

            WearableGAHelper.sendEventToPhone(APIService.this, "APIService", "showQuickSettings");
        }

        @Override
        public void changeWifiState() throws RemoteException {
            // Asks for the opposite of the last stored Wi-Fi state, sent as the bytes of "true" or
            // "false". This method doesn't update the stored state itself; the receiver above does
            // when a reply arrives.
            boolean state = !QuickSettingsEntryActions.getWifiState();
            String data = String.valueOf(state);

            WearApiHelper.getInstance(APIService.this).sendMessageToCurrentNode("/CHANGE_WIFI_STATE", data.getBytes());

            WearableGAHelper.sendEventToPhone(APIService.this, "APIService", "changeWifiState");
        }

        @Override
        public void changeHotspotState() throws RemoteException {
            WearApiHelper.getInstance(APIService.this).sendMessageToCurrentNode("/CHANGE_TETHERING");

            WearableGAHelper.sendEventToPhone(APIService.this, "APIService", "/CHANGE_TETHERING");
        }

        // Despite its name, it requests all quick settings and returns nothing. The answer reaches
        // clients later, through the RETRIEVE_QUICK_SETTINGS receiver and then the
        // onWifiStateChanged and onHotspotStateChanged callbacks.
        @Override
        public void getWifiState() throws RemoteException {
            WearApiHelper.getInstance(APIService.this).sendMessageToCurrentNode("/GET_QUICK_SETTINGS");

            WearableGAHelper.sendEventToPhone(APIService.this, "APIService", "/GET_QUICK_SETTINGS");
        }

        @Override
        public void findMyPhone() throws RemoteException {
            WearApiHelper.getInstance(APIService.this).sendMessageToCurrentNode("/PHONE_RING");

            WearableGAHelper.sendEventToPhone(APIService.this, "APIService", "/PHONE_RING");
        }

        @Override
        public void addListener(IAPIServiceListener listener) throws RemoteException {
            // RemoteCallbackList keys each entry by the listener's binder and drops it on its own
            // when the client process dies.
            mCallbacks.register(listener);
        }

        @Override
        public void removeListener(IAPIServiceListener listener) throws RemoteException {
            mCallbacks.unregister(listener);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mCallbacks = new RemoteCallbackList<IAPIServiceListener>();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drabenix.wearminilauncher.RETRIEVE_QUICK_SETTINGS");
        // Both this receiver and the EventBus registration are undone in onDestroy; leaving either
        // in place after destruction would keep this service referenced.
        registerReceiver(broadcastReceiver, intentFilter);
        // Registering makes the two onEvent methods below subscribers; EventBus matches them by
        // method name and event type.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void onEvent(ToggleWifiStateEvent event) {
        // beginBroadcast takes a snapshot of the listeners and must be paired with
        // finishBroadcast. A RemoteException from one listener is logged and the loop moves on.
        // Enabled is sent as 1 and disabled as 0.
        final int N = mCallbacks.beginBroadcast();

        for (int i = 0; i < N; i++) {
            IAPIServiceListener listener = mCallbacks.getBroadcastItem(i);

            try {
                listener.onWifiStateChanged(event.isEnabled() ? 1 : 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        mCallbacks.finishBroadcast();
    }

    public void onEvent(ToggleHotspotStateEvent event) {
        // Same snapshot-and-finish pattern as the Wi-Fi handler, this time reporting hotspot state
        // as 1 or 0.
        final int N = mCallbacks.beginBroadcast();

        for (int i = 0; i < N; i++) {
            IAPIServiceListener listener = mCallbacks.getBroadcastItem(i);

            try {
                listener.onHotspotStateChanged(event.isEnabled() ? 1 : 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        mCallbacks.finishBroadcast();
    }
}
