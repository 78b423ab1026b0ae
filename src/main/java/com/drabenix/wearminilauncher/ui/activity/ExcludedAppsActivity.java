/*
 * Reuses BlockedAppsActivity's grid, watch requests and /UPDATE_APP sending, overriding only which
 * flag is shown, flipped and tracked.
 */
package com.drabenix.wearminilauncher.ui.activity;

import com.drabenix.wearminilauncher.AppAdapter;
import com.drabenix.wearminilauncher.common.entity.AppEntity;

/**
 * The watch's app list; a tap toggles "excluded" (the app is left out of the drawer) and sends the
 * entry to the watch under /UPDATE_APP.
 */
public class ExcludedAppsActivity extends BlockedAppsActivity {

    @Override
    protected AppAdapter.AdapterType getAdapterType() {
        return AppAdapter.AdapterType.EXCLUDED;
    }

    @Override
    protected void toggle(AppEntity appEntity) {
        // Flips only the excluded flag; the blocked flag is sent unchanged.
        appEntity.setExcluded(!appEntity.isExcluded());
    }

    @Override
    protected String getScreenName() {
        return "Excluded apps";
    }
}
