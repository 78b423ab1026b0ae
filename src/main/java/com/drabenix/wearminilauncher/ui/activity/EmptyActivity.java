/*
 * Asks the drawer to show and then closes immediately, without setting a layout. If DrawerService
 * is not running, the service is started and the event is posted sticky so a subscriber
 * registering later still receives it. Otherwise a plain post reaches the live subscriber.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.core.bus.ShowDrawerEvent;
import com.drabenix.wearminilauncher.service.DrawerService;

import de.greenrobot.event.EventBus;

public class EmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!DrawerService.isRunning()) {
            Utils.startService(this);
            EventBus.getDefault().postSticky(new ShowDrawerEvent(ShowDrawerEvent.SHOW_DEFAULT));
        } else {
            EventBus.getDefault().post(new ShowDrawerEvent(ShowDrawerEvent.SHOW_DEFAULT));
        }

        finish();
    }
}
