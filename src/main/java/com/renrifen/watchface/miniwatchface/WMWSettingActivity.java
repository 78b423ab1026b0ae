/*
 * Drives the settings screen for a watch face. It keeps the settings in the "wmw_settings"
 * preference file, shows a preview image with three tappable widget slots, and copies a few
 * location and weather values between that file and the default preferences. Tapping a slot opens
 * SelectWidgetActivity, and the result is stored and redrawn as the slot's icon. Each change to
 * "wmw_settings" goes to the activity's listener, which sends a JSON snapshot of every default key
 * to the current node. The activity must set up interactiveTouchView and mSP before it adds
 * SettingFragment, because the fragment reads both through getActivity().
 */
package com.renrifen.watchface.miniwatchface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.UriDeserializer;
import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.ui.view.InteractiveTouchView;
import com.drabenix.wearminilauncher.ui.view.InteractiveTouchView.Size;
import com.drabenix.wearminilauncher.ui.view.InteractiveTouchView.TouchItem;
import com.drabenix.wearminilauncher.utils.BitmapHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener on the "wmw_settings" file in onCreate and removes itself in
 * onDestroy, so each write by the fragment, the dialog or the reset button passes through
 * onSharedPreferenceChanged.
 */
public class WMWSettingActivity extends BaseActionBarActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Context mContext;
    /**
     * Holds the "wmw_settings" file. SettingFragment.onActivityResult writes to it directly
     * through the activity.
     */
    private SharedPreferences mSP;

    /**
     * Read by SettingFragment.onCreate, so it must be assigned before the fragment transaction
     * runs.
     */
    private InteractiveTouchView interactiveTouchView;
    /** Picasso holds its target only weakly: this keeps the background download's target alive. */
    private Target backgroundTarget;


    // Raw application data
    private List<AppEntity> appEntityList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No saved fragment is restored: its onCreate would run here, before the preview view it
        // needs exists, and close the screen. The fragment is added anew below.
        super.onCreate(null);
        // The layout has to be set first, because the toolbar, the preview view and the reset
        // button below are all looked up in it.
        setContentView(R.layout.wmw_activity_main);
        this.mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.wmw_setting_title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        interactiveTouchView = (InteractiveTouchView) findViewById(R.id.interactiveTouchView);
        // When "form_factor" is missing it defaults to true, which picks the circular background
        // image.
        boolean form_factor = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("form_factor", true);

        if (form_factor) {
            // A bundled bitmap is shown straight away, and the download below replaces it once it
            // arrives. Both images are given the same 720 x 453 size.
            interactiveTouchView.setBackgroundImage(BitmapHolder.getDefaultWatchFaceSettingBg(this), new InteractiveTouchView.Size(720, 453));
            // The Target is assigned to backgroundTarget inside the into() call, so the field
            // holds it for the whole load.
            Picasso.with(this).load(com.drabenix.wearminilauncher.utils.Utils.toRemoteUrl("https://images.example/watch-face-setting-bg/watch_face_setting_wmw_circular.jpg")).into(backgroundTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    interactiveTouchView.setBackgroundImage(bitmap, new InteractiveTouchView.Size(720, 453));
                }

                // If the load fails, the bundled background set just above stays in place.
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        } else
        {
            // Same steps as the circular branch, using the other image name.
            interactiveTouchView.setBackgroundImage(BitmapHolder.getDefaultWatchFaceSettingBg(this), new InteractiveTouchView.Size(720, 453));
            Picasso.with(this).load(com.drabenix.wearminilauncher.utils.Utils.toRemoteUrl("https://images.example/watch-face-setting-bg/watch_face_setting_wmw.jpg")).into(backgroundTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    interactiveTouchView.setBackgroundImage(bitmap, new InteractiveTouchView.Size(720, 453));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }


        // The listener is registered before the commits below, so any of them that changes a value
        // also reaches onSharedPreferenceChanged and triggers a sync.
        mSP = getSharedPreferences("wmw_settings", MODE_PRIVATE);
        mSP.registerOnSharedPreferenceChangeListener(this);
        // The refresh interval lives in "wmw_settings", defaulting to "7", and is mirrored into
        // the default preferences under the same key.
        String v = mSP.getString("update_weather_time", "7");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("update_weather_time", v).apply();

        String address = mSP.getString("custom_address", "");
        String woeid = mSP.getString("custom_woeid", "");
        boolean isCustomLocation = mSP.getBoolean("use_custom_location", false);
        // When no custom address is saved, the current address from the default preferences seeds
        // "wmw_settings". Otherwise the saved one is copied the other way, under "custom_address".
        if (TextUtils.isEmpty(address))
        {
            address = sp.getString("current_address", "");
            mSP.edit().putString("custom_address", address).commit();
        }
        else
        {
            sp.edit().putString("custom_address", address).apply();
        }

        // The woeid follows the same rule as the address: it is seeded from "woeid" when empty, or
        // mirrored as "custom_woeid" when present.
        if (TextUtils.isEmpty(woeid))
        {
            woeid = sp.getString("woeid", "");
            mSP.edit().putString("custom_woeid", woeid).commit();
        }
        else
        {
            sp.edit().putString("custom_woeid", woeid).apply();
        }
        sp.edit().putBoolean("use_custom_location", isCustomLocation).apply();

        // Posts the address and woeid resolved above, whichever branch they came from, on the
        // default EventBus.
        EventBus.getDefault().post(new AddressChangeEvent(address, woeid));

        findViewById(R.id.resetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing "init" makes the new fragment's onCreate rewrite every default except
                // the custom address and woeid.
                mSP.edit().putBoolean("init", false).commit();
                // The old touch items are removed because the new fragment adds its own three.
                // Without this the preview would hold duplicates.
                interactiveTouchView.removeAllTouchItems();
                getFragmentManager().beginTransaction().replace(R.id.container, new SettingFragment()).commit();
            }
        });

        try {
            // Reads the app list stored as JSON in the default preferences. UriDeserializer is
            // registered so that Uri fields can be rebuilt.
            String json = sp.getString("app_list_storage", "");
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Uri.class, new UriDeserializer())
                    .create();
            Type type = new TypeToken<List<AppEntity>>() {}.getType();
            // Gson gives null for an empty string, and loadPreferenceIcons skips app icons when
            // the list is null. Any exception leaves the field as it was.
            appEntityList = gson.fromJson(json, type);
        }
        catch (Exception ex)
        {

        }
        // Added only after interactiveTouchView and mSP are set, since the fragment's onCreate
        // reads both.
        getFragmentManager().beginTransaction().replace(R.id.container, new SettingFragment()).commit();
        sendScreenView(getTitle().toString());
    }

    /**
     * Reloads the app list from a preference file named after the current node's id. Any
     * exception, whether from the node lookup or from parsing, keeps the earlier list.
     */
    @Override
    protected void onResume() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(WearApiHelper.getInstance(this).getCurrentNode().getId(), Context.MODE_PRIVATE);
            String json = sharedPreferences.getString("app_list_storage", "");
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Uri.class, new UriDeserializer())
                    .create();
            Type type = new TypeToken<List<AppEntity>>() {}.getType();
            appEntityList = gson.fromJson(json, type);
        }
        catch (Exception ex)
        {

        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mSP.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Accepts every change by returning true. For a ListPreference it first turns the value into
     * its display entry, which becomes the summary. It then calls sendEvent under a category
     * chosen by which defaults map holds the key, but only while sendGA is true.
     */
    private Preference.OnPreferenceChangeListener mPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            String gaKey = preference.getKey();
            // Each lookup maps a preference key to an event label and gives null when the key is
            // not in that map. Appearance is checked first, so it wins when a key appears in more
            // than one map.
            String gaAppearanceKey = WatchFacePreferenceKeys.WMWDefaults.appearance.get(gaKey);
            String gaColorKey = WatchFacePreferenceKeys.WMWDefaults.colors.get(gaKey);
            String gaGeneralKey = WatchFacePreferenceKeys.WMWDefaults.general.get(gaKey);

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;

                // Returns -1 when the value is not one of the entry values. In that case the
                // summary and the event are both skipped.
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                if (prefIndex != -1) {
                    preference.setSummary(listPreference.getEntries()[prefIndex]);

                    // Only the appearance and general maps are checked for list preferences, so
                    // color keys never send an event from this branch.
                    if (gaAppearanceKey != null && sendGA)
                    {
                        sendEvent("WMW Appearance", gaAppearanceKey, listPreference.getEntries()[prefIndex].toString());
                    }
                    else if (gaGeneralKey != null && sendGA)
                    {
                        sendEvent("WMW General", gaGeneralKey, listPreference.getEntries()[prefIndex].toString());
                    }
                }
            } else {
                if (gaAppearanceKey != null && sendGA)
                {
                    sendEvent("WMW Appearance", gaAppearanceKey, stringValue);
                }
                else if (gaColorKey != null && sendGA)
                {
                    // Needs an integral value. A color such as -16777216 is printed in two's
                    // complement, giving "0xFF000000".
                    sendEvent("WMW Colors", gaColorKey, String.format("0x%X", value));
                }
                else if (gaGeneralKey != null && sendGA)
                {
                    sendEvent("WMW General", gaGeneralKey, stringValue);
                }
            }
            // Returning true lets the preference store the new value.
            return true;
        }
    };
    /**
     * Set to false while bindPreferenceChanged replays the stored value, so that setting up
     * summaries sends no events. Real user changes see true.
     */
    private boolean sendGA;
    /**
     * Attaches the shared listener and then calls it once with the stored value, read with the
     * type of the key's default: an Integer default reads getInt, and so on. Keys without a
     * default, or with another type, get the listener but no initial call.
     */
    private void bindPreferenceChanged(Preference preference) {
        if (mSP != null) {
            sendGA = false;
            preference.setOnPreferenceChangeListener(mPreferenceChangedListener);
            Object ob = WatchFacePreferenceKeys.WMWDefaults.getPairs().get(preference.getKey());

            if (ob instanceof Integer) {
                int intValue = mSP.getInt(preference.getKey(), (Integer) ob);
                mPreferenceChangedListener.onPreferenceChange(preference, intValue);
            } else if (ob instanceof String) {
                String stringValue = mSP.getString(preference.getKey(), (String) ob);
                mPreferenceChangedListener.onPreferenceChange(preference, stringValue);
            } else if (ob instanceof Boolean) {
                Boolean boolValue = mSP.getBoolean(preference.getKey(), (Boolean) ob);
                mPreferenceChangedListener.onPreferenceChange(preference, boolValue);
            }
            sendGA = true;
        }
    }

    /**
     * Rebuilds the whole settings snapshot on every change, not just the changed key. It reads
     * each default key from the changed file, falling back to its default, and sends the result to
     * the current node. Defaults that are not Integer, String or Boolean are left out of the JSON.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        HashMap<String, Object> persists = WatchFacePreferenceKeys.WMWDefaults.getPairs();
        try {
            JSONObject object = new JSONObject();
            for (String key : persists.keySet()) {
                Object ob = persists.get(key);

                if (ob instanceof Integer) {
                    int intValue = sharedPreferences.getInt(key, (Integer) ob);
                    object.put(key, intValue);
                } else if (ob instanceof String) {

                    String stringValue = sharedPreferences.getString(key, (String) ob);
                    object.put(key, stringValue);
                } else if (ob instanceof Boolean) {
                    Boolean boolValue = sharedPreferences.getBoolean(key, (Boolean) ob);
                    object.put(key, boolValue);
                }

            }
            // These two keys are mirrored into the default preferences so that they match what
            // onCreate copied there.
            if (s.equals("update_weather_time")) {
                String stringValue = mSP.getString("update_weather_time", "7");
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("update_weather_time", stringValue).apply();
            }
            if (s.equals("use_custom_location")) {
                boolean isCustomLocation = mSP.getBoolean("use_custom_location",false);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("use_custom_location", isCustomLocation).apply();
            }

            // The JSON text is sent as bytes in the platform default charset on the
            // "/WMW_PREFERENCES_SYNC" path. A JSONException from put() skips the send.
            WearApiHelper.getInstance(this).sendMessageToCurrentNode("/WMW_PREFERENCES_SYNC", object.toString().getBytes(),null);
        } catch (JSONException e) {

        }
    }


    /**
     * Must be added by WMWSettingActivity, since it casts getActivity() to that class to reach its
     * touch view, preference file and app list.
     */
    public static class SettingFragment extends PreferenceFragment {

        private SharedPreferences mSP;

        /**
         * Links the startActivityForResult call in the slot click listener to the check in
         * onActivityResult.
         */
        private final int REQUEST_CODE = 1000;

        /**
         * Ids given to the three touch items and switched on in the click listener to choose the
         * widget key.
         */
        private static final int LEFT_TOUCH_ITEM = 1;
        private static final int CENTER_TOUCH_ITEM = 2;
        private static final int RIGHT_TOUCH_ITEM = 3;

        private TouchItem leftItem;
        private TouchItem centerItem;
        private TouchItem rightItem;

        /**
         * Takes the widget picked in SelectWidgetActivity. The result must carry a PREFERENCE_KEY
         * that is one of the three slot keys and a non-empty PREFERENCE_VALUE. PREFERENCE_EXTRA is
         * optional.
         */
        @Override
        public void onActivityResult(int requestCode, final int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
                String key = data.getStringExtra("PREFERENCE_KEY");
                String value = data.getStringExtra("PREFERENCE_VALUE");
                String extra = data.getStringExtra("PREFERENCE_EXTRA");



                // A missing key comes back as null, which indexOf reports as -1, so the result is
                // ignored.
                if (keys.indexOf(key) != -1) {
                    if (!TextUtils.isEmpty(value)) {

                        // Writing into the activity's file fires its listener, which syncs the new
                        // choice to the node.
                        SharedPreferences.Editor editPreferences = ((WMWSettingActivity) getActivity()).mSP.edit();
                        editPreferences.putString(key, value);
                        editPreferences.commit();

                        WMWSettingActivity wmwSettingActivity = ((WMWSettingActivity) getActivity());
                        String gaKey = WatchFacePreferenceKeys.WMWDefaults.interactiveOptions.get(key);
                        // When PREFERENCE_EXTRA is present it is used as the event label value;
                        // otherwise the raw stored value is used.
                        if (extra != null)
                        {
                            if (wmwSettingActivity != null && gaKey != null)
                            {
                                wmwSettingActivity.sendEvent("WMW widgets", gaKey, extra);
                            }
                        }
                        else
                        {
                            if (wmwSettingActivity != null && gaKey != null)
                            {
                                wmwSettingActivity.sendEvent("WMW widgets", gaKey, value);
                            }
                        }
                        // Redraws only the slot that changed.
                        loadPreferenceIcons(key);

                    }

                }

            }
        }

        /**
         * Holds the three slot keys in left, center, right order. Both onActivityResult and
         * loadPreferenceIcons use it to reject other keys.
         */
        private ArrayList<String> keys;

        /**
         * Builds the three slot items, hooks up their clicks, then points the preference manager
         * at "wmw_settings". After that it writes defaults when needed, inflates the XML, binds
         * each preference that has a default, and draws the slot icons.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);


            InteractiveTouchView interactiveTouchView = ((WMWSettingActivity) getActivity()).interactiveTouchView;
            keys = new ArrayList<>();
            keys.add("left_widget");
            keys.add("center_widget");
            keys.add("right_widget");

            // The slots are 48 x 48. Left and right share y 224 with the center raised to 190, and
            // x steps of 57 and 58 (304, 361, 419) keep the center near the middle.
            leftItem = new InteractiveTouchView.TouchItem(LEFT_TOUCH_ITEM, BitmapFactory.decodeResource(getResources(), R.drawable.ic_applist), new Point(304, 224), new Size(48, 48));
            centerItem = new InteractiveTouchView.TouchItem(CENTER_TOUCH_ITEM, BitmapFactory.decodeResource(getResources(), R.drawable.ic_quicksettings), new Point(361, 190), new Size(48, 48));
            rightItem = new InteractiveTouchView.TouchItem(RIGHT_TOUCH_ITEM, BitmapFactory.decodeResource(getResources(), R.drawable.ic_ring), new Point(419, 224), new Size(48, 48));
            // A null view means the activity has no preview, so the screen is closed instead.
            if (interactiveTouchView == null) {
                getActivity().finish();
            } else {
                interactiveTouchView.addTouchItem(leftItem);
                interactiveTouchView.addTouchItem(centerItem);
                interactiveTouchView.addTouchItem(rightItem);


                interactiveTouchView.setClickListener(new InteractiveTouchView.TouchListener() {
                    @Override
                    public void onClick(TouchItem item) {
                        Intent intent = new Intent(getActivity(), SelectWidgetActivity.class);
                        // Starts as "left_widget", so an item id outside the three cases opens the
                        // left slot's picker.
                        String key = "left_widget";

                        switch (item.getId()) {
                            case LEFT_TOUCH_ITEM:
                                key = "left_widget";
                                break;
                            case CENTER_TOUCH_ITEM:
                                key = "center_widget";
                                break;
                            case RIGHT_TOUCH_ITEM:
                                key = "right_widget";
                                break;
                        }
                        intent.putExtra("PREFERENCE_KEY", key);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });


                // Must run before addPreferencesFromResource, so that the inflated preferences
                // read and write the same file the activity listens on.
                getPreferenceManager().setSharedPreferencesName("wmw_settings");

                WMWSettingActivity context = (WMWSettingActivity) getActivity();
                if (context != null) {

                    mSP = context.getSharedPreferences("wmw_settings", Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = mSP.edit();
                    HashMap<String, Object> pairs = WatchFacePreferenceKeys.WMWDefaults.getPairs();

                    // "init" is false on first launch and after the reset button, and only then
                    // are defaults written. The custom address and woeid are skipped so that a
                    // reset keeps the chosen location.
                    Boolean isInited = mSP.getBoolean("init", false);
                    if (!isInited) {
                        for (String key : pairs.keySet()) {
                            if (!key.equals("custom_woeid") && !key.equals("custom_address")) {
                                Object ob = pairs.get(key);
                                if (ob instanceof Integer) {
                                    editor.putInt(key, (Integer) ob);
                                } else if (ob instanceof String) {
                                    editor.putString(key, (String) ob);
                                } else if (ob instanceof Boolean) {
                                    editor.putBoolean(key, (Boolean) ob);
                                }
                            }
                        }
                        editor.putBoolean("init", true);
                    }

                    // Committing here fires the activity's listener when anything changed, so
                    // fresh defaults are synced right away.
                    editor.commit();


                    // Inflated after the defaults are committed, so each preference shows its
                    // stored value.
                    addPreferencesFromResource(R.xml.wmw_settings);

                    // Binds only keys that have a default and also exist in the XML.
                    // findPreference returns null for the others.
                    for (String key : pairs.keySet()) {

                        Preference preference = findPreference(key);
                        if (preference != null) {
                            context.bindPreferenceChanged(preference);
                            // The address preference shows the stored address as its summary, and
                            // a click opens the EditLocation dialog instead of the default editor.
                            if (key.equals("custom_address"))
                            {
                                preference.setSummary(mSP.getString("custom_address", ""));
                                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                    @Override
                                    public boolean onPreferenceClick(final Preference preference) {

                                        final EditLocation dlg = EditLocation.create(getActivity());
                                        dlg.setListener(new EditLocation.LocationChangedListener() {
                                            @Override
                                            public void onLocationChanged(String edit, Utils.LocationItem selected) {
                                                // Writing both address and woeid fires the
                                                // activity's listener, which syncs them to the node.
                                                SharedPreferences.Editor editor = mSP.edit();
                                                editor.putString("custom_address", selected.address);
                                                editor.putString("custom_woeid", selected.woeid);
                                                preference.setSummary(selected.address);
                                                editor.commit();
                                            }
                                        });
                                        dlg.show();
                                        return true;
                                    }
                                });

                            }
                        }

                    }

                    // Draws each slot from its stored value once the defaults are in place.
                    for (String key : keys) {
                        loadPreferenceIcons(key);
                    }
                }
            }
        }

        /**
         * Turns a slot's stored value into its icon, doing nothing for keys outside keys or for
         * empty values. Each known "system." value picks an index and a matching drawable; for
         * example "system.wifi" gives 2 and ic_wifi. Any other value keeps index -1 and is tried
         * as an app shortcut.
         */
        private void loadPreferenceIcons(String key)
        {
            if (keys.indexOf(key) != -1) {

                WMWSettingActivity context = (WMWSettingActivity) getActivity();
                TouchItem touchItem = null;
                switch (key) {
                    case "left_widget":
                        touchItem = leftItem;
                        break;
                    case "center_widget":
                        touchItem = centerItem;
                        break;
                    case "right_widget":
                        touchItem = rightItem;
                        break;
                }
                String value = mSP.getString(key, "");

                if (!TextUtils.isEmpty(value))
                {
                    if (touchItem != null) {
                        // White is set first for every non-empty value. Only an app shortcut whose
                        // icon file is found switches it to transparent.
                        touchItem.setForegroundColor(Color.WHITE);

                        int index = -1;

                        switch(value)
                        {
                            case "system.findmyphone":
                                index = 1;
                                break;
                            case "system.applist":
                                index = 3;
                                break;
                            case "system.quicksettings":
                                index = 4;
                                break;
                            case "system.wifi":
                                index = 2;
                                break;
                            case "system.null":
                                index = 6;
                                break;
                            case "system.battery":
                                index = 8;
                                break;
                            case "system.weather":
                                index = 7;
                                break;
                            case "system.launcher":
                                index = 0;
                                break;
                            case "system.hotspot":
                                index = 5;
                                break;
                            case "system.calorie":
                                index = 9;
                                break;
                            case "system.step_count":
                                index = 10;
                                break;
                            case "system.activity_time":
                                index = 11;
                                break;
                            case "system.distance_count":
                                index = 12;
                                break;
                        }



                        switch(index)
                        {

                            // "app_record#42" splits into ["app_record", "42"], so the list is
                            // searched for the entity whose id is 42. Any other unmatched value
                            // leaves the current bitmap as it is.
                            case -1:
                            {
                                // App shortcuts are stored as "app_record#<id>"
                                String arr[] = value.split("#");
                                if (arr.length == 2 && arr[0].equals("app_record"))
                                {
                                    if (context != null) {

                                        if (context.appEntityList != null) {
                                            for (int i = 0; i < context.appEntityList.size(); i++) {
                                                AppEntity appEntity = context.appEntityList.get(i);
                                                // arr[1] has to be a decimal number for
                                                // Long.parseLong.
                                                if (appEntity.getId() == Long.parseLong(arr[1])) {
                                                    // The app's icon is read from the files directory as
                                                    // "<package activity name>.png". If the file is
                                                    // absent, the slot keeps its current bitmap.
                                                    File f = new File(getActivity().getFilesDir().getPath() + "/" + appEntity.getPackageActivityName() + ".png");
                                                    if (f.exists()) {
                                                        touchItem.setForegroundColor(Color.TRANSPARENT);
                                                        touchItem.setBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
                                                    }
                                                    // The search stops at the first matching id, whether
                                                    // or not its icon file exists.
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                            break;
                            case 0:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_wml_logo));
                                break;
                            case 1:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_ring));
                                break;
                            case 2:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_wifi));
                                break;
                            case 3:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_applist));
                                break;
                            case 4:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_quicksettings));
                                break;
                            case 5:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_hotspot));
                                break;
                            case 6:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_close));
                                break;
                            case 7:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_black_weather_2));
                                break;
                            case 8:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_battery));
                                break;
                            case 9:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_calorie));
                                break;
                            case 10:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_step_count));
                                break;
                            case 11:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_activity_time));
                                break;
                            case 12:
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_distance_count));
                                break;
                        }
                    }
                }
            }
        }
    }
}
