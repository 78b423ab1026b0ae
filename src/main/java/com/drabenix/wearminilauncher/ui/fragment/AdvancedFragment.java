/*
 * Shows the advanced preference screen from XML and opens the manage, blocked and excluded apps
 * activities from three of its entries. While the fragment is resumed, each change to a preference
 * on this screen is sent to GAHelper.sendEvent. The event uses category "Advanced", the key as
 * action and the stored value as text.
 */
package com.drabenix.wearminilauncher.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.ui.activity.BlockedAppsActivity;
import com.drabenix.wearminilauncher.ui.activity.ExcludedAppsActivity;
import com.drabenix.wearminilauncher.ui.activity.ManageAppsActivity;
import com.drabenix.wearminilauncher.util.GAHelper;

import java.util.ArrayList;
import java.util.List;

public class AdvancedFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static List<String> preferencesToSync  = new ArrayList<>();

    static {
        preferencesToSync.add("watchface_compatibility");
        preferencesToSync.add("music_play_on_watch");
    }

    public static AdvancedFragment newInstance() {
        AdvancedFragment advancedFragment = new AdvancedFragment();
        return advancedFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPrefs();
    }

    private void initPrefs() {
        // The XML must be loaded before findPreference, and it must define these three keys as
        // PreferenceScreen entries, or the calls below fail.
        addPreferencesFromResource(R.xml.advanced_preference);
        final PreferenceScreen manageApps = (PreferenceScreen) findPreference("app_management");
        final PreferenceScreen blockedApps = (PreferenceScreen) findPreference("blocked_apps");
        final PreferenceScreen excludedApps = (PreferenceScreen) findPreference("excluded_apps");

        manageApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), ManageAppsActivity.class);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the preference's own click
                // handling still runs after the activity starts.
                return false;
            }
        });

        blockedApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), BlockedAppsActivity.class);
                startActivity(intent);
                return false;
            }
        });

        excludedApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), ExcludedAppsActivity.class);
                startActivity(intent);
                return false;
            }
        });
    }

        @Override
    public void onResume() {
            super.onResume();
            // Registered only while resumed, so changes made inside the launched activities are
            // not reported; onPause removes it.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (preferencesToSync.contains(key)) {
        }

        // findPreference limits reporting to keys shown on this screen. The value text comes from
        // getAll: a switch turned on sends "true", and a removed key sends "null".
        Preference pref = findPreference(key);
        if (pref != null) {
            GAHelper.sendEvent(getActivity(), "Advanced", key, String.valueOf(sharedPreferences.getAll().get(key)));
        }
    }

}
