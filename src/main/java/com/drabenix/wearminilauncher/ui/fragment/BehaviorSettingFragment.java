/*
 * Builds the behavior settings screen from R.xml.behavior_preferences. It passes changes to
 * selected keys to SharedPrefUtils.updatePreferenceToWatch and reports on-screen keys through
 * GAHelper. initPrefs sets up the drawer type list, the click-through activities and the assistive
 * icon preview. initPrefs runs on create and again whenever the screen is rebuilt after a
 * form_factor change or a PreferenceBatchUpdateEvent. The shared-preference listener is held from
 * onCreate to onDestroy, but the EventBus subscription only from onResume to onPause, so bus
 * events arrive only while the screen is in front.
 */
package com.drabenix.wearminilauncher.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.core.bus.DrawerServiceChangeEvent;
import com.drabenix.wearminilauncher.core.bus.PreferenceBatchUpdateEvent;
import com.drabenix.wearminilauncher.ui.activity.AdvancedActivity;
import com.drabenix.wearminilauncher.ui.activity.InteractiveOptionsActivity;
import com.drabenix.wearminilauncher.ui.activity.OtherSettingActivity;
import com.drabenix.wearminilauncher.ui.activity.SelectTouchIconActivity;
import com.drabenix.wearminilauncher.ui.view.DrawerPositionPreference;
import com.drabenix.wearminilauncher.ui.view.IconPreference;
import com.drabenix.wearminilauncher.ui.view.WSwitchPreference;
import com.drabenix.wearminilauncher.util.GAHelper;
import com.drabenix.wearminilauncher.utils.SharedPrefUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone Behavior Settings Fragment
 */

public class BehaviorSettingFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Keys whose changes onSharedPreferenceChanged passes on to
     * SharedPrefUtils.updatePreferenceToWatch; other keys are only reported. The list is filled
     * once per class load and shared by every instance.
     */
    private static List<String> preferencesToSync = new ArrayList<>();

    static {
        preferencesToSync.add("service_activated");
        preferencesToSync.add("drawer_type");
        preferencesToSync.add("position");
        preferencesToSync.add("large_handle");
        preferencesToSync.add("haptic");
        preferencesToSync.add("enable_lost_phone");
        preferencesToSync.add("lost_phone_screen");
        preferencesToSync.add("enable_assistive_touch");
        preferencesToSync.add("assistive_icon");
        preferencesToSync.add("assistive_icon_size");
        preferencesToSync.add("show_unread_notification");
    }

    /**
     * Cleared just before the switch is changed by a DrawerServiceChangeEvent, so that the resulting
     * change is not sent back to the watch. It is reset to true after every change callback, so it
     * suppresses one change only.
     */
    private boolean mIsNeedSyncToWearable;

    /**
     * Request code for the icon picker, matched in onActivityResult.
     */
    private final static int SELECT_ICON = 1000;

    public static BehaviorSettingFragment newInstance() {
        BehaviorSettingFragment behaviorSettingFragment = new BehaviorSettingFragment();
        return behaviorSettingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsNeedSyncToWearable = true;
        // Registered here rather than in onResume, so changes stored while another activity is on
        // top, such as the ones started below, are still forwarded and reported.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        initPrefs();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The check avoids subscribing the same fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Mirrors the boolean drawer_type into the string list value drawer_type2 before the XML is
     * inflated, so the list shows the matching choice: true becomes "0" and false becomes "1".
     * With neither key stored, drawer_type2 defaults to "0". An existing drawer_type2 is kept only
     * when drawer_type is absent.
     */
    private void initPrefs() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = sp.edit();
        if (sp.contains("drawer_type")) {
            boolean appFirst = SharedPreferencesConstants.getPreferenceBooleanValue(sp, "drawer_type");
            if (appFirst) {
                editor.putString("drawer_type2", "0");
            } else {
                editor.putString("drawer_type2", "1");
            }
            editor.apply();
        } else if (!sp.contains("drawer_type2")) {
            editor.putString("drawer_type2", "0");
            editor.apply();
        }
        addPreferencesFromResource(R.xml.behavior_preferences);
        // Writes the choice back to the boolean drawer_type ("0" gives true, anything else false).
        // Because drawer_type is in the sync list, that write is the one forwarded. Returning true
        // lets the list store drawer_type2 itself.
        findPreference("drawer_type2").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (((String) newValue).equals("0")) {
                    editor.putBoolean("drawer_type", true);
                } else {
                    editor.putBoolean("drawer_type", false);
                }
                editor.apply();
                return true;
            }
        });


        // Position
        DrawerPositionPreference drawerPositionPreference = (DrawerPositionPreference) findPreference("position");
        drawerPositionPreference.setSummary();

        // Other Settings
        findPreference("others").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), OtherSettingActivity.class));
                return true;
            }
        });

        // Advanced
        findPreference("advanced").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), AdvancedActivity.class));
                return true;
            }
        });

        //Interactive Options
        findPreference("interactive_options").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), InteractiveOptionsActivity.class));
                return true;
            }
        });

        //Drawable Assistive Touch
        final IconPreference icon = (IconPreference) findPreference("assistive_icon");
        icon.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), SelectTouchIconActivity.class);
                // The chosen index comes back in onActivityResult under SELECT_ICON.
                startActivityForResult(intent, SELECT_ICON);
                return true;
            }
        });


        // The default icon index depends on screen shape: 0 for round, 1 for square. A stored
        // assistive_icon index takes precedence.
        boolean round_screen = getPreferenceManager().getSharedPreferences().getBoolean("form_factor", (Boolean) SharedPreferencesConstants.DEFAULT_VALUE.get("form_factor"));

        int index = getPreferenceManager().getSharedPreferences().getInt("assistive_icon", round_screen ? 0 : 1);
        String uri = String.format("file:///android_asset/touch_icons/ic_touch%d.png", index);
        Picasso.with(getActivity()).load(Uri.parse(uri)).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                icon.setBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes change nothing. A missing index extra falls back
        // to 0.
        if (requestCode == SELECT_ICON && resultCode == Activity.RESULT_OK) {
            SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
            int index = data.getIntExtra("SELECT_ICON_INDEX", 0);
            // commit writes synchronously and raises the change callback, which forwards
            // assistive_icon before the preview is reloaded.
            editor.putInt("assistive_icon", index).commit();

            final IconPreference icon = (IconPreference) findPreference("assistive_icon");
            // The preview is refreshed only when the preference is present on the current screen;
            // the index is saved either way.
            if (icon != null) {
                String uri = String.format("file:///android_asset/touch_icons/ic_touch%d.png", index);
                Picasso.with(getActivity()).load(Uri.parse(uri)).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        icon.setBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            }
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Both forwarding and reporting are skipped while the flag is cleared. Reporting covers
        // only keys that have a preference on this screen. The value is read through getAll, so a
        // key of any stored type can be reported.
        if (mIsNeedSyncToWearable) {
            if (preferencesToSync.contains(key)) {
                SharedPrefUtils.updatePreferenceToWatch(getActivity(), sharedPreferences, key);
            }
            if (findPreference(key) != null) {
                GAHelper.sendEvent(getActivity(), "Behavior", key, String.valueOf(sharedPreferences.getAll().get(key)));
            }
        }
        mIsNeedSyncToWearable = true;

        // A shape change alters the default assistive icon, so the screen is rebuilt. removeAll
        // runs first so initPrefs does not add a second copy of every preference.
        if (key.equals("form_factor")) {
            getPreferenceScreen().removeAll();
            initPrefs();
        }
    }

    /**
     * Several stored values changed at once, so the whole screen is rebuilt to show them.
     */
    public void onEventMainThread(PreferenceBatchUpdateEvent event) {
        getPreferenceScreen().removeAll();
        initPrefs();
    }

    public void onEventMainThread(DrawerServiceChangeEvent event) {
        WSwitchPreference enableDrawerPreference = (WSwitchPreference) findPreference("service_activated");
        // Only a different state changes the switch; the sync of that change is suppressed. An
        // equal state causes no change callback, so the flag is left set.
        if (enableDrawerPreference.isChecked() != event.mIsEnable) {
            mIsNeedSyncToWearable = false;
            enableDrawerPreference.setChecked(event.mIsEnable);
        }
    }
}
