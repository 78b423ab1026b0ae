package com.drabenix.wearminilauncher.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin component that AdminUtils asks the user to enable (policy: force-lock, see
 * res/xml/device_admin.xml), so the phone can be locked on request.
 */
public class WMLDeviceAdminReceiver extends DeviceAdminReceiver {
}
