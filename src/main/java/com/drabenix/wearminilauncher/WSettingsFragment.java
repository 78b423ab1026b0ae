/*
 * Shows launcher settings that are stored on another device reached through WearApiHelperDevice,
 * keeping the remote-backed controls disabled until that device answers. onResume registers the
 * receiver, disables those controls and calls retrievePreferences, which sends "/GET_PREFERENCES"
 * and starts a 2 second timeout. When the answer broadcast arrives, it cancels the timeout, fills
 * each control from the JSON and enables it. A timeout or a failed send instead shows a persistent
 * toast whose retry button asks again. Once filled, each user change goes back as a message on its
 * own path, and onPause unregisters the receiver and cancels the timeout.
 */
package com.drabenix.wearminilauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.drabenix.wearminilauncher.common.CommonUtils;
import com.drabenix.wearminilauncher.common.MessagingPathes;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.common.WearApiHelper;

import de.psdev.licensesdialog.LicensesDialog;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerPreference;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WSettingsFragment extends PreferenceFragment {

    private String TAG = WSettingsFragment.class.getSimpleName();

    /**
     * Each field is found by key in onCreate. The ones backed by the remote device are disabled in
     * onResume and enabled again one by one as their JSON fields are read.
     */
    private SwitchPreference enableDrawerSwitch;
    private SwitchPreference enableHapticSwitch;
    private SwitchPreference enableShowLabels;
    private ListPreference columnCountList;
    private SwitchPreference drawerType;
    private SwitchPreference enableTasks;
    private SwitchPreference crashOptOut;
    private ListPreference iconSizeList;
    private ListPreference appSort;
    private PreferenceScreen manageApps;
    private PreferenceScreen drawerPosition;
    private PreferenceScreen licenses;
    private SwitchPreference stockStyle;
    private SwitchPreference largeHandle;
    private ColorPickerPreference drawerBackground;
    private ColorPickerPreference drawerForeground;
    private ListPreference drawerStyleList;
    private ColorPickerPreference quickSettingsBackground;
    private ColorPickerPreference quickSettingsForeground;
    private ListPreference quickSettingsStyleList;
    private Preference behaviorScreen;
    private Preference customizationScreen;

    /**
     * Holds the "position" value taken from the most recent preferences answer.
     */
    private int position;
    /**
     * Reset to false on every preferences request.
     */
    private boolean hasConnected;
    /**
     * The pending 2 second timeout for the current preferences request. retrievePreferences
     * replaces it on every call, so at most one timeout from this fragment is live.
     */
    Timer timer;

    /**
     * Counts error toasts shown since the last answer. The count selects the toast text and is
     * reset to 0 when preferences arrive.
     */
    private int nbTimesFailed = 0;

    /**
     * Registered only between onResume and onPause, and dispatches on the intent's action string.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new connection triggers a fresh request, with a new timeout.
            if (intent.getAction().equals("com.drabenix.wearminilauncher.ACTION_WEAR_CONNECTED")) {
                retrievePreferences();
            } else if (intent.getAction().equals("com.drabenix.wearminilauncher.ACTION_ANSWER_ACTIVATED")) {
                enableDrawerSwitch.setOnPreferenceChangeListener(null);
                // Both lookups fall back to true, so an intent without the "activated" extra
                // leaves the switch checked.
                enableDrawerSwitch.setChecked(intent.getBooleanExtra("activated", intent.getBooleanExtra("activated", true)));
                enableDrawerSwitch.setOnPreferenceChangeListener(onDrawerActivatedChangeListener);
            } else if (intent.getAction().equals("com.drabenix.wearminilauncher.ACTION_ANSWER_PREFERENCES")) {
                // Stops the pending timeout so that no connection error is reported for a request
                // that has been answered.
                timer.cancel();
                nbTimesFailed = 0;
                // If this string does not parse, only the outer catch runs. In that case every
                // control stays disabled and the progress indicator keeps spinning.
                String prefs = intent.getExtras().getString("prefs");
                try {
                    JSONObject prefsJsonObject = new JSONObject(prefs);
                    // Both sections are enabled as soon as the JSON parses, even if some of its
                    // fields are missing.
                    behaviorScreen.setEnabled(true);
                    customizationScreen.setEnabled(true);

                    // Each field has its own try block, so a missing or mistyped key leaves only
                    // that one control disabled while the rest still load. Change listeners are
                    // first attached here, so no setting is sent before the remote values are
                    // known.
                    try {
                        enableDrawerSwitch.setOnPreferenceChangeListener(null);
                        final boolean activated = prefsJsonObject.getBoolean(SharedPreferencesConstants.ENABLE_DRAWER);
                        enableDrawerSwitch.setChecked(activated);
                        enableDrawerSwitch.setOnPreferenceChangeListener(onDrawerActivatedChangeListener);
                        enableDrawerSwitch.setEnabled(true);
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }
                    try {
                        enableHapticSwitch.setOnPreferenceChangeListener(null);
                        final boolean haptic = prefsJsonObject.getBoolean(SharedPreferencesConstants.ENABLE_HAPTIC);
                        enableHapticSwitch.setChecked(haptic);
                        enableHapticSwitch.setOnPreferenceChangeListener(onHapticActivatedChangeListener);
                        enableHapticSwitch.setEnabled(true);
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }
                    try {
                        drawerType.setOnPreferenceChangeListener(null);
                        final boolean type = prefsJsonObject.getBoolean("drawer_type");
                        drawerType.setChecked(type);
                        drawerType.setOnPreferenceChangeListener(onDrawerTypeChangeListener);
                        drawerType.setEnabled(true);
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }
                    try {
                        enableShowLabels.setOnPreferenceChangeListener(null);
                        final boolean label = prefsJsonObject.getBoolean("show_labels");
                        enableShowLabels.setChecked(label);
                        enableShowLabels.setOnPreferenceChangeListener(onShowLabelsChangeListener);
                        enableShowLabels.setEnabled(true);
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }
                    try {
                        largeHandle.setOnPreferenceChangeListener(null);
                        final boolean handle = prefsJsonObject.getBoolean("large_handle");
                        largeHandle.setChecked(handle);
                        largeHandle.setOnPreferenceChangeListener(onLargeHandleChangeListener);
                        largeHandle.setEnabled(true);
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }
                    try {
                        enableTasks.setOnPreferenceChangeListener(null);
                        final boolean tasks = prefsJsonObject.getBoolean("enable_tasks");
                        enableTasks.setChecked(tasks);
                        enableTasks.setOnPreferenceChangeListener(onEnableTasksChangeListener);
                        enableTasks.setEnabled(true);
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }
                    try {
                        iconSizeList.setOnPreferenceChangeListener(null);
                        // ListPreference values are strings, so the int from the JSON is
                        // converted: for example, 2 becomes "2".
                        final String iSize = String.valueOf(prefsJsonObject.getInt("icon_size"));
                        iconSizeList.setValue(iSize);
                        iconSizeList.setOnPreferenceChangeListener(onIconSizeChangeListener);
                        iconSizeList.setEnabled(true);
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }
                    // The summary lookup runs in its own try block, separate from the value above.
                    try {
                        String iSummary = String.valueOf(prefsJsonObject.getInt("icon_size"));
                        seticonSizeSummary(iSummary);
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }

                    // The device reports colors, not a style index. The index is recovered by
                    // finding the position where both the background and the foreground match the
                    // parallel resource arrays.
                    try {
                        String dBackground = String.valueOf(prefsJsonObject.getString("drawer_style_background"));
                        String dForeground = String.valueOf(prefsJsonObject.getString("drawer_style_foreground"));
                        String[] arrayBackground = getResources().getStringArray(R.array.drawer_style_backgrounds);
                        String[] arrayForeground = getResources().getStringArray(R.array.drawer_style_foregrounds);
                        String[] arrayEntries = getResources().getStringArray(R.array.drawer_style_values);

                        // 5 is the custom style, used when no predefined style matches the colors
                        int value = 5;
                        // The loop is bounded by the values array but also indexes the background
                        // and foreground arrays, so those two must be at least as long. The index
                        // i itself becomes the list value: a pair matching position 2 gives "2".
                        for (int i=0;i<arrayEntries.length;i++){
                            if (arrayBackground[i].equals(dBackground)&&arrayForeground[i].equals(dForeground)) {
                                value = i;
                                break;
                            }
                        }

                        drawerStyleList.setOnPreferenceChangeListener(null);
                        drawerStyleList.setValue(String.valueOf(value));
                        drawerStyleList.setOnPreferenceChangeListener(onDrawerStyleChangeListener);
                        drawerStyleList.setEnabled(true);
                        setDrawerStyleSummary(drawerStyleList, String.valueOf(value));

                        // The pickers show the actual colors even when a preset style matches
                        // them.
                        drawerBackground.setValue(Color.parseColor(dBackground));
                        drawerForeground.setValue(Color.parseColor(dForeground));

                        // The pickers can be edited only for the custom style; otherwise they stay
                        // disabled from onResume.
                        if(value == 5) {
                            drawerBackground.setEnabled(true);
                            drawerForeground.setEnabled(true);
                        }

                        // The alpha byte is masked off and six hex digits are always written. For
                        // example, 0xFF336699 becomes "#336699" and 0x000000FF becomes "#0000FF".
                        drawerBackground.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                                String color = String.format("#%06X", (0xFFFFFF & (int)newValue));
                                WearApiHelperDevice.getInstance().sendMessage("/DRAWER_BACKGROUND", color.getBytes(), null);
                                return true;
                            }
                        });

                        drawerForeground.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                                String color = String.format("#%06X", (0xFFFFFF & (int)newValue));
                                WearApiHelperDevice.getInstance().sendMessage("/DRAWER_FOREGROUND", color.getBytes(), null);
                                return true;
                            }
                        });

                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }

                    // Quick settings follow the same matching as the drawer and use the same style
                    // arrays, with custom again at 5.
                    try {
                        String dBackground = String.valueOf(prefsJsonObject.getString("quick_settings_style_background"));
                        String dForeground = String.valueOf(prefsJsonObject.getString("quick_settings_style_foreground"));
                        String[] arrayBackground = getResources().getStringArray(R.array.drawer_style_backgrounds);
                        String[] arrayForeground = getResources().getStringArray(R.array.drawer_style_foregrounds);
                        String[] arrayEntries = getResources().getStringArray(R.array.drawer_style_values);

                        int value = 5;
                        for (int i=0;i<arrayEntries.length;i++){
                            if (arrayBackground[i].equals(dBackground)&&arrayForeground[i].equals(dForeground)) {
                                value = i;
                                break;
                            }
                        }

                        quickSettingsStyleList.setOnPreferenceChangeListener(null);
                        quickSettingsStyleList.setValue(String.valueOf(value));
                        quickSettingsStyleList.setOnPreferenceChangeListener(onQuickSettingsStyleChangeListener);
                        quickSettingsStyleList.setEnabled(true);
                        setDrawerStyleSummary(quickSettingsStyleList, String.valueOf(value));

                        quickSettingsBackground.setValue(Color.parseColor(dBackground));
                        quickSettingsForeground.setValue(Color.parseColor(dForeground));

                        if(value == 5) {
                            quickSettingsBackground.setEnabled(true);
                            quickSettingsForeground.setEnabled(true);
                        }

                        // Same alpha masking as the drawer pickers, sent on the quick settings
                        // paths instead.
                        quickSettingsBackground.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                                String color = String.format("#%06X", (0xFFFFFF & (int)newValue));
                                WearApiHelperDevice.getInstance().sendMessage("/QUICK_SETTINGS_BACKGROUND", color.getBytes(), null);
                                return true;
                            }
                        });

                        quickSettingsForeground.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                                String color = String.format("#%06X", (0xFFFFFF & (int)newValue));
                                WearApiHelperDevice.getInstance().sendMessage("/QUICK_SETTINGS_FOREGROUND", color.getBytes(), null);
                                return true;
                            }
                        });

                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }

                    // The summary is refreshed from the same "column_count" int that sets the
                    // value.
                    try {
                        columnCountList.setOnPreferenceChangeListener(null);
                        final String cCount = String.valueOf(prefsJsonObject.getInt("column_count"));
                        columnCountList.setValue(cCount);
                        columnCountList.setOnPreferenceChangeListener(onColumnCountChangeListener);
                        columnCountList.setEnabled(true);
                        setColumnCountSummary(String.valueOf(prefsJsonObject.getInt("column_count")));
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }
                    try {
                        appSort.setOnPreferenceChangeListener(null);
                        final String aSort = String.valueOf(prefsJsonObject.getInt("app_sort"));
                        appSort.setValue(aSort);
                        appSort.setOnPreferenceChangeListener(onAppSortChangeListener);
                        appSort.setEnabled(true);
                        setAppSortSummary(String.valueOf(prefsJsonObject.getInt("app_sort")));
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }
                    try {
                        stockStyle.setOnPreferenceChangeListener(null);
                        final boolean style = prefsJsonObject.getBoolean("stock_style");
                        stockStyle.setChecked(style);
                        stockStyle.setOnPreferenceChangeListener(onStockStyleChangeListener);
                        stockStyle.setEnabled(true);
                        // The app sort summary is refreshed again here; if "app_sort" is missing,
                        // the catch runs after the switch has already been enabled.
                        setAppSortSummary(String.valueOf(prefsJsonObject.getInt("app_sort")));
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }
                    // Enabled and wired without reading any JSON field, so it becomes usable
                    // whenever the answer parses.
                    manageApps.setEnabled(true);
                    manageApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent manageApps = new Intent(getActivity(), ManageAppsActivity.class);
                            startActivity(manageApps);

                            // Returning false leaves any further click handling to the framework.
                            return false;
                        }
                    });

                    try {
                        // Enabled before the reads, so a missing "position" or "form_factor"
                        // leaves it enabled but with no click listener set by this answer.
                        drawerPosition.setEnabled(true);
                        position = prefsJsonObject.getInt("position");
                        final boolean formFactor = prefsJsonObject.getBoolean("form_factor");
                        drawerPosition.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                // The dialog is tagged with its class name in the fragment
                                // manager.
                                DrawerPositionDialog.newInstance().
                                        show(getFragmentManager(), DrawerPositionDialog.class.getSimpleName());

                                return false;
                            }
                        });
                    } catch (JSONException e) {
                        WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                    }

                    // Reached only when the whole string parsed as JSON, whatever individual
                    // fields were missing.
                    getActivity().setProgressBarIndeterminateVisibility(false);
                } catch (JSONException e) {
                    WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
                }
            }
        }
    };

    /**
     * Finds newValue in the icon size values and shows the label at the same index. Both callers
     * pass a String, which equals() requires. With no match the summary is unchanged.
     */
    private void seticonSizeSummary(Object newValue) {
        String[] array = getResources().getStringArray(R.array.icon_sizes_values);
        for (int i=0;i<array.length;i++){
            if(newValue.equals(array[i])) {
                iconSizeList.setSummary(getResources().getStringArray(R.array.icon_sizes)[i]);
            }
        }
    }

    /**
     * Looks up the label at the same index as the matching value and shows it on styleList (the
     * drawer or the quick settings style); with no match the summary is left as it was.
     */
    private void setDrawerStyleSummary(ListPreference styleList, Object newValue) {
        String[] array = getResources().getStringArray(R.array.drawer_style);
        String[] arrayEntries = getResources().getStringArray(R.array.drawer_style_values);
        for (int i=0;i<arrayEntries.length;i++){
            if(arrayEntries[i].equals(newValue)) {
                styleList.setSummary(array[i]);
            }
        }
    }

    /**
     * Values and labels come from the same array, so the summary shown is the matching value text
     * itself.
     */
    private void setColumnCountSummary(Object newValue) {
        String[] array = getResources().getStringArray(R.array.column_count);
        String[] arrayEntries = getResources().getStringArray(R.array.column_count);
        for (int i=0;i<arrayEntries.length;i++){
            if(arrayEntries[i].equals(newValue)) {
                columnCountList.setSummary(array[i]);
            }
        }
    }

    /**
     * Shows the app sort label at the index where newValue matches; with no match the summary is
     * unchanged.
     */
    private void setAppSortSummary(String newValue) {
        String[] array = getResources().getStringArray(R.array.app_sort);
        String[] arrayEntries = getResources().getStringArray(R.array.app_sort_values);
        for (int i=0;i<arrayEntries.length;i++){
            if(arrayEntries[i].equals(newValue)) {
                appSort.setSummary(array[i]);
            }
        }
    }

    /**
     * The simple listeners each send the new value as text on their own path with no send
     * callback. For a switch this is "true" or "false", and for a list it is the selected entry
     * value. Each returns true so the preference keeps the new value.
     */
    private Preference.OnPreferenceChangeListener onDrawerTypeChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            WearApiHelperDevice.getInstance().sendMessage("/DRAWER_TYPE", newValue.toString().getBytes(), null);
            return true;
        }
    };

    private Preference.OnPreferenceChangeListener onDrawerActivatedChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            WearApiHelperDevice.getInstance().sendMessage("/ACTIVATE_SERVICE", newValue.toString().getBytes(), null);
            return true;
        }
    };

    private Preference.OnPreferenceChangeListener onHapticActivatedChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            // This path comes from the shared MessagingPathes constants rather than a literal.
            WearApiHelperDevice.getInstance().sendMessage(MessagingPathes.HAPTIC, newValue.toString().getBytes(), null);
            return true;
        }
    };

    private Preference.OnPreferenceChangeListener onShowLabelsChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            WearApiHelperDevice.getInstance().sendMessage("/SHOW_LABELS", newValue.toString().getBytes(), null);
            return true;
        }
    };

    private Preference.OnPreferenceChangeListener onLargeHandleChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            WearApiHelperDevice.getInstance().sendMessage("/LARGE_HANDLE", newValue.toString().getBytes(), null);
            return true;
        }
    };

    private Preference.OnPreferenceChangeListener onEnableTasksChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            WearApiHelperDevice.getInstance().sendMessage("/ENABLE_TASKS", newValue.toString().getBytes(), null);
            return true;
        }
    };

    /**
     * Also refreshes the summary, which the framework does not do for this list.
     */
    private Preference.OnPreferenceChangeListener onIconSizeChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            WearApiHelperDevice.getInstance().sendMessage("/ICON_SIZE", newValue.toString().getBytes(), null);
            seticonSizeSummary(newValue);
            return true;
        }
    };

    /**
     * Maps the chosen style value back to its color pair through the parallel arrays. The pickers
     * always show that pair. For a preset style, the pair is sent as JSON with "background" and
     * "foreground" keys on "/DRAWER_STYLE".
     */
    private Preference.OnPreferenceChangeListener onDrawerStyleChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            String dBackground = "";
            String dForeground = "";
            String[] arrayBackground = getResources().getStringArray(R.array.drawer_style_backgrounds);
            String[] arrayEntries = getResources().getStringArray(R.array.drawer_style_values);
            for (int i=0;i<arrayEntries.length;i++){
                if(arrayEntries[i].equals(newValue)) {
                    dBackground = arrayBackground[i];
                }
            }
            // The variable is reused to hold the foreground array, which is indexed the same way.
            arrayBackground = getResources().getStringArray(R.array.drawer_style_foregrounds);
            for (int i=0;i<arrayEntries.length;i++){
                if(arrayEntries[i].equals(newValue)) {
                    dForeground = arrayBackground[i];
                }
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("background", dBackground);
                jsonObject.put("foreground", dForeground);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            drawerBackground.setValue(Color.parseColor(dBackground));
            drawerForeground.setValue(Color.parseColor(dForeground));

            // Choosing "5" (custom) sends nothing and leaves the summary unchanged. In that case
            // the colors reach the device only through the picker listeners attached when
            // preferences were loaded.
            if(Integer.parseInt((String)newValue) == 5) {
                drawerBackground.setEnabled(true);
                drawerForeground.setEnabled(true);
            } else {
                drawerBackground.setEnabled(false);
                drawerForeground.setEnabled(false);
                WearApiHelperDevice.getInstance().sendMessage("/DRAWER_STYLE", jsonObject.toString().getBytes(), null);
                setDrawerStyleSummary(drawerStyleList, newValue);
            }
            return true;
        }
    };

    /**
     * Mirrors the drawer style listener for quick settings, sending on "/QUICK_SETTINGS_STYLE" and
     * updating the quick settings pickers.
     */
    private Preference.OnPreferenceChangeListener onQuickSettingsStyleChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            String dBackground = "";
            String dForeground = "";
            String[] arrayBackground = getResources().getStringArray(R.array.drawer_style_backgrounds);
            String[] arrayEntries = getResources().getStringArray(R.array.drawer_style_values);
            for (int i=0;i<arrayEntries.length;i++){
                if(arrayEntries[i].equals(newValue)) {
                    dBackground = arrayBackground[i];
                }
            }
            arrayBackground = getResources().getStringArray(R.array.drawer_style_foregrounds);
            for (int i=0;i<arrayEntries.length;i++){
                if(arrayEntries[i].equals(newValue)) {
                    dForeground = arrayBackground[i];
                }
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("background", dBackground);
                jsonObject.put("foreground", dForeground);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            quickSettingsBackground.setValue(Color.parseColor(dBackground));
            quickSettingsForeground.setValue(Color.parseColor(dForeground));

            // As for the drawer, custom only enables the pickers, and a preset disables them and
            // sends the pair.
            if(Integer.parseInt((String)newValue) == 5) {
                quickSettingsBackground.setEnabled(true);
                quickSettingsForeground.setEnabled(true);
            } else {
                quickSettingsBackground.setEnabled(false);
                quickSettingsForeground.setEnabled(false);
                WearApiHelperDevice.getInstance().sendMessage("/QUICK_SETTINGS_STYLE", jsonObject.toString().getBytes(), null);
                setDrawerStyleSummary(quickSettingsStyleList, newValue);
            }
            return true;
        }
    };

    /**
     * Sends the count and refreshes the summary, which shows the value text itself.
     */
    private Preference.OnPreferenceChangeListener onColumnCountChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            WearApiHelperDevice.getInstance().sendMessage("/COLUMN_COUNT", newValue.toString().getBytes(), null);
            setColumnCountSummary(newValue);
            return true;
        }
    };

    private Preference.OnPreferenceChangeListener onStockStyleChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            WearApiHelperDevice.getInstance().sendMessage("/STOCK_STYLE", newValue.toString().getBytes(), null);
            return true;
        }
    };

    /**
     * The cast holds because list values are strings; the summary is then updated to the matching
     * label.
     */
    private Preference.OnPreferenceChangeListener onAppSortChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
            WearApiHelperDevice.getInstance().sendMessage("/APP_SORT", newValue.toString().getBytes(), null);
            setAppSortSummary((String) newValue);
            return true;
        }
    };

    /**
     * The most recent error toast, so that the retry button can dismiss it.
     */
    private SuperActivityToast superActivityToast;

    /**
     * The retry button starts a new request, with a new timeout, and then dismisses the toast it
     * belongs to.
     */
    OnClickWrapper onClickWrapper = new OnClickWrapper("superactivitytoast",
            new SuperToast.OnClickListener() {
                @Override
                public void onClick(View view, Parcelable token) {
                    retrievePreferences();
                    superActivityToast.dismiss();
                }
            }
    );

    /**
     * No arguments are attached; all state is loaded from the device once the fragment resumes.
     */
    public static final WSettingsFragment newInstance() {
        WSettingsFragment settingsFragment = new WSettingsFragment();
        return settingsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated before the lookups below. Each cast assumes the XML
        // declares that key with that type: a different type throws ClassCastException, and a
        // missing key leaves the field null.
        addPreferencesFromResource(R.xml.general_preferences);

        enableDrawerSwitch = (SwitchPreference) findPreference("enable_drawer");
        enableHapticSwitch = (SwitchPreference) findPreference("enable_haptic");
        enableShowLabels = (SwitchPreference) findPreference("show_labels");
        drawerType = (SwitchPreference) findPreference("drawer_type");
        enableTasks = (SwitchPreference) findPreference("enable_tasks");
        iconSizeList = (ListPreference) findPreference("icon_size");
        columnCountList = (ListPreference) findPreference("column_count");
        manageApps = (PreferenceScreen) findPreference("app_management");
        drawerPosition = (PreferenceScreen) findPreference("drawer_position");
        crashOptOut = (SwitchPreference) findPreference("crash_opt_out");
        appSort = (ListPreference) findPreference("app_sort");
        licenses = (PreferenceScreen) findPreference("licenses");
        stockStyle = (SwitchPreference) findPreference("stock_style");
        largeHandle = (SwitchPreference) findPreference("large_handle");
        drawerBackground = (ColorPickerPreference) findPreference("drawer_background");
        drawerForeground = (ColorPickerPreference) findPreference("drawer_foreground");
        drawerStyleList = (ListPreference) findPreference("drawer_style");
        quickSettingsBackground = (ColorPickerPreference) findPreference("quick_settings_background");
        quickSettingsForeground = (ColorPickerPreference) findPreference("quick_settings_foreground");
        quickSettingsStyleList = (ListPreference) findPreference("quick_settings_style");
        behaviorScreen = findPreference("behavior");
        customizationScreen = findPreference("customization");

        // Opens the licenses dialog built from the raw notices resource. Returning false lets the
        // framework continue handling the click.
        licenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new LicensesDialog(getActivity(), R.string.licenses, R.raw.notices, R.string.notices_close, false, true).show();
                return false;
            }
        });
    }


    @Override
    public void onResume() {
        // The receiver is registered before the request is sent, so the answer cannot arrive
        // unobserved.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drabenix.wearminilauncher.ACTION_ANSWER_ACTIVATED");
        intentFilter.addAction("com.drabenix.wearminilauncher.ACTION_ANSWER_PREFERENCES");
        intentFilter.addAction("com.drabenix.wearminilauncher.ACTION_WEAR_CONNECTED");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        // Every remote-backed control is disabled until a fresh answer re-enables it, so stale
        // values cannot be changed. The color pickers are re-enabled only for the custom style.
        enableDrawerSwitch.setEnabled(false);
        enableHapticSwitch.setEnabled(false);
        enableShowLabels.setEnabled(false);
        iconSizeList.setEnabled(false);
        drawerStyleList.setEnabled(false);
        columnCountList.setEnabled(false);
        drawerType.setEnabled(false);
        enableTasks.setEnabled(false);
        manageApps.setEnabled(false);
        drawerPosition.setEnabled(false);
        appSort.setEnabled(false);
        stockStyle.setEnabled(false);
        behaviorScreen.setEnabled(false);
        customizationScreen.setEnabled(false);
        quickSettingsStyleList.setEnabled(false);
        quickSettingsForeground.setEnabled(false);
        quickSettingsBackground.setEnabled(false);
        drawerForeground.setEnabled(false);
        drawerBackground.setEnabled(false);
        largeHandle.setEnabled(false);
        // Each resume asks again and starts a new timeout.
        retrievePreferences();

        super.onResume();
    }

    /**
     * Each call replaces the pending 2 second timeout with a new one and sends a new request; the
     * answer, a failed send and onPause cancel the timeout.
     */
    private void retrievePreferences () {
        // The progress indicator stays visible until a parsed answer hides it.
        getActivity().setProgressBarIndeterminateVisibility(true);
        hasConnected = false;

        // Reports a connection error unless the timer is cancelled within 2 seconds
        final Handler handler = new Handler(Looper.getMainLooper());
        if (timer != null) timer.cancel();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectionError();
                    }
                });
            }
        };
        // TimerTask runs on the Timer's own thread, so the error is posted to the main looper
        // handler before any UI is touched. The timeout is 2000 ms.
        timer.schedule(doAsynchronousTask, 2000);
        // The payload is empty. Success does nothing here, because the result comes back later as
        // the ACTION_ANSWER_PREFERENCES broadcast.
        WearApiHelperDevice.getInstance().sendMessage("/GET_PREFERENCES", new byte[0], new WearApiHelper.IWearApiSendMessageListener() {
            @Override
            public void onMessageSucceeded() {
            }

            @Override
            public void onMessageFailed(){
                // The timeout is cancelled first so that this failure produces one error toast,
                // not two.
                timer.cancel();
                onConnectionError();
            }

            @Override
            public void onNoNodeAvailable() {
                // As with a failed send, the timeout is cancelled so the error is reported only
                // once.
                timer.cancel();
                onConnectionError();
            }
        });
    }

    /**
     * Does nothing while the fragment is detached. Otherwise it shows a toast that stays for
     * 3600000 ms (one hour) and cannot be touched away, so the retry button is the way to close
     * it.
     */
    private void onConnectionError() {
        if(getActivity() != null) {
            superActivityToast = new SuperActivityToast(getActivity(), SuperToast.Type.BUTTON);
            superActivityToast.setDuration(3600000);
            // The first failure shows only the not-connected text. Once one toast has been shown
            // (nbTimesFailed of 1 or more), the reboot hint is appended.
            superActivityToast.setText(nbTimesFailed < 1 ? getString(R.string.not_connected) : getString(R.string.not_connected) + "\n" + getString(R.string.try_reboot));
            superActivityToast.setButtonIcon(SuperToast.Icon.Dark.REDO, getString(R.string.retry));
            superActivityToast.setOnClickWrapper(onClickWrapper);
            superActivityToast.setTouchToDismiss(false);
            superActivityToast.show();

            nbTimesFailed ++;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so broadcasts sent while paused are not
        // received.
        getActivity().unregisterReceiver(broadcastReceiver);
        // A pending timeout would report an error for a screen that is no longer shown; onResume
        // asks again.
        timer.cancel();

        super.onPause();
    }

    /**
     * Reads the local default SharedPreferences with a default of true, not the remote device. It
     * needs an attached activity.
     */
    public void notifyCrashSettingChanged() {
        crashOptOut.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("crash_opt_out", true));
    }
}
