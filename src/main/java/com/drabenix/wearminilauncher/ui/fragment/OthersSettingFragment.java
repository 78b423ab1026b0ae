/*
 * Shows the miscellaneous settings from R.xml.others_preferences, passing crash_opt_out and
 * privacy changes to SharedPrefUtils.updatePreferenceToWatch and reporting every changed key
 * through GAHelper. Both listeners are held only between onResume and onPause. A
 * PreferenceBatchUpdateEvent reloads the screen from the XML.
 */
package com.drabenix.wearminilauncher.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.bus.PreferenceBatchUpdateEvent;
import com.drabenix.wearminilauncher.util.GAHelper;
import com.drabenix.wearminilauncher.utils.SharedPrefUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone Miscellaneous Settings Fragment
 */

public class OthersSettingFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Keys forwarded when changed; any other key is only reported.
     */
    private static List<String> preferencesToSync = new ArrayList<>();

    static {
        preferencesToSync.add("crash_opt_out");
        preferencesToSync.add("privacy");
    }


    public static OthersSettingFragment newInstance() {
        OthersSettingFragment othersSettingFragment = new OthersSettingFragment();
        return othersSettingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.others_preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (preferencesToSync.contains(key)) {
            SharedPrefUtils.updatePreferenceToWatch(getActivity(), sharedPreferences, key);
        }
        // The privacy key goes through sendEventNoCheck and every other key through sendEvent.
        // Keys are reported even when this screen has no preference for them.
        if (key.equals("privacy")) {
            GAHelper.sendEventNoCheck(getActivity(), "Others", key, String.valueOf(sharedPreferences.getAll().get(key)));
        } else {
            GAHelper.sendEvent(getActivity(), "Others", key, String.valueOf(sharedPreferences.getAll().get(key)));
        }
        if (key.equals("crash_opt_out")) {
            SwitchPreference crashOptOut = (SwitchPreference) findPreference(key);
        }
    }


    public void onEventMainThread(PreferenceBatchUpdateEvent event) {
        // removeAll first, so re-inflating the XML does not duplicate the preferences.
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.others_preferences);
    }


}
