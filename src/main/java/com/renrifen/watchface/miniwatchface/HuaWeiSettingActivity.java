/*
 * Runs the settings screen for a watch face: a preview (InteractiveTouchView) with three tappable
 * widget slots sits above a PreferenceFragment whose values live in the "huawei_settings"
 * preferences file. The activity sets up the preview and its downloaded background, copies
 * location and weather-interval values between that file and the default preferences, and loads
 * the stored app list. The fragment then places the three touch items, writes defaults once, and
 * binds each listed preference to a shared change listener. Tapping a slot opens
 * SelectWidgetActivity, and its result is stored and turned into a new slot icon. Each change to
 * the file reaches onSharedPreferenceChanged, which sends the full settings set to the connected
 * watch and mirrors two keys into the default preferences.
 */
package com.renrifen.watchface.miniwatchface;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
 * Listens to its own "huawei_settings" file, so changes from the fragment, the reset button or the
 * location dialog are pushed to the watch.
 */
public class HuaWeiSettingActivity extends BaseActionBarActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Handle on the "huawei_settings" file. The fragment uses it from onActivityResult, and
     * bindPreferenceChanged does nothing while it is null, so it must be assigned in onCreate
     * before the fragment is added.
     */
    private SharedPreferences mSP;
    private Context mContext;
    /**
     * Apps decoded from JSON. It is null until a load succeeds and is left as it was when a load
     * throws. loadPreferenceIcons looks up "app_record" slot values in it.
     */
    private List<AppEntity> appEntityList;
    /**
     * False while bindPreferenceChanged replays stored values, so filling in summaries sends no
     * analytics events; true the rest of the time.
     */
    private boolean sendGA;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No saved fragment is restored: its onCreate would run here, before the preview view it
        // needs exists, and close the screen. The fragment is added anew below.
        super.onCreate(null);
        setContentView(R.layout.wmw_activity_main);
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.huawei_setting_title);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be found before the fragment is added, because SettingFragment.onCreate finishes
        // the activity if this field is null.
        interactiveTouchView = (InteractiveTouchView) findViewById(R.id.interactiveTouchView);
        // form_factor defaults to true, so a device with no stored value gets the circular
        // background.
        boolean form_factor = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("form_factor", true);
        if (form_factor) {
            //circular
            interactiveTouchView.setBackgroundImage(BitmapHolder.getDefaultWatchFaceSettingBg(this),
                    new InteractiveTouchView.Size(720, 453));
            // The bundled default is shown at once. When the download arrives, the image replaces
            // it at the same 720x453 size; a failed download leaves the default in place.
            Picasso.with(this).load(com.drabenix.wearminilauncher.utils.Utils.toRemoteUrl("https://cdn.example/watch-face-setting-bg/watch_face_setting_huawei_circular.jpg"))
                    .into(backgroundTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            interactiveTouchView.setBackgroundImage(bitmap,
                                    new InteractiveTouchView.Size(720, 453));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
        } else {
            //square
            interactiveTouchView.setBackgroundImage(BitmapHolder.getDefaultWatchFaceSettingBg(this),
                    new InteractiveTouchView.Size(720, 453));
            // Same scheme as the circular branch, with the square artwork.
            Picasso.with(this).load(com.drabenix.wearminilauncher.utils.Utils.toRemoteUrl("https://cdn.example/watch-face-setting-bg/watch_face_setting_huawei.jpg"))
                    .into(backgroundTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            interactiveTouchView.setBackgroundImage(bitmap,
                                    new InteractiveTouchView.Size(720, 453));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
        }

        // Registered before the seeding below, so the commits into this file can already reach
        // onSharedPreferenceChanged and be sent to the watch.
        mSP = getSharedPreferences("huawei_settings", MODE_PRIVATE);
        mSP.registerOnSharedPreferenceChangeListener(this);

        // Copies the stored weather interval (default "7") into the default preferences;
        // onSharedPreferenceChanged keeps them in step after this.
        String weatherTime = mSP.getString("update_weather_time", "7");
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultSharedPreferences.edit().putString("update_weather_time", weatherTime).apply();

        //init custom address and woeid
        String custom_address = mSP.getString("custom_address", "");
        String custom_woeid = mSP.getString("custom_woeid", "");
        boolean use_custom_location = mSP.getBoolean("use_custom_location", false);
        // Location is seeded in either direction. A custom address already in this file wins and
        // is copied to the default preferences; otherwise the detected current address is copied
        // into this file. Example: an empty custom_address with current_address "Paris" stores
        // "Paris" in huawei_settings and leaves the default preferences untouched.
        if (!TextUtils.isEmpty(custom_address)) {
            defaultSharedPreferences.edit().putString("custom_address", custom_address).apply();
        } else {
            custom_address = defaultSharedPreferences.getString("current_address", "");
            mSP.edit().putString("custom_address", custom_address).commit();
        }
        // Same rule for the woeid, falling back to the default preferences' "woeid" key.
        if (!TextUtils.isEmpty(custom_woeid)) {
            defaultSharedPreferences.edit().putString("custom_woeid", custom_woeid).apply();
        } else {
            custom_woeid = defaultSharedPreferences.getString("woeid", "");
            mSP.edit().putString("custom_woeid", custom_woeid).commit();
        }
        defaultSharedPreferences.edit().putBoolean("use_custom_location", use_custom_location).apply();
        // Announces the resolved address and woeid to EventBus subscribers. Both may be empty
        // strings when neither file had a value.
        EventBus.getDefault().post(new AddressChangeEvent(custom_address, custom_woeid));

        // Reset clears the init flag, so the new fragment's onCreate writes the defaults again,
        // except address and woeid. The old touch items are removed first because the new fragment
        // adds its own three.
        findViewById(R.id.resetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSP.edit().putBoolean("init", false).commit();
                interactiveTouchView.removeAllTouchItems();
                getFragmentManager().beginTransaction().replace(R.id.container, new SettingFragment()).commit();
            }
        });

        // First app list, read from the default preferences. Any exception while parsing is
        // swallowed and leaves appEntityList as it was.
        try {

            String listStr = defaultSharedPreferences.getString("app_list_storage", "");
            // Uri values in the JSON are read through UriDeserializer.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Uri.class, new UriDeserializer())
                    .create();
            Type type = new TypeToken<List<AppEntity>>() {
            }.getType();

            appEntityList = gson.fromJson(listStr, type);
        } catch (Exception e) {
        }

        // Added only after mSP and the preview are ready, since the fragment's onCreate uses both.
        getFragmentManager().beginTransaction().replace(R.id.container, new SettingFragment()).commit();

        sendScreenView(getTitle().toString());
    }

    @Override
    protected void onResume() {
        try {

            // Reloads the list from a preferences file named after the connected node's id,
            // replacing the one read in onCreate. If any step throws, the exception is swallowed
            // and the previous list stays.
            String wearNodeId = WearApiHelper.getInstance(this).getCurrentNode().getId();
            //reload the app entity list stored for the current node
            SharedPreferences sharedPreferences = getSharedPreferences(wearNodeId, Context.MODE_PRIVATE);
            String listStr = sharedPreferences.getString("app_list_storage", "");

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Uri.class, new UriDeserializer())
                    .create();
            Type type = new TypeToken<List<AppEntity>>() {
            }.getType();

            appEntityList = gson.fromJson(listStr, type);
        } catch (Exception e) {

        }

        super.onResume();
    }

    /**
     * Preview shared with SettingFragment, which adds its touch items and click listener to it.
     */
    private InteractiveTouchView interactiveTouchView;
    /** Picasso holds its target only weakly: this keeps the background download's target alive. */
    private Target backgroundTarget;

    /**
     * Preference list for the settings file, plus the three widget slots on the preview. It
     * reaches into the hosting HuaWeiSettingActivity for the preview, the settings file and the
     * app list, so it works only inside that activity.
     */
    public static class SettingFragment extends PreferenceFragment {

        /**
         * Touch item ids; the click listener maps each one back to its slot key.
         */
        private static final int UPPER_TOUCH_ITEM = 1;
        private static final int CENTER_TOUCH_ITEM = 2;
        private static final int UNDER_TOUCH_ITEM = 3;

        /**
         * Request code for SelectWidgetActivity; results with any other code are ignored.
         */
        private final int REQUEST_CODE = 1000;
        /**
         * Slot preference keys. Both onActivityResult and loadPreferenceIcons ignore any key not
         * in this list.
         */
        private ArrayList<String> keys;
        private InteractiveTouchView.TouchItem upperItem;
        private InteractiveTouchView.TouchItem centerItem;
        private InteractiveTouchView.TouchItem underItem;
        /**
         * Same settings file as the activity's. It is set in onCreate and read by
         * loadPreferenceIcons, so icons can load only after onCreate has reached that point.
         */
        private SharedPreferences mSP;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == REQUEST_CODE) {
                if (resultCode == RESULT_OK && data != null) {

                    // The picker returns the slot key, the chosen value and an optional display
                    // title.
                    String prefKey = data.getStringExtra("PREFERENCE_KEY");
                    String prefValue = data.getStringExtra("PREFERENCE_VALUE");
                    String title = data.getStringExtra("PREFERENCE_EXTRA");

                    // Accepted only for one of the three slots with a non-empty value; otherwise
                    // the stored widget and icon stay unchanged.
                    if (keys.indexOf(prefKey) != -1 && !TextUtils.isEmpty(prefValue)) {
                        // Written through the activity's handle. A changed value raises
                        // onSharedPreferenceChanged, which sends the settings to the watch.
                        SharedPreferences.Editor edit = ((HuaWeiSettingActivity) getActivity()).mSP.edit();
                        edit.putString(prefKey, prefValue);
                        edit.commit();

                        HuaWeiSettingActivity parentActivity = (HuaWeiSettingActivity) getActivity();

                        // The analytics label uses the readable title when present and otherwise
                        // the raw value, such as "system.wifi". A slot with no entry in
                        // interactiveOptions sends nothing.
                        if (title != null) {
                            String action = WatchFacePreferenceKeys.HuaweiDefaults.interactiveOptions.get(prefKey);
                            if (parentActivity != null && action != null)
                                parentActivity.sendEvent("Huawei widgets", action, title);
                        } else {
                            String action = WatchFacePreferenceKeys.HuaweiDefaults.interactiveOptions.get(prefKey);
                            if (parentActivity != null && action != null)
                                parentActivity.sendEvent("Huawei widgets", action, prefValue);
                        }

                        // Redraws only the slot that changed.
                        loadPreferenceIcons(prefKey);
                    }
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Read first so that a missing preview can end the screen.
            InteractiveTouchView interactiveTouchView = ((HuaWeiSettingActivity) getActivity()).interactiveTouchView;

            keys = new ArrayList<>();

            keys.add("upper_widget");
            keys.add("center_widget");
            keys.add("under_widget");

            // Positions are on the 720x453 preview. The upper and under slots are at x 360, half
            // of 720; the center slot is shifted left to x 272. Each slot is 72x72.
            upperItem = new InteractiveTouchView.TouchItem(UPPER_TOUCH_ITEM,
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_applist),
                    new Point(360, 166),
                    new InteractiveTouchView.Size(72, 72));

            centerItem = new InteractiveTouchView.TouchItem(CENTER_TOUCH_ITEM,
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_quicksettings),
                    new Point(272, 253),
                    new InteractiveTouchView.Size(72, 72));

            underItem = new InteractiveTouchView.TouchItem(UNDER_TOUCH_ITEM,
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_ring),
                    new Point(360, 336),
                    new InteractiveTouchView.Size(72, 72));

            // With no preview the activity is finished and nothing below runs, so no preferences
            // are loaded.
            if (interactiveTouchView == null) {
                getActivity().finish();
            } else {

                interactiveTouchView.addTouchItem(upperItem);
                interactiveTouchView.addTouchItem(centerItem);
                interactiveTouchView.addTouchItem(underItem);

                interactiveTouchView.setClickListener(new InteractiveTouchView.TouchListener() {
                    @Override
                    public void onClick(InteractiveTouchView.TouchItem touchItem) {
                        // An unknown id falls back to the upper slot.
                        String key = "upper_widget";
                        switch (touchItem.getId()) {
                            case UPPER_TOUCH_ITEM:
                                key = "upper_widget";
                                break;
                            case CENTER_TOUCH_ITEM:
                                key = "center_widget";
                                break;
                            case UNDER_TOUCH_ITEM:
                                key = "under_widget";
                                break;
                        }
                        Intent startIntent = new Intent(getActivity(), SelectWidgetActivity.class);
                        startIntent.putExtra("PREFERENCE_KEY", key);
                        // The extras tell the picker that it serves this screen and, for the
                        // center slot, that the center widget is being chosen.
                        startIntent.putExtra("huawei", true);
                        if (key.equals("center_widget")) {
                            startIntent.putExtra("huawei_center_widget", true);
                        }
                        startActivityForResult(startIntent, REQUEST_CODE);
                    }
                });

                // Must come before addPreferencesFromResource so the preference screen reads and
                // writes huawei_settings rather than the default file.
                getPreferenceManager().setSharedPreferencesName("huawei_settings");

                HuaWeiSettingActivity activity = (HuaWeiSettingActivity) getActivity();
                if (activity != null) {

                    mSP = activity.getSharedPreferences("huawei_settings", MODE_PRIVATE);
                    SharedPreferences.Editor edit = mSP.edit();

                    HashMap<String, Object> hashMap = WatchFacePreferenceKeys.HuaweiDefaults.getPairs();
                    // init is false on the first run and after a reset.
                    Boolean init = mSP.getBoolean("init", false);
                    if (!init) {
                        for (String key : hashMap.keySet()) {
                            // Address and woeid are skipped because the activity has already
                            // filled them from location data; writing defaults would overwrite
                            // them.
                            if (!key.equals("custom_woeid") && !key.equals("custom_address")) {
                                Object value = hashMap.get(key);
                                // Only Integer, String and Boolean defaults are written; a value
                                // of any other type is skipped.
                                if (value instanceof Integer) {
                                    edit.putInt(key, (Integer) value);
                                } else if (value instanceof String) {
                                    edit.putString(key, (String) value);
                                } else if (value instanceof Boolean) {
                                    edit.putBoolean(key, (Boolean) value);
                                }
                            }
                        }
                        edit.putBoolean("init", true);
                    }
                    // Committed even when nothing was put. Each key whose value changed notifies
                    // the activity's listener, and each such call sends the whole settings set to
                    // the watch.
                    edit.commit();

                    // Loaded after the defaults are in the file, so the preferences show the
                    // seeded values.
                    addPreferencesFromResource(R.xml.huawei_settings);

                    // Only keys that both have a default and appear in the XML get a listener and
                    // an initial summary.
                    for (String key : hashMap.keySet()) {
                        Preference preference = findPreference(key);
                        if (preference != null) {
                            activity.bindPreferenceChanged(preference);
                            // The address entry is edited through a location dialog rather than
                            // typed in place.
                            if (key.equals("custom_address")) {
                                preference.setSummary(mSP.getString("custom_address", ""));
                                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                    @Override
                                    public boolean onPreferenceClick(Preference preference) {
                                        EditLocation dlg = EditLocation.create(getActivity());
                                        dlg.setListener(new EditLocation.LocationChangedListener() {
                                            @Override
                                            public void onLocationChanged(String location, Utils.LocationItem item) {
                                                // Address and woeid are saved in one commit so they
                                                // describe the same place.
                                                SharedPreferences.Editor edit = mSP.edit();
                                                edit.putString("custom_address", item.address);
                                                edit.putString("custom_woeid", item.woeid);
                                                preference.setSummary(item.address);
                                                edit.commit();
                                            }
                                        });
                                        dlg.show();
                                        // Returning true marks the click as handled.
                                        return true;
                                    }
                                });
                            }
                        }
                    }

                    //init mainView icon
                    for (String key : keys) {
                        // Draws each slot's stored widget after the file is seeded.
                        loadPreferenceIcons(key);
                    }
                }
            }
        }

        /**
         * Sets a slot's icon from its stored value: a "system.*" value picks a bundled drawable,
         * and an "app_record#<id>" value uses the saved icon of the matching app. An empty value
         * leaves the item's current icon and color untouched.
         */
        private void loadPreferenceIcons(String key) {
            if (keys.indexOf(key) != -1) {

                HuaWeiSettingActivity activity = (HuaWeiSettingActivity) getActivity();

                InteractiveTouchView.TouchItem touchItem = null;
                switch (key) {
                    case "upper_widget":
                        touchItem = upperItem;
                        break;
                    case "center_widget":
                        touchItem = centerItem;
                        break;
                    case "under_widget":
                        touchItem = underItem;
                        break;

                }

                // Reads through the fragment's mSP, which onCreate assigns.
                String itemKey = mSP.getString(key, "");
                if (!TextUtils.isEmpty(itemKey)) {

                    if (touchItem != null) {
                        // Bundled icons use foreground color -1. The app-icon branch switches it
                        // to 0 only when it finds an icon file.
                        touchItem.setForegroundColor(-1);
                        switch (itemKey) {
                            case "system.launcher":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_wml_logo));
                                break;
                            case "system.findmyphone":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_ring));
                                break;
                            case "system.wifi":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_wifi));
                                break;
                            case "system.applist":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_applist));
                                break;
                            case "system.quicksettings":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_quicksettings));
                                break;
                            case "system.hotspot":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_hotspot));
                                break;
                            case "system.null":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_close));
                                break;
                            case "system.weather":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_black_weather_2));
                                break;
                            case "system.battery":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_battery));
                                break;
                            case "system.watchbattery":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_watch_battery));
                                break;
                            case "system.calorie":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_calorie));
                                break;
                            case "system.step_count":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_step_count));
                                break;
                            case "system.activity_time":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_activity_time));
                                break;
                            case "system.distance_count":
                                touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_distance_count));
                                break;
                            default:
                                // Example: "app_record#42" splits into ["app_record", "42"] and
                                // matches the entity whose id is 42. A value with no '#' or with
                                // extra '#' does not split into two parts, so only the color
                                // changes. The id part must be numeric, because Long.parseLong
                                // throws otherwise.
                                String[] res = itemKey.split("#");
                                if (res.length == 2) {
                                    if (res[0].equals("app_record")) {
                                        if (activity != null) {

                                            // If no stored list could be read, appEntityList is
                                            // null and the slot keeps its previous bitmap.
                                            if (activity.appEntityList != null) {

                                                for (int i = 0; i < activity.appEntityList.size(); i++) {
                                                    AppEntity appEntity = activity.appEntityList.get(i);
                                                    if (appEntity.getId() == Long.parseLong(res[1])) {

                                                        String filePath = getActivity().getFilesDir().getPath();
                                                        // App icons are expected as
                                                        // <packageActivityName>.png in the app's files
                                                        // directory. When the file is absent, the previous
                                                        // bitmap and the -1 color stay.
                                                        File file = new File(filePath + "/" + appEntity.getPackageActivityName() + ".png");
                                                        if (file.exists()) {
                                                            touchItem.setForegroundColor(0);
                                                            touchItem.setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                                                        }
                                                        // Stops at the first entity with the id, whether or
                                                        // not its icon file existed.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by every bound preference. It sets list summaries and, when sendGA is true, reports
     * the change under the category whose map holds the key. It returns true, so the new value is
     * always saved.
     */
    private Preference.OnPreferenceChangeListener mPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String stringValue = newValue.toString();
            String key = preference.getKey();

            String appearance = WatchFacePreferenceKeys.HuaweiDefaults.appearance.get(key);
            String colors = WatchFacePreferenceKeys.HuaweiDefaults.colors.get(key);
            String general = WatchFacePreferenceKeys.HuaweiDefaults.general.get(key);

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // A value missing from the entry values (index -1) sets no summary and sends no
                // event. Colors are never reported for list preferences.
                if (index != -1) {
                    listPreference.setSummary(listPreference.getEntries()[index]);
                    if (appearance != null && sendGA)
                        sendEvent("Huawei Appearance", appearance, listPreference.getEntries()[index].toString());
                    else if (general != null && sendGA)
                        sendEvent("Huawei General", general, listPreference.getEntries()[index].toString());
                }
            } else {
                // Non-list preferences get no summary here, only the analytics event. Appearance
                // is checked first, then colors, then general.
                if (appearance != null && sendGA) {
                    sendEvent("Huawei Appearance", appearance, stringValue);
                } else if (colors != null && sendGA) {
                    // Colors are reported in hexadecimal. For example, the Integer -16777216
                    // becomes "0xFF000000", because %X prints a negative Integer as its unsigned
                    // 32-bit value.
                    sendEvent("Huawei Colors", colors, String.format("0x%X", newValue));
                } else if (general != null && sendGA) {
                    sendEvent("Huawei General", general, stringValue);
                }
            }

            return true;
        }
    };

    @Override
    protected void onDestroy() {
        mSP.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Attaches the shared listener, then replays the stored value through it once so the summary
     * matches the file. sendGA is cleared around the replay so no analytics event is sent. Does
     * nothing while mSP is null.
     */
    private void bindPreferenceChanged(Preference preference) {
        if (mSP != null) {
            sendGA = false;
            preference.setOnPreferenceChangeListener(mPreferenceChangedListener);

            HashMap<String, Object> hashMap = WatchFacePreferenceKeys.HuaweiDefaults.getPairs();
            // The default's type picks the getter. A key with no default, or with a default of
            // another type, gets the listener but no initial summary.
            Object o = hashMap.get(preference.getKey());
            if (o instanceof Integer) {
                int defValue = (Integer) o;
                int value = mSP.getInt(preference.getKey(), defValue);
                mPreferenceChangedListener.onPreferenceChange(preference, value);

            } else if (o instanceof String) {
                String defValue = (String) o;
                String value = mSP.getString(preference.getKey(), defValue);
                mPreferenceChangedListener.onPreferenceChange(preference, value);
            } else if (o instanceof Boolean) {
                Boolean defValue = (Boolean) o;
                Boolean value = mSP.getBoolean(preference.getKey(), defValue);
                mPreferenceChangedListener.onPreferenceChange(preference, value);
            }

            sendGA = true;
        }
    }

    /**
     * Runs for each changed key in huawei_settings. Example: picking a widget for one slot builds
     * a JSON object of all default keys with their current values, sends it, and then checks the
     * two mirrored keys.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        HashMap<String, Object> hashMap = WatchFacePreferenceKeys.HuaweiDefaults.getPairs();

        try {
            JSONObject jsonObject = new JSONObject();

            // Every known key is sent, not only the changed one. Each is read with its default as
            // fallback, so the watch receives a complete set.
            for (String value_key : hashMap.keySet()) {
                Object o = hashMap.get(value_key);
                if (o instanceof Integer) {
                    int value = sharedPreferences.getInt(value_key, (Integer) o);
                    jsonObject.put(value_key, value);
                } else if (o instanceof String) {
                    String value = sharedPreferences.getString(value_key, (String) o);
                    jsonObject.put(value_key, value);
                } else if (o instanceof Boolean) {
                    Boolean value = sharedPreferences.getBoolean(value_key, (Boolean) o);
                    jsonObject.put(value_key, value);
                }
            }

            // The JSON is sent to the current node on the sync path as bytes in the platform's
            // default charset. A JSONException skips the send, but the mirroring below still runs.
            WearApiHelper.getInstance(this).sendMessageToCurrentNode("/HUAWEI_PREFERENCES_SYNC", jsonObject.toString().getBytes(), null);

        } catch (JSONException e) {
        }

        // Mirrors the weather interval into the default preferences.
        if (key.equals("update_weather_time")) {
            String v = mSP.getString("update_weather_time", "4");
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            defaultSharedPreferences.edit().putString("update_weather_time", v).apply();
        }

        // Mirrors the custom-location switch the same way; address and woeid are not mirrored
        // here.
        if (key.equals("use_custom_location")) {
            boolean v = mSP.getBoolean("use_custom_location", false);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("use_custom_location", v).apply();
        }
    }
}
