/*
 * Builds the customization screen from R.xml.customization_preferences and keeps the drawer and
 * quick-settings colour presets consistent with their separate colour pickers.
 * loadPreferenceWithChangeListener picks the layout choices for the screen shape, then routes
 * every synced key through onPreferenceChange. onPreferenceChange validates edits and updates
 * summaries and dependent preferences before they are stored. Stored changes reach
 * onSharedPreferenceChanged, which passes synced keys to SharedPrefUtils.updatePreferenceToWatch
 * and reports on-screen keys through GAHelper. The shared-preference listener and the EventBus
 * subscription are both held only between onResume and onPause; a form_factor change or a
 * PreferenceBatchUpdateEvent rebuilds the whole screen.
 */
package com.drabenix.wearminilauncher.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.github.mrengineer13.snackbar.SnackBar;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.bus.PreferenceBatchUpdateEvent;
import com.drabenix.wearminilauncher.ui.activity.QuickSettingsTogglesActivity;
import com.drabenix.wearminilauncher.util.GAHelper;
import com.drabenix.wearminilauncher.utils.SharedPrefUtils;

import de.greenrobot.event.EventBus;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone Customization Settings Fragment
 */

public class CustomizationSettingFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = CustomizationSettingFragment.class.getSimpleName();

    /**
     * Style index meaning a user-defined colour pair. Any other index selects a preset whose
     * colours come from the style arrays.
     */
    private static final String CUSTOM_COLOR_VALUE = "6";

    /**
     * Keys forwarded on change. Each one must exist in the preference XML, because each is also
     * given this fragment's change listener by name.
     */
    private static List<String> preferencesToSync = new ArrayList<>();


    static {
        preferencesToSync.add("app_list_layout");
        preferencesToSync.add("app_sort");
        preferencesToSync.add("show_labels");
        preferencesToSync.add("icon_size");
        preferencesToSync.add("column_count");
        preferencesToSync.add("drawer_style");
        preferencesToSync.add("drawer_style_background");
        preferencesToSync.add("drawer_style_foreground");
        preferencesToSync.add("show_brightness");
        preferencesToSync.add("quick_settings_style");
        preferencesToSync.add("quick_settings_style_background");
        preferencesToSync.add("quick_settings_style_foreground");
    }

    public static CustomizationSettingFragment newInstance() {
        CustomizationSettingFragment customizationSettingFragment = new CustomizationSettingFragment();
        return customizationSettingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPreferenceWithChangeListener();
    }

    private void loadPreferenceWithChangeListener() {
        addPreferencesFromResource(R.xml.customization_preferences);

        final ListPreference listPreference = (ListPreference) findPreference("app_list_layout");

        // Round is assumed when form_factor has never been stored.
        boolean round_screen = getPreferenceManager().getSharedPreferences().getBoolean("form_factor", true);

        if (round_screen) {
            // In the round case a stored value is used as is with the round choices.
            String layoutSetting = getPreferenceManager().getSharedPreferences().getString("app_list_layout", getString(R.string.app_list_layout_round_default_value));

            listPreference.setEntries(R.array.app_list_layout_round_entries);
            listPreference.setEntryValues(R.array.app_list_layout_round_entry_values);

            setPreferenceValue("app_list_layout", layoutSetting);
            // Called directly, since loading raises no change event. This makes the summary and
            // the enabled state of show_labels, icon_size and column_count match the stored
            // layout.
            onPreferenceChange(listPreference, layoutSetting);
        } else {
            String layoutSetting = getPreferenceManager().getSharedPreferences().getString("app_list_layout", getString(R.string.app_list_layout_square_default_value));

            // A value equal to the round default is replaced by the square default, and
            // setPreferenceValue below stores the replacement.
            if (layoutSetting.equals(getString(R.string.app_list_layout_round_default_value))) {
                layoutSetting = getString(R.string.app_list_layout_square_default_value);
            }

            listPreference.setValue(layoutSetting);
            listPreference.setEntries(R.array.app_list_layout_square_entries);
            listPreference.setEntryValues(R.array.app_list_layout_square_entry_values);

            setPreferenceValue("app_list_layout", layoutSetting);
            onPreferenceChange(listPreference, layoutSetting);
        }


        findPreference("drawer_style").setOnPreferenceChangeListener(this);
        findPreference("quick_settings_style").setOnPreferenceChangeListener(this);

        // This also gives the listener to the two style lists above and to the four colour
        // pickers, whose edits are checked in onPreferenceChange.
        for (String preference : preferencesToSync) {
            findPreference(preference).setOnPreferenceChangeListener(this);
        }

        final PreferenceScreen toggles = (PreferenceScreen) findPreference("toggles");
        toggles.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), QuickSettingsTogglesActivity.class);
                getActivity().startActivity(intent);
                return false;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();


        // Registered only while resumed, so changes stored while QuickSettingsTogglesActivity is
        // in front are neither forwarded nor reported by this fragment.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Runs before a user edit is stored, and returning false discards the edit. It is also called
     * directly at load time for app_list_layout.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        switch (key) {
            case "quick_settings_style":
            case "drawer_style":
                final ListPreference listPreference = (ListPreference) preference;
                // newValue is the style index as a string. For example, "2" selects entry 2 of the
                // list and colour 2 of both drawer_style_backgrounds and drawer_style_foregrounds.
                // The getActivity check skips the colour copy when the fragment is detached.
                int index = Integer.valueOf((String) newValue);
                listPreference.setSummary(listPreference.getEntries()[index]);
                if (!CUSTOM_COLOR_VALUE.equals(newValue) && getActivity() != null) {
                    String background = getResources().getStringArray(R.array.drawer_style_backgrounds)[index];
                    String foreground = getResources().getStringArray(R.array.drawer_style_foregrounds)[index];

                    if (key.equals("drawer_style")) {
                        // setPreferenceValue detaches the pickers' listener while setting them, so
                        // copying preset colours does not run the picker cases below and switch
                        // the style back to CUSTOM_COLOR_VALUE.
                        setPreferenceValue("drawer_style_background", background);
                        setPreferenceValue("drawer_style_foreground", foreground);
                    } else if (key.equals("quick_settings_style")) {
                        setPreferenceValue("quick_settings_style_background", background);
                        setPreferenceValue("quick_settings_style_foreground", foreground);
                    }
                }
                break;

            case "drawer_style_background":
                final ColorPickerPreference foregroundColorPickerPreference = (ColorPickerPreference) findPreference("drawer_style_foreground");

                // A background equal to the current foreground is refused with a snackbar and is
                // not stored. An accepted colour marks the style as custom.
                if (newValue.equals(foregroundColorPickerPreference.getValue())) {
                    new SnackBar.Builder(getActivity())
                            .withMessageId(R.string.color_same_error_message)
                            .show();
                    return false;
                }
                setPreferenceValue("drawer_style", CUSTOM_COLOR_VALUE);
                break;

            case "drawer_style_foreground":
                final ColorPickerPreference backgroundColorPickerPreference = (ColorPickerPreference) findPreference("drawer_style_background");

                if (newValue.equals(backgroundColorPickerPreference.getValue())) {
                    new SnackBar.Builder(getActivity())
                            .withMessageId(R.string.color_same_error_message)
                            .show();
                    return false;
                }
                setPreferenceValue("drawer_style", CUSTOM_COLOR_VALUE);
                break;

            // The quick-settings colour pair follows the same rule, marking quick_settings_style
            // as custom.
            case "quick_settings_style_background":
                final ColorPickerPreference foregroundColorPickerPreference_1 =
                        (ColorPickerPreference) findPreference("quick_settings_style_foreground");

                if (newValue.equals(foregroundColorPickerPreference_1.getValue())) {
                    new SnackBar.Builder(getActivity())
                            .withMessageId(R.string.color_same_error_message)
                            .show();
                    return false;
                }
                setPreferenceValue("quick_settings_style", CUSTOM_COLOR_VALUE);
                break;

            case "quick_settings_style_foreground":
                final ColorPickerPreference backgroundColorPickerPreference_1 =
                        (ColorPickerPreference) findPreference("quick_settings_style_background");

                if (newValue.equals(backgroundColorPickerPreference_1.getValue())) {
                    new SnackBar.Builder(getActivity())
                            .withMessageId(R.string.color_same_error_message)
                            .show();
                    return false;
                }
                setPreferenceValue("quick_settings_style", CUSTOM_COLOR_VALUE);
                break;

            case "app_list_layout":
                final ListPreference listPreference_ = (ListPreference) preference;
                // -1 means the value is not among the current entries; summary and dependents are
                // then left untouched.
                int index_ = listPreference_.findIndexOfValue(newValue.toString());

                if (index_ != -1) {
                    listPreference_.setSummary(listPreference_.getEntries()[index_]);
                    findPreference("show_labels").setEnabled(false);
                    findPreference("icon_size").setEnabled(false);
                    findPreference("column_count").setEnabled(false);
                    // All three dependents start disabled, and the value picks which to enable.
                    // "1" enables show_labels and icon_size, and "2" enables all three. "3" or any
                    // other value leaves all three disabled.
                    switch (newValue.toString()) {
                        case "1":
                            index_ = 0;
                            break;
                        case "2":
                            index_ = 1;
                            break;
                        case "3":
                            index_ = 2;
                            break;
                        default:
                            index_ = -1;
                            break;
                    }

                    switch (index_) {
                        case 0:
                            findPreference("show_labels").setEnabled(true);
                            findPreference("icon_size").setEnabled(true);
                            findPreference("column_count").setEnabled(false);
                            break;
                        case 1:
                            findPreference("show_labels").setEnabled(true);
                            findPreference("icon_size").setEnabled(true);
                            findPreference("column_count").setEnabled(true);
                            break;
                    }
                }

                break;
        }
        return true;
    }

    /**
     * For list keys the value is stored and the summary follows the new entry. Colour keys take a
     * colour string parsed with Color.parseColor, e.g. "#FF000000". Other preference types are
     * ignored.
     */
    private void setPreferenceValue(String key, String value) {
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setValue(value);
            listPreference.setSummary(listPreference.getEntry());
        } else if (preference instanceof ColorPickerPreference) {
            // The change listener is detached during setValue and restored afterwards, so this
            // programmatic change never reaches onPreferenceChange through it.
            Preference.OnPreferenceChangeListener lis = preference.getOnPreferenceChangeListener();
            preference.setOnPreferenceChangeListener(null);
            ColorPickerPreference colorPreference = (ColorPickerPreference) preference;
            colorPreference.setValue(Color.parseColor(value));
            preference.setOnPreferenceChangeListener(lis);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (preferencesToSync.contains(key)) {
            SharedPrefUtils.updatePreferenceToWatch(getActivity(), sharedPreferences, key);
        }

        if (findPreference(key) != null) {
            if (key.equals("drawer_style_background") ||
                    key.equals("drawer_style_foreground") ||
                    key.equals("quick_settings_style_foreground") ||
                    key.equals("quick_settings_style_background")) {

                // Colours are stored as ints and reported as eight hex digits including alpha; for
                // example, -16777216 becomes "#FF000000".
                int pref = sharedPreferences.getInt(key, 0);
                String value = String.format("#%08X", (0xFFFFFFFF & pref));
                GAHelper.sendEvent(getActivity(), "Customization", key, value);
            } else {
                GAHelper.sendEvent(getActivity(), "Customization", key, String.valueOf(sharedPreferences.getAll().get(key)));
            }
        }
        // The layout choices depend on screen shape, so the screen is rebuilt. removeAll runs
        // first so no preference is added twice.
        if (key.equals("form_factor")) {
            getPreferenceScreen().removeAll();
            loadPreferenceWithChangeListener();
        }
    }

    /**
     * Rebuilt so every preference reflects the batch of newly stored values.
     */
    public void onEventMainThread(PreferenceBatchUpdateEvent event) {
        getPreferenceScreen().removeAll();
        loadPreferenceWithChangeListener();
    }
}
