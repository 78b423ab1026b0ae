/*
 * Extends the phone app's base action-bar activity with two analytics pass-throughs and up-arrow
 * handling. It also refreshes the shared service address on every create.
 */
package com.renrifen.watchface.miniwatchface;

import android.os.Bundle;
import android.view.MenuItem;

import com.drabenix.wearminilauncher.util.GAHelper;

/**
 * Base of the phone's watch-face screens (the four settings screens and the widget picker): the
 * phone's action-bar activity plus the analytics calls they and their fragments make. The
 * toolbar's up arrow closes the screen. The place look-up (EditLocation) of these screens goes to
 * the service address read here.
 */
public class BaseActionBarActivity extends com.drabenix.wearminilauncher.ui.activity.BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is ignored because the call matters for its side effect: it stores the base
        // address in Utils, without which every look-up returns nothing.
        Utils.getServiceUrl(this);
    }

    public void sendScreenView(String name) {
        GAHelper.sendScreenView(this, name);
    }

    public void sendEvent(String category, String action, String label) {
        GAHelper.sendEvent(this, category, action, label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing instead of navigating to a parent screen returns to whatever screen opened
        // this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
