/*
 * mOptions holds the slot array in memory, read from the default preferences in onCreate. The grid
 * adapter draws one cell per array entry through bindSlot, which looks an id up first among
 * AssistiveOptions.systemWidgets and then in the app list cached under "app_list_storage". The
 * index of the tapped slot is kept in mSelectedSlot until the chooser returns, then the array is
 * written back and the grid redrawn.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.AssistiveOptions;
import com.drabenix.wearminilauncher.common.UriDeserializer;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.utils.SharedPrefUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.List;

/**
 * Edits the slots of the watch's assistive-touch board (pref "assistive_optins", a JSON array of
 * option ids: "system.*", "app_record#<id>" or "" for an empty slot). Tapping a slot opens
 * SelectInteractiveOptionsActivity; its "APP_ID" goes into that slot, which is saved and sent to
 * the watch.
 */
public class InteractiveOptionsActivity extends BaseActionBarActivity {

    /**
     * The request code checked in onActivityResult; results of any other request are ignored.
     */
    private static final int SELECT_OPTION = 1;

    private JSONArray mOptions;
    private int mSelectedSlot;
    private List<AppEntity> mApps;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactive_options);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // A missing preference falls back to AssistiveOptions' default array. Unparsable text
            // gives an empty array, which shows no slots at all.
            mOptions = new JSONArray(sp.getString("assistive_optins", AssistiveOptions.getDefaultOptions(this)));
        } catch (JSONException e) {
            mOptions = new JSONArray();
        }
        try {
            // An empty or missing cache makes Gson return null, and a parse error also leaves
            // mApps null; in both cases app slots show as empty.
            mApps = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create()
                    .fromJson(sp.getString("app_list_storage", ""), new TypeToken<List<AppEntity>>() {
                    }.getType());
        } catch (Exception ignored) {
        }

        GridView grid = (GridView) findViewById(R.id.slots);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // One cell per array entry, including empty "" slots.
                return mOptions.length();
            }

            @Override
            public Object getItem(int position) {
                return mOptions.optString(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cells are recycled, which is why bindSlot resets each one before filling it.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.interactive_option_item, parent, false);
                }
                bindSlot(mOptions.optString(position),
                        (ImageView) convertView.findViewById(R.id.appIcon),
                        (TextView) convertView.findViewById(R.id.appName));
                return convertView;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedSlot = position;
                startActivityForResult(new Intent(InteractiveOptionsActivity.this,
                        SelectInteractiveOptionsActivity.class), SELECT_OPTION);
            }
        });
    }

    private void bindSlot(String option, ImageView icon, TextView name) {
        // These defaults stay for "" and for any id that matches nothing.
        icon.setImageBitmap(null);
        name.setText(R.string.empty_slot);
        for (AssistiveOptions.SystemWidget widget : AssistiveOptions.systemWidgets) {
            // System widgets are checked first, so an id found there never reaches the app lookup.
            if (widget.appId.equals(option)) {
                icon.setImageResource(widget.appIcon);
                name.setText(widget.appName);
                return;
            }
        }
        // App ids are compared as text after the prefix; for example, "app_record#12" matches the
        // app whose getId() is 12.
        if (option.startsWith("app_record#") && mApps != null) {
            for (AppEntity app : mApps) {
                if (option.equals("app_record#" + app.getId())) {
                    name.setText(app.getName());
                    File file = new File(getFilesDir(), app.getPackageActivityName() + ".png");
                    // Without a cached PNG, the name is shown with no icon.
                    if (file.exists()) {
                        icon.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_OPTION && resultCode == RESULT_OK && data != null) {
            try {
                // Replaces the entry at the tapped index with the chooser's "APP_ID".
                mOptions.put(mSelectedSlot, data.getStringExtra("APP_ID"));
            } catch (JSONException e) {
                return;
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // commit() stores the array synchronously before SharedPrefUtils reads the same
            // preferences to send the key.
            sp.edit().putString("assistive_optins", mOptions.toString()).commit();
            SharedPrefUtils.updatePreferenceToWatch(this, sp, "assistive_optins");
            // Redraws from mOptions, which already holds the new id.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
