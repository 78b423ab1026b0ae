/*
 * Stand-in for com.joker.api.Permissions4M (Permissions4M library).
 * This is a small replacement written for this project, not the real library.
 *
 * get(activity).requestPermissions(p1, p2...).requestCodes(c1, c2...).requestListener(l)
 *     .requestPageType(t).request()
 * pairs each permission with the request code at the same index. Permissions already granted
 * (or any permission below API 23) are reported to permissionGranted at once. The others are
 * asked one at a time through Activity.requestPermissions (Android allows one pending request
 * per activity); permissionRationale is called first when the activity should show a rationale.
 * The activity must forward its results with
 * Permissions4M.onRequestPermissionsResult(activity, requestCode, grantResults), which reports
 * permissionGranted or permissionDenied and asks for the next permission.
 * requestPageType is accepted and kept; it picks a vendor settings page in the real library,
 * which this replacement does not open.
 */
package com.joker.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.joker.api.wrapper.ListenerWrapper;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.WeakHashMap;

public final class Permissions4M {

    private static final Map<Activity, Pending> PENDING = new WeakHashMap<>();

    private Permissions4M() {
    }

    public static Request get(Activity activity) {
        return new Request(activity);
    }

    /** Call from Activity.onRequestPermissionsResult. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        Pending pending;
        synchronized (PENDING) {
            pending = PENDING.get(activity);
        }
        if (pending == null || pending.current == null || pending.current.code != requestCode) {
            return;
        }
        Item item = pending.current;
        pending.current = null;
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            pending.listener.permissionGranted(item.code);
        } else {
            pending.listener.permissionDenied(item.code);
        }
        askNext(activity, pending);
    }

    private static void askNext(Activity activity, Pending pending) {
        while (!pending.queue.isEmpty()) {
            Item item = pending.queue.poll();
            if (isGranted(activity, item.permission)) {
                pending.listener.permissionGranted(item.code);
                continue;
            }
            if (activity.shouldShowRequestPermissionRationale(item.permission)) {
                pending.listener.permissionRationale(item.code);
            }
            pending.current = item;
            activity.requestPermissions(new String[]{item.permission}, item.code);
            return;
        }
        synchronized (PENDING) {
            PENDING.remove(activity);
        }
    }

    private static boolean isGranted(Activity activity, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Builder returned by get(Activity). */
    public static final class Request {
        private final Activity mActivity;
        private String[] mPermissions = new String[0];
        private int[] mCodes = new int[0];
        private ListenerWrapper.PermissionRequestListener mListener;
        private int mPageType;

        Request(Activity activity) {
            if (activity == null) {
                throw new IllegalArgumentException("activity must not be null");
            }
            mActivity = activity;
        }

        public Request requestPermissions(String... permissions) {
            mPermissions = permissions;
            return this;
        }

        public Request requestCodes(int... codes) {
            mCodes = codes;
            return this;
        }

        public Request requestListener(ListenerWrapper.PermissionRequestListener listener) {
            mListener = listener;
            return this;
        }

        public Request requestPageType(int pageType) {
            mPageType = pageType;
            return this;
        }

        public int getPageType() {
            return mPageType;
        }

        public void request() {
            if (mPermissions.length != mCodes.length) {
                throw new IllegalArgumentException("each permission needs one request code");
            }
            ListenerWrapper.PermissionRequestListener listener = mListener != null ? mListener
                    : new ListenerWrapper.PermissionRequestListener() {
                        @Override
                        public void permissionGranted(int requestCode) {
                        }

                        @Override
                        public void permissionDenied(int requestCode) {
                        }

                        @Override
                        public void permissionRationale(int requestCode) {
                        }
                    };
            Pending pending = new Pending(listener);
            for (int i = 0; i < mPermissions.length; i++) {
                pending.queue.add(new Item(mPermissions[i], mCodes[i]));
            }
            synchronized (PENDING) {
                PENDING.put(mActivity, pending);
            }
            askNext(mActivity, pending);
        }
    }

    private static final class Item {
        final String permission;
        final int code;

        Item(String permission, int code) {
            this.permission = permission;
            this.code = code;
        }
    }

    private static final class Pending {
        final ListenerWrapper.PermissionRequestListener listener;
        final ArrayDeque<Item> queue = new ArrayDeque<>();
        Item current;

        Pending(ListenerWrapper.PermissionRequestListener listener) {
            this.listener = listener;
        }
    }
}
