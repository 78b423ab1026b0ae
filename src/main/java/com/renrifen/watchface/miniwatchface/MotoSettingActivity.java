/*
 * Edits watch-face settings kept in the "moto_settings" SharedPreferences and shows a preview
 * where three tappable slots stand for the left, center and right widgets. onCreate loads a
 * background image, copies weather and location values between that store and the app's default
 * preferences, parses the stored app list, and adds SettingFragment. The fragment seeds defaults,
 * binds each preference to the activity's summary and analytics listener, and places the slot
 * items on the preview. Tapping a slot starts SelectWidgetActivity, and its result is written back
 * to the store. Each later change to the store sends the full settings set to the current watch
 * node as JSON.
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

public class MotoSettingActivity extends BaseActionBarActivity {
    private Context mContext;
    /**
     * Parsed from the JSON in "app_list_storage" and null until a parse succeeds. The fragment
     * reads it to map an "app_record#<id>" widget value to an app icon.
     */
    private List<AppEntity> appEntityList;
    /**
     * The "moto_settings" store. It is set in onCreate before the fragment is added, and
     * bindPreferenceChanged does nothing while it is still null.
     */
    private SharedPreferences mSP;
    /**
     * When false, the change listener updates summaries but sends no event. bindPreferenceChanged
     * clears it while it replays stored values and sets it again afterwards.
     */
    private boolean sendGA;
    /**
     * The preview view. SettingFragment reads this field directly, so it must be assigned before
     * the fragment transaction is committed.
     */
    private InteractiveTouchView interactiveTouchView;
    /** Picasso holds its target only weakly: this keeps the background download's target alive. */
    private Target backgroundTarget;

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
        setTitle(R.string.moto_setting_title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        interactiveTouchView = (InteractiveTouchView) findViewById(R.id.interactiveTouchView);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing "form_factor" counts as true and picks the circular background. Each branch
        // first shows the bundled default bitmap so the preview is never empty. It is replaced
        // only when the download calls onBitmapLoaded, so a failed load keeps the default.
        if (sharedPref.getBoolean("form_factor", true)) {
            interactiveTouchView.setBackgroundImage(BitmapHolder.getDefaultWatchFaceSettingBg(this), new InteractiveTouchView.Size(720, 453));
            Picasso.with(this).load(com.drabenix.wearminilauncher.utils.Utils.toRemoteUrl("https://assets.example/watch-face-setting-bg/watch_face_setting_moto_circular.jpg")).into(backgroundTarget = new Target() {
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
            interactiveTouchView.setBackgroundImage(BitmapHolder.getDefaultWatchFaceSettingBg(this), new InteractiveTouchView.Size(720, 453));
            Picasso.with(this).load(com.drabenix.wearminilauncher.utils.Utils.toRemoteUrl("https://assets.example/watch-face-setting-bg/watch_face_setting_moto.jpg")).into(backgroundTarget = new Target() {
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

        // Copies the weather refresh interval from the watch-face store (default "7") into the
        // app's default preferences, so both stores agree before the fragment binds it.
        mSP = getSharedPreferences("moto_settings", Context.MODE_PRIVATE);
        String v = mSP.getString("update_weather_time", "7");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putString("update_weather_time", v).apply();

        // Location sync works in both directions. A non-empty custom value in "moto_settings" is
        // pushed to the default preferences. An empty one is filled from the app's
        // "current_address" or "woeid". For example, an empty custom_address and a current_address
        // "Main St" leave both stores holding "Main St". The values that result are posted in an
        // AddressChangeEvent.
        String address = mSP.getString("custom_address", "");
        String woeid = mSP.getString("custom_woeid", "");
        boolean useCustom = mSP.getBoolean("use_custom_location", false);
        if (!TextUtils.isEmpty(address)) {
            sp.edit().putString("custom_address", address).apply();
        } else {
            address = sp.getString("current_address", "");
            mSP.edit().putString("custom_address", address).commit();
        }

        if (!TextUtils.isEmpty(woeid)) {
            sp.edit().putString("custom_woeid", woeid).apply();
        } else {
            woeid = sp.getString("woeid", "");
            mSP.edit().putString("custom_woeid", woeid).commit();
        }
        sp.edit().putBoolean("use_custom_location", useCustom).apply();
        EventBus.getDefault().post(new AddressChangeEvent(address, woeid));

        // Reset clears "init" and drops the preview items, then puts in a new SettingFragment. Its
        // onCreate then rewrites every default except the stored location and adds the three slot
        // items again.
        findViewById(R.id.resetBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSP.edit().putBoolean("init", false).commit();
                interactiveTouchView.removeAllTouchItems();
                getFragmentManager().beginTransaction().replace(R.id.container, new SettingFragment()).commit();
            }
        });

        // Any parse error, and an empty stored string, leaves appEntityList as it was. The
        // fragment then finds no app entries and keeps the slot's previous icon for "app_record"
        // values.
        try {
            String apps = sp.getString("app_list_storage", "");
            Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create();
            Type listType = new TypeToken<List<AppEntity>>() {
            }.getType();
            appEntityList = gson.fromJson(apps, listType);
        } catch (Exception ignored) {
        }
        // Added only after mSP, interactiveTouchView and appEntityList are set, because the
        // fragment's onCreate reads all three from this activity.
        getFragmentManager().beginTransaction().replace(R.id.container, new SettingFragment()).commit();

        sendScreenView(getTitle().toString());
    }

    @Override
    protected void onResume() {
        // Reloads the app list from a preferences file named after the current watch node's id.
        // Any exception, including one raised while looking up the node, keeps the list read
        // earlier.
        try {
            SharedPreferences settings = getSharedPreferences(WearApiHelper.getInstance(this).getCurrentNode().getId(), Context.MODE_PRIVATE);
            String apps = settings.getString("app_list_storage", "");
            Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create();
            Type listType = new TypeToken<List<AppEntity>>() {
            }.getType();
            appEntityList = gson.fromJson(apps, listType);
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    /**
     * Runs the stored value, read with the type of its entry in MotoDefaults, through the change
     * listener once so the summary shows the current choice. Keys whose default is not an Integer,
     * String or Boolean are bound but not replayed. sendGA is false during the replay so no
     * analytics event is sent.
     */
    private void bindPreferenceChanged(Preference preference) {
        if (mSP != null) {
            sendGA = false;
            preference.setOnPreferenceChangeListener(mPreferenceChangedListener);
            Object o = WatchFacePreferenceKeys.MotoDefaults.getPairs().get(preference.getKey());
            if (o instanceof Integer) {
                int v = mSP.getInt(preference.getKey(), (Integer) o);
                mPreferenceChangedListener.onPreferenceChange(preference, v);
            } else if (o instanceof String) {
                String v = mSP.getString(preference.getKey(), (String) o);
                mPreferenceChangedListener.onPreferenceChange(preference, v);
            } else if (o instanceof Boolean) {
                Boolean v = mSP.getBoolean(preference.getKey(), (Boolean) o);
                mPreferenceChangedListener.onPreferenceChange(preference, v);
            }
            sendGA = true;
        }
    }

    /**
     * Shared by all bound preferences. It always returns true, so every change is accepted and
     * saved. Analytics events go only to the first matching category, checked in the order
     * appearance, colors, general.
     */
    private Preference.OnPreferenceChangeListener mPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            String key = preference.getKey();

            String appearanceKey = WatchFacePreferenceKeys.MotoDefaults.appearance.get(key);
            String colorsKey = WatchFacePreferenceKeys.MotoDefaults.colors.get(key);
            String generalKey = WatchFacePreferenceKeys.MotoDefaults.general.get(key);
            // A list preference shows the entry label, not the raw value, as its summary, and that
            // label is what is sent. Values not found in the list are neither summarized nor sent.
            // The colors category is not checked on this path.
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                if (index != -1) {
                    listPreference.setSummary(listPreference.getEntries()[index]);
                    if (appearanceKey != null && sendGA) {
                        sendEvent("Moto Appearance", appearanceKey, listPreference.getEntries()[index].toString());
                    } else if (generalKey != null && sendGA) {
                        sendEvent("Moto General", generalKey, listPreference.getEntries()[index].toString());
                    }
                }
            } else {

                if (appearanceKey != null && sendGA) {
                    sendEvent("Moto Appearance", appearanceKey, stringValue);
                } else if (colorsKey != null && sendGA) {
                    // Colors are sent as uppercase hex. For example, an Integer value of 16711680
                    // becomes "0xFF0000", and -1 becomes "0xFFFFFFFF".
                    sendEvent("Moto Colors", colorsKey, String.format("0x%X", value));
                } else if (generalKey != null && sendGA) {
                    sendEvent("Moto General", generalKey, stringValue);
                }
            }
            return true;
        }
    };

    public static class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * The three widget preference keys. onActivityResult and loadPreferenceIcons accept only
         * these.
         */
        private ArrayList<String> keys;
        private InteractiveTouchView.TouchItem leftItem;
        private InteractiveTouchView.TouchItem centerItem;
        private InteractiveTouchView.TouchItem rightItem;
        private SharedPreferences mSP;
        /**
         * Ids given to the preview items. The click listener maps each id back to its widget key.
         */
        private static final int LEFT_TOUCH_ITEM = 1;
        private static final int RIGHT_TOUCH_ITEM = 3;
        private static final int CENTER_TOUCH_ITEM = 2;

        private final int REQUEST_CODE = 1000;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only a result for this fragment's own request is handled. It must carry a known
            // widget key and a non-empty value, or nothing is stored.
            if (requestCode == REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String key = data.getStringExtra("PREFERENCE_KEY");
                    String value = data.getStringExtra("PREFERENCE_VALUE");
                    String extra = data.getStringExtra("PREFERENCE_EXTRA");
                    if (keys.indexOf(key) != -1 && !TextUtils.isEmpty(value)) {
                        // The commit fires onSharedPreferenceChanged, which sends the whole
                        // settings set to the watch.
                        SharedPreferences.Editor editor = ((MotoSettingActivity) getActivity()).mSP.edit();
                        editor.putString(key, value);
                        editor.commit();

                        MotoSettingActivity activity = (MotoSettingActivity) getActivity();
                        String interactiveKey = WatchFacePreferenceKeys.MotoDefaults.interactiveOptions.get(key);
                        // The event label uses the optional extra when the selector supplies one,
                        // and the raw stored value otherwise.
                        if (extra != null) {
                            if (activity != null && interactiveKey != null)
                                activity.sendEvent("Moto widgets", interactiveKey, extra);
                        } else {
                            if (activity != null && interactiveKey != null)
                                activity.sendEvent("Moto widgets", interactiveKey, value);
                        }
                        // Redraws only the slot that changed, using the value just committed.
                        loadPreferenceIcons(key);
                    }
                }

            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Whatever key changed, a JSON object holding every key in MotoDefaults is rebuilt,
            // each with its stored value or its default. It is sent whole on
            // "/MOTO_PREFERENCES_SYNC". If building the JSON fails, nothing is sent for that
            // change.
            HashMap<String, Object> defaults = WatchFacePreferenceKeys.MotoDefaults.getPairs();
            try {
                JSONObject message = new JSONObject();
                for (String k : defaults.keySet()) {
                    Object v = defaults.get(k);
                    if (v instanceof Integer) {
                        int iv = sp.getInt(k, (Integer) v);
                        message.put(k, iv);
                    } else if (v instanceof String) {
                        String iv = sp.getString(k, (String) v);
                        message.put(k, iv);
                    } else if (v instanceof Boolean) {
                        Boolean iv = sp.getBoolean(k, (Boolean) v);
                        message.put(k, iv);
                    }
                }
                WearApiHelper.getInstance(getActivity()).sendMessageToCurrentNode("/MOTO_PREFERENCES_SYNC", message.toString().getBytes(), null);
            } catch (JSONException e) {
            }

            // A background choice of "1" is the only one that enables the background color
            // preference. Any other choice disables it.
            if (key.equals("bg")) {
                String bg = sp.getString(key, "1");
                Preference p = findPreference("background_color");
                if (p != null) {
                    p.setEnabled(bg.equals("1"));
                }
            }

            // Mirrors these two keys into the app's default preferences on each change, as
            // onCreate does once at startup.
            if (key.equals("update_weather_time")) {
                String v = mSP.getString("update_weather_time", "7");
                SharedPreferences appSP = PreferenceManager.getDefaultSharedPreferences(getActivity());
                appSP.edit().putString("update_weather_time", v).apply();
            }

            if (key.equals("use_custom_location")) {
                boolean flag = mSP.getBoolean("use_custom_location", false);
                SharedPreferences appSP = PreferenceManager.getDefaultSharedPreferences(getActivity());
                appSP.edit().putBoolean("use_custom_location", flag).apply();
            }
        }

        @Override
        public void onDestroy() {
            // mSP stays null if onCreate finished early, so the check keeps that case from failing
            // here.
            if (mSP != null)
                mSP.unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preview belongs to the activity, so this fragment works only when hosted by
            // MotoSettingActivity.
            InteractiveTouchView interactiveTouchView = ((MotoSettingActivity) getActivity()).interactiveTouchView;

            keys = new ArrayList<>();
            keys.add("left_widget");
            keys.add("center_widget");
            keys.add("right_widget");

            // The items start with fixed default icons. loadPreferenceIcons later replaces these
            // with the icons for the stored widgets.
            leftItem = new InteractiveTouchView.TouchItem(LEFT_TOUCH_ITEM, BitmapFactory.decodeResource(getResources(), R.drawable.ic_applist), new Point(253, 266), new InteractiveTouchView.Size(64, 64));
            centerItem = new InteractiveTouchView.TouchItem(CENTER_TOUCH_ITEM, BitmapFactory.decodeResource(getResources(), R.drawable.ic_quicksettings), new Point(362, 300), new InteractiveTouchView.Size(64, 64));
            rightItem = new InteractiveTouchView.TouchItem(RIGHT_TOUCH_ITEM, BitmapFactory.decodeResource(getResources(), R.drawable.ic_ring), new Point(466, 267), new InteractiveTouchView.Size(64, 64));

            // Without the preview view the screen cannot work, so the activity is closed before
            // any item or preference is set up.
            if (interactiveTouchView == null) {
                getActivity().finish();
                return;
            }

            interactiveTouchView.addTouchItem(leftItem);
            interactiveTouchView.addTouchItem(centerItem);
            interactiveTouchView.addTouchItem(rightItem);
            interactiveTouchView.setClickListener(new InteractiveTouchView.TouchListener() {
                @Override
                public void onClick(InteractiveTouchView.TouchItem item) {
                    // An unknown item id falls back to "left_widget".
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
                    // Started from the fragment so the result arrives in this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
            // This must run before addPreferencesFromResource so the inflated preferences read and
            // write "moto_settings", not the default preferences.
            getPreferenceManager().setSharedPreferencesName("moto_settings");
            final MotoSettingActivity activity = (MotoSettingActivity) getActivity();
            if (activity != null) {
                mSP = activity.getSharedPreferences("moto_settings", Context.MODE_PRIVATE);
                mSP.registerOnSharedPreferenceChangeListener(this);

                SharedPreferences.Editor editor = mSP.edit();
                HashMap<String, Object> defaults = WatchFacePreferenceKeys.MotoDefaults.getPairs();
                // On first use, or after reset clears "init", every default is written except the
                // location keys, and "init" is then set. The commit runs in every case, even when
                // nothing was queued.
                Boolean init = mSP.getBoolean("init", false);
                if (!init) {
                    for (String key : defaults.keySet()) {
                        if (key.equals("custom_woeid") || key.equals("custom_address")) {
                            // the stored location is not reset to defaults
                        } else {
                            Object o = defaults.get(key);
                            if (o instanceof Integer) {
                                editor.putInt(key, (Integer) o);
                            } else if (o instanceof String) {
                                editor.putString(key, (String) o);
                            } else if (o instanceof Boolean) {
                                editor.putBoolean(key, (Boolean) o);
                            }
                        }
                    }
                    editor.putBoolean("init", true);
                }
                editor.commit();
                addPreferencesFromResource(R.xml.moto_settings);
                for (String key : defaults.keySet()) {
                    Preference preference = findPreference(key);
                    // Applies the background rule at startup, because onSharedPreferenceChanged
                    // covers only later changes.
                    if (key.equals("bg") && !mSP.getString("bg", "1").equals("1")) {
                        Preference p = findPreference("background_color");
                        p.setEnabled(false);
                    }
                    if (preference != null) {
                        // Binding happens for keys that have a preference in the XML. Keys that
                        // exist only in MotoDefaults are still synced but have no UI.
                        activity.bindPreferenceChanged(preference);
                        if (key.equals("custom_address")) {
                            preference.setSummary(mSP.getString("custom_address", ""));
                            // The address is edited in a dialog, not in the preference itself. The
                            // chosen address and woeid are committed together, which triggers one
                            // sync per key, and the summary updates at once.
                            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(final Preference preference) {
                                    EditLocation dlg = EditLocation.create(getActivity());
                                    dlg.setListener(new EditLocation.LocationChangedListener() {
                                        @Override
                                        public void onLocationChanged(String edit, Utils.LocationItem selected) {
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
                // Runs after the defaults and init step so each slot shows its stored widget.
                for (String key : keys) {
                    loadPreferenceIcons(key);
                }
            }
        }

        private void loadPreferenceIcons(String key) {
            // Unknown keys are ignored. An empty stored value leaves the slot's current bitmap and
            // color unchanged.
            if (keys.indexOf(key) != -1) {
                MotoSettingActivity activity = ((MotoSettingActivity) getActivity());
                InteractiveTouchView.TouchItem touchItem = null;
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
                    // Built-in widgets use white as the foreground color. Only an app icon that is
                    // found switches it to transparent.
                    touchItem.setForegroundColor(Color.WHITE);
                    switch (value) {
                        case "system.findmyphone":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_ring));
                            break;
                        case "system.launcher":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_wml_logo));
                            break;
                        case "system.applist":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_applist));
                            break;
                        case "system.quicksettings":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_quicksettings));
                            break;
                        case "system.battery":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_battery));
                            break;
                        case "system.hotspot":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_hotspot));
                            break;
                        case "system.wifi":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_wifi));
                            break;
                        case "system.weather":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_black_weather_2));
                            break;
                        case "system.step_count":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_step_count));
                            break;
                        case "system.activity_time":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_activity_time));
                            break;
                        case "system.calorie":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_calorie));
                            break;
                        case "system.distance_count":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_distance_count));
                            break;
                        case "system.null":
                            touchItem.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_close));
                            break;
                        default:
                            // app widgets are stored as "app_record#<id>"
                            String[] kv = value.split("#");
                            if (kv.length == 2 && kv[0].equals("app_record") && activity != null && activity.appEntityList != null) {
                                for (int i = 0; i < activity.appEntityList.size(); i++) {
                                    AppEntity appEntity = activity.appEntityList.get(i);
                                    if (appEntity.getId() == Long.parseLong(kv[1])) {
                                        String path = getActivity().getFilesDir().getPath();
                                        // The icon is read from a PNG in the app's files directory
                                        // named after the entry's package activity name. If the
                                        // file is absent, the slot keeps its previous bitmap. The
                                        // loop stops at the first matching id either way.
                                        File f = new File(path + "/" + appEntity.getPackageActivityName() + ".png");
                                        if (f.exists()) {
                                            touchItem.setForegroundColor(Color.TRANSPARENT);
                                            touchItem.setBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
                                        }
                                        break;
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
