/*
 * Edits watch-face settings kept in the "asus_settings" preferences file, shows a preview with
 * three tappable widget slots over a downloaded background, and sends the settings to the
 * connected watch. onCreate copies the weather and location values between that file and the
 * default preferences, decodes the stored app list, and then adds SettingFragment. The fragment's
 * onCreate reads the activity's preview view and preference file, so both must exist before it is
 * added. The fragment writes the defaults once and binds each preference to the activity's change
 * listener, which sets summaries and sends analytics events. A tapped slot opens
 * SelectWidgetActivity, whose result is committed to the shared file, and every commit to that
 * file reaches onSharedPreferenceChanged, which sends the whole set of settings as JSON to the
 * current node.
 */
package com.renrifen.watchface.miniwatchface;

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

public class AsusSettingActivity extends BaseActionBarActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The "asus_settings" file. The fragment's result handler writes through this field, and the
     * activity listens on it, so those writes reach the watch.
     */
    private SharedPreferences mSP;

    /**
     * App records decoded from JSON. This is null until a decode succeeds, and Gson also returns
     * null for an empty string. The fragment uses it to turn "app_record#<id>" values into icon
     * files.
     */
    private List<AppEntity> appEntityList;

    private InteractiveTouchView interactiveTouchView;
    /** Picasso holds its target only weakly: this keeps the background download's target alive. */
    private Target backgroundTarget;

    private Context mContext;

    /**
     * False while bindPreferenceChanged replays stored values through the listener, so filling in
     * the first summaries sends no analytics events. It is true again once that replay ends, so
     * only user edits are reported.
     */
    private boolean sendGA;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No saved fragment is restored: its onCreate would run here, before the preview view it
        // needs exists, and close the screen. The fragment is added anew below.
        super.onCreate(null);

        // The layout has to be set before the fragment is added, because the fragment's onCreate
        // reads interactiveTouchView from this activity.
        setContentView(R.layout.wmw_activity_main);

        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.asus_setting_title);


        // setSupportActionBar above installs the toolbar, so these calls have an action bar to act
        // on.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        interactiveTouchView = (InteractiveTouchView) findViewById(R.id.interactiveTouchView);

        // "form_factor" in the default preferences, true when unset, selects the circular
        // background. Otherwise the other background image is used.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("form_factor", true)) {
            // The bundled bitmap is shown at once. It is replaced only if the download succeeds,
            // so a failed load leaves it in place. Both bitmaps are given the same 720 by 453
            // size.
            interactiveTouchView.setBackgroundImage(BitmapHolder.getDefaultWatchFaceSettingBg(this), new InteractiveTouchView.Size(720, 453));
            // The target is stored in backgroundTarget in the same expression that hands it to
            // Picasso, so the field still references it when the load finishes.
            Picasso.with(this).load(com.drabenix.wearminilauncher.utils.Utils.toRemoteUrl("https://cdn.example/watch-face-setting-bg/watch_face_setting_asus_circular.jpg")).into(backgroundTarget = new Target() {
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
        } else {
            // This branch mirrors the circular one. Only the downloaded image differs.
            interactiveTouchView.setBackgroundImage(BitmapHolder.getDefaultWatchFaceSettingBg(this), new InteractiveTouchView.Size(720, 453));
            Picasso.with(this).load(com.drabenix.wearminilauncher.utils.Utils.toRemoteUrl("https://cdn.example/watch-face-setting-bg/watch_face_setting_asus.jpg")).into(backgroundTarget = new Target() {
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

        mSP = getSharedPreferences("asus_settings", Context.MODE_PRIVATE);
        // The listener is registered before the location values below are committed to mSP, so
        // those commits can already cause a sync message to the watch.
        mSP.registerOnSharedPreferenceChangeListener(this);

        // The weather interval flows one way, from the watch-face file into the default
        // preferences, with "7" used when the file has no value.
        String weatherTime = mSP.getString("update_weather_time", "7");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("update_weather_time", weatherTime).apply();

        String address = mSP.getString("custom_address", "");
        String woeid = mSP.getString("custom_woeid", "");
        boolean useCustom = mSP.getBoolean("use_custom_location", false);

        // A stored custom address wins and is copied into the default preferences. When it is
        // empty, the file is filled from "current_address" instead. For example, an empty
        // custom_address and a current_address of "Paris" leave "Paris" in both places.
        if (!TextUtils.isEmpty(address)) {
            sp.edit().putString("custom_address", address).apply();
        } else {
            address = sp.getString("current_address", "");
            mSP.edit().putString("custom_address", address).commit();
        }

        // The woeid follows the same rule as the address, falling back to the default preferences'
        // "woeid".
        if (!TextUtils.isEmpty(woeid)) {
            sp.edit().putString("custom_woeid", woeid).apply();
        } else {
            woeid = sp.getString("woeid", "");
            mSP.edit().putString("custom_woeid", woeid).commit();
        }

        sp.edit().putBoolean("use_custom_location", useCustom).apply();

        // Subscribers receive the pair as resolved above, whichever of the two sources it came
        // from.
        EventBus.getDefault().post(new AddressChangeEvent(address, woeid));

        findViewById(R.id.resetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing "init" makes the new fragment's onCreate rewrite every default, except
                // the two custom location keys. The old touch items are removed first because the
                // new fragment adds its own three.
                mSP.edit().putBoolean("init", false).commit();
                interactiveTouchView.removeAllTouchItems();
                getFragmentManager().beginTransaction().replace(R.id.container, new SettingFragment()).commit();
            }
        });

        // Any parse failure is ignored, which leaves appEntityList as it was (null on first
        // creation).
        try {
            String apps = sp.getString("app_list_storage", "");
            Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create();
            Type listType = new TypeToken<List<AppEntity>>() {
            }.getType();

            appEntityList = gson.fromJson(apps, listType);
        } catch (Exception ignored) {

        }

        // The fragment is added last, after the view, the preference file and the app list are
        // ready.
        getFragmentManager().beginTransaction().replace(R.id.container, new SettingFragment()).commit();
        sendScreenView(getTitle().toString());
    }

    @Override
    protected void onResume() {
        // The list is reloaded from a preferences file named after the current node's id. Any
        // exception, including one thrown while finding that node, keeps the previous list.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(WearApiHelper.getInstance(this).getCurrentNode().getId(), MODE_PRIVATE);

            String apps = sharedPreferences.getString("app_list_storage", "");
            Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create();
            Type listType = new TypeToken<List<AppEntity>>() {
            }.getType();

            appEntityList = gson.fromJson(apps, listType);

        } catch (Exception ignored) {

        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no change callbacks arrive after the
        // activity is destroyed.
        mSP.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Attaches the shared change listener, then calls it once with the stored value, read with the
     * getter that matches the default's type, so list summaries show at once. Keys with no
     * default, or with a default of another type, get the listener but no initial call. sendGA is
     * off during the replay and back on afterwards.
     */
    private void bindPreferenceChanged(Preference preference) {
        if (mSP == null)
            return;

        sendGA = false;

        preference.setOnPreferenceChangeListener(mPreferenceChangedListener);
        Object defValue = WatchFacePreferenceKeys.AsusDefaults.getPairs().get(preference.getKey());

        if (defValue instanceof Integer) {
            int intValue = mSP.getInt(preference.getKey(), (Integer) defValue);
            mPreferenceChangedListener.onPreferenceChange(preference, intValue);

        } else if (defValue instanceof String) {
            String stringValue = mSP.getString(preference.getKey(), (String) defValue);
            mPreferenceChangedListener.onPreferenceChange(preference, stringValue);

        } else if (defValue instanceof Boolean) {
            Boolean booleanValue = mSP.getBoolean(preference.getKey(), (Boolean) defValue);
            mPreferenceChangedListener.onPreferenceChange(preference, booleanValue);
        }

        sendGA = true;
    }

    /**
     * Sets the summary of a list preference to the entry matching the new value, and reports user
     * edits as analytics events by category. It always returns true, so the new value is stored.
     */
    private Preference.OnPreferenceChangeListener mPreferenceChangedListener = new Preference
            .OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String stringValue = newValue.toString();

            String id = preference.getKey();
            // Each key is looked up in three category maps. The order of the if-else checks below
            // decides the category when a key appears in more than one map.
            String appearanceKey = WatchFacePreferenceKeys.AsusDefaults.appearance.get(id);
            String colorKey = WatchFacePreferenceKeys.AsusDefaults.colors.get(id);
            String generalKey = WatchFacePreferenceKeys.AsusDefaults.general.get(id);

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;

                // findIndexOfValue returns -1 when the value is not among the entry values. In
                // that case no summary is set and no event is sent.
                int valueIndex = listPreference.findIndexOfValue(stringValue);

                if (valueIndex != -1) {
                    listPreference.setSummary(listPreference.getEntries()[valueIndex]);

                    if (appearanceKey != null && sendGA) {
                        sendEvent("Asus Appearance", appearanceKey, listPreference.getEntries()[valueIndex].toString());
                    } else if (generalKey != null && sendGA) {
                        sendEvent("Asus General", generalKey, listPreference.getEntries()[valueIndex].toString());
                    }
                }
            } else {
                if (appearanceKey != null && sendGA) {
                    sendEvent("Asus Appearance", appearanceKey, stringValue);
                } else if (colorKey != null && sendGA) {
                    // Color values are reported as uppercase hex of the int. For example, 16711680
                    // becomes "0xFF0000" and -16777216 becomes "0xFF000000".
                    sendEvent("Asus Colors", colorKey, String.format("0x%X", newValue));
                } else if (generalKey != null && sendGA) {
                    sendEvent("Asus General", generalKey, stringValue);
                }
            }
            return true;
        }
    };

    /**
     * Builds a JSON object holding every key in the defaults map with its current value, falling
     * back to the default when unset, not just the key that changed. The watch therefore always
     * receives a complete set. For example, changing only left_widget still sends all keys.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        HashMap<String, Object> pairs = WatchFacePreferenceKeys.AsusDefaults.getPairs();

        try {
            JSONObject jsonValue = new JSONObject();

            for (String k : pairs.keySet()) {
                Object value = pairs.get(k);

                if (value instanceof Integer) {
                    int intValue = sharedPreferences.getInt(k, (int) value);
                    jsonValue.put(k, intValue);
                } else if (value instanceof String) {
                    String stringValue = sharedPreferences.getString(k, (String) value);
                    jsonValue.put(k, stringValue);
                } else if (value instanceof Boolean) {
                    Boolean boolValue = sharedPreferences.getBoolean(k, (boolean) value);
                    jsonValue.put(k, boolValue);
                }
            }

            // These two keys are mirrored into the default preferences, as in onCreate. Those
            // writes do not call back here, because the listener is registered on mSP only.
            if (key.equals("update_weather_time")) {
                String weatherTime = mSP.getString("update_weather_time", "7");
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString("update_weather_time", weatherTime).apply();
            }

            if (key.equals("use_custom_location")) {
                boolean useCustom = mSP.getBoolean("use_custom_location", false);
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("use_custom_location", useCustom).apply();
            }

            // The JSON text is sent as bytes in the platform's default charset on the
            // "/ASUS_PREFERENCES_SYNC" path. A JSONException thrown while building it skips the
            // send.
            WearApiHelper.getInstance(this).sendMessageToCurrentNode(
                    "/ASUS_PREFERENCES_SYNC", jsonValue.toString().getBytes(), null
            );

        } catch (JSONException ignored) {

        }
    }

    /**
     * Preference screen backed by the "asus_settings" file. It also owns the three preview touch
     * items and keeps their icons in step with the stored widget values.
     */
    public static class SettingFragment extends PreferenceFragment {

        private SharedPreferences mSP;

        /**
         * Matches the SelectWidgetActivity result in onActivityResult with the request started by
         * a slot tap.
         */
        private final int REQUEST_CODE = 1000;

        /**
         * Ids given to the touch items. The click listener maps them back to preference keys.
         */
        private final static int LEFT_TOUCH_ITEM = 1;
        private final static int CENTER_TOUCH_ITEM = 2;
        private final static int RIGHT_TOUCH_ITEM = 3;

        private TouchItem leftItem;
        private TouchItem centerItem;
        private TouchItem rightItem;

        /**
         * The three widget keys. Widget results and icon updates are accepted only for these keys.
         */
        private ArrayList<String> keys;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Results are accepted only for this request, with RESULT_OK and extras present. Among
            // those, only a known key with a non-empty value is committed.
            if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
                String key = data.getStringExtra("PREFERENCE_KEY");
                String value = data.getStringExtra("PREFERENCE_VALUE");
                String summary = data.getStringExtra("PREFERENCE_EXTRA");

                if (keys.indexOf(key) != -1 && !TextUtils.isEmpty(value)) {
                    // The commit goes through the activity's listener on the same file, so it
                    // triggers a full sync to the watch.
                    SharedPreferences.Editor editor = ((AsusSettingActivity) getActivity()).mSP.edit();
                    editor.putString(key, value);
                    editor.commit();

                    AsusSettingActivity activity = (AsusSettingActivity) getActivity();
                    String interactiveKey = WatchFacePreferenceKeys.AsusDefaults.interactiveOptions.get(key);

                    // The event label is the readable summary extra when the result has one,
                    // otherwise the raw stored value.
                    if (summary != null) {
                        if (activity != null && interactiveKey != null) {
                            activity.sendEvent("Asus widgets", interactiveKey, summary);
                        }
                    } else {
                        if (activity != null && interactiveKey != null) {
                            activity.sendEvent("Asus widgets", interactiveKey, value);
                        }
                    }

                    // Runs after the commit, because loadPreferenceIcons reads the value back from
                    // the preference file.
                    loadPreferenceIcons(key);
                }
            }
        }

        /**
         * Redraws one slot's icon from its stored value. A "system.*" value selects a bundled
         * drawable. An "app_record#<id>" value loads the saved PNG of the matching app. An empty
         * value changes nothing.
         */
        private void loadPreferenceIcons(String key) {
            if (keys.indexOf(key) != -1) {
                AsusSettingActivity activity = (AsusSettingActivity) getActivity();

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

                if (!TextUtils.isEmpty(value) && touchItem != null) {

                    // System icons get a grey tint. Only a found app icon has its tint cleared to
                    // transparent below, so an unmatched value keeps its old bitmap with the grey
                    // tint.
                    touchItem.setForegroundColor(Color.parseColor("#acaeb1"));

                    // App widgets are stored as "app_record#<id>"
                    String[] members = value.split("#");
                    // -1 means no bundled icon matched, which falls through to the app-record
                    // branch of the second switch.
                    int defaultIcon = -1;

                    switch (value) {
                        case "system.launcher":
                            defaultIcon = 0;
                            break;
                        case "system.findmyphone":
                            defaultIcon = 1;
                            break;
                        case "system.wifi":
                            defaultIcon = 2;
                            break;
                        case "system.applist":
                            defaultIcon = 3;
                            break;
                        case "system.quicksettings":
                            defaultIcon = 4;
                            break;
                        case "system.hotspot":
                            defaultIcon = 5;
                            break;
                        case "system.null":
                            defaultIcon = 6;
                            break;
                        case "system.weather":
                            defaultIcon = 7;
                            break;
                        case "system.battery":
                            defaultIcon = 8;
                            break;
                        case "system.calorie":
                            defaultIcon = 9;
                            break;
                        case "system.step_count":
                            defaultIcon = 10;
                            break;
                        case "system.activity_time":
                            defaultIcon = 11;
                            break;
                        case "system.distance_count":
                            defaultIcon = 12;
                            break;
                    }

                    switch (defaultIcon) {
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
                        default:
                            // For example, "app_record#42" splits into ["app_record", "42"], and
                            // the app whose id is 42 is looked for in the activity's list.
                            if (members.length == 2 && members[0].equals("app_record")) {
                                if (activity != null && activity.appEntityList != null) {
                                    for (int i = 0; i < activity.appEntityList.size(); i++) {
                                        AppEntity appEntity = activity.appEntityList.get(i);

                                        if (appEntity.getId() == Long.parseLong(members[1])) {
                                            // The icon file is expected at <files dir>/<package
                                            // activity name>.png. If it is absent, the slot keeps
                                            // its current bitmap.
                                            File file = new File(getActivity().getFilesDir().getPath() + "/" + appEntity.getPackageActivityName() + ".png");

                                            if (file.exists()) {
                                                touchItem.setForegroundColor(Color.TRANSPARENT);
                                                touchItem.setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                                            }

                                            // The search stops at the first app with a matching
                                            // id, whether or not its file exists.
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Null here means the activity has no preview view, and the activity is finished
            // below.
            InteractiveTouchView interactiveTouchView = ((AsusSettingActivity) getActivity()).interactiveTouchView;

            keys = new ArrayList<>();
            keys.add("left_widget");
            keys.add("center_widget");
            keys.add("right_widget");

            // Each slot starts with a fixed 72 by 72 icon at a fixed point. These placeholder
            // icons stay until loadPreferenceIcons at the end of onCreate replaces them from
            // stored values.
            leftItem = new TouchItem(LEFT_TOUCH_ITEM, BitmapFactory.decodeResource(getResources(), R.drawable.ic_applist), new Point(287, 249), new Size(72, 72));
            centerItem = new TouchItem(CENTER_TOUCH_ITEM, BitmapFactory.decodeResource(getResources(), R.drawable.ic_quicksettings), new Point(360, 174), new Size(72, 72));
            rightItem = new TouchItem(RIGHT_TOUCH_ITEM, BitmapFactory.decodeResource(getResources(), R.drawable.ic_ring), new Point(435, 250), new Size(72, 72));

            if (interactiveTouchView == null) {
                getActivity().finish();
            } else {
                interactiveTouchView.addTouchItem(leftItem);
                interactiveTouchView.addTouchItem(centerItem);
                interactiveTouchView.addTouchItem(rightItem);

                interactiveTouchView.setClickListener(new InteractiveTouchView.TouchListener() {
                    @Override
                    public void onClick(TouchItem item) {
                        // "left_widget" is the fallback for an id outside the three constants.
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

                        Intent intent = new Intent(getActivity(), SelectWidgetActivity.class);
                        intent.putExtra("PREFERENCE_KEY", key);
                        // The request is started from the fragment so that its result reaches this
                        // fragment's onActivityResult.
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                // Must be set before addPreferencesFromResource, so that the inflated preferences
                // read and write "asus_settings" instead of the default preferences.
                getPreferenceManager().setSharedPreferencesName("asus_settings");

                AsusSettingActivity activity = (AsusSettingActivity) getActivity();

                if (activity != null) {
                    mSP = activity.getSharedPreferences("asus_settings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSP.edit();

                    HashMap<String, Object> pairs = WatchFacePreferenceKeys.AsusDefaults.getPairs();

                    Boolean init = mSP.getBoolean("init", false);

                    // On first run, or after a reset, every default except the custom location
                    // keys is written. This keeps the location values that onCreate copied in.
                    // Setting "init" in the same commit stops later runs from overwriting the
                    // user's values.
                    if (!init) {
                        for (String k : pairs.keySet()) {
                            if (!k.equals("custom_woeid") && !k.equals("custom_address")) {
                                Object value = pairs.get(k);

                                if (value instanceof Integer) {
                                    editor.putInt(k, (int) value);
                                } else if (value instanceof String) {
                                    editor.putString(k, (String) value);
                                } else if (value instanceof Boolean) {
                                    editor.putBoolean(k, (boolean) value);
                                }
                            }
                        }

                        editor.putBoolean("init", true);
                    }
                    editor.commit();

                    // Inflated after the defaults are committed, so each preference shows a stored
                    // value.
                    addPreferencesFromResource(R.xml.asus_settings);

                    // Only keys that have both a default and a preference in the XML are bound.
                    // Other default keys are skipped.
                    for (String k : pairs.keySet()) {
                        Preference preference = findPreference(k);

                        if (preference == null)
                            continue;

                        activity.bindPreferenceChanged(preference);

                        // The address preference opens a location dialog instead of an inline
                        // editor. The chosen address and woeid are committed together in a single
                        // commit, which syncs to the watch.
                        if (k.equals("custom_address")) {
                            preference.setSummary(mSP.getString("custom_address", ""));

                            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    EditLocation dlg = EditLocation.create(getActivity());
                                    dlg.setListener(new EditLocation.LocationChangedListener() {
                                        @Override
                                        public void onLocationChanged(String text, Utils.LocationItem newLocation) {
                                            SharedPreferences.Editor editor = mSP.edit();
                                            editor.putString("custom_address", newLocation.address);
                                            editor.putString("custom_woeid", newLocation.woeid);

                                            preference.setSummary(newLocation.address);

                                            editor.commit();
                                        }
                                    });
                                    dlg.show();
                                    return true;
                                }
                            });
                        }
                    }

                    // Runs after mSP is assigned, because loadPreferenceIcons reads from it.
                    for (String key : keys) {
                        loadPreferenceIcons(key);
                    }
                }
            }
        }
    }
}
