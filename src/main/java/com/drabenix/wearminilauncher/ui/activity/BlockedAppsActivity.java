/*
 * Shows the watch's apps in a grid and lets the user flip one flag per app. Each onResume asks the
 * watch for its list with /GET_APP_LIST. The answer arrives as an AppsReceivedEvent carrying JSON,
 * which builds the adapter, wires the tap handler and requests the icons that are not yet cached
 * as files. AppIconReceivedEvent only redraws the grid. Subclasses choose the flag through
 * getAdapterType, toggle and getScreenName.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drabenix.wearminilauncher.AppAdapter;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.UriDeserializer;
import com.drabenix.wearminilauncher.common.UriSerializer;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.AppIconReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.AppsReceivedEvent;
import com.drabenix.wearminilauncher.util.GAHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The watch's app list, as in ManageAppsActivity; a tap toggles "blocked" (the app can't be opened
 * from the drawer) and sends the entry to the watch under /UPDATE_APP.
 */
public class BlockedAppsActivity extends BaseActionBarActivity {

    /**
     * Bound in onCreate. Its adapter stays null until the first AppsReceivedEvent arrives.
     */
    private GridView grid;

    /** The adapter type of this list; ExcludedAppsActivity overrides it and the toggle. */
    protected AppAdapter.AdapterType getAdapterType() {
        return AppAdapter.AdapterType.BLOCKED;
    }

    /**
     * Flips the flag on the same entity the adapter shows, so the grid can redraw it before the
     * entity is sent.
     */
    protected void toggle(AppEntity appEntity) {
        appEntity.setBlocked(!appEntity.isBlocked());
    }

    protected String getScreenName() {
        return "Blocked apps";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_apps);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        grid = (GridView) findViewById(R.id.apps);
        // The name comes from the overridable getScreenName, so each subclass is tracked as its
        // own screen.
        GAHelper.sendScreenView(this, getScreenName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run many times, so the check prevents a second registration. onPause
        // unregisters, so events reach only a visible screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The list is requested on every resume, so returning to the screen rebuilds the grid from
        // fresh watch data.
        WearApiHelper.getInstance(this).sendMessageToCurrentNode("/GET_APP_LIST",
                new WearApiHelper.IWearApiSendMessageListener() {
                    @Override
                    public void onNoNodeAvailable() {
                        Toast.makeText(BlockedAppsActivity.this, R.string.not_connected, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onMessageSucceeded() {
                    }

                    @Override
                    public void onMessageFailed() {
                        // A failed send also closes the screen; with no node available, the screen
                        // stays open and empty.
                        Toast.makeText(BlockedAppsActivity.this, R.string.not_connected, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEventMainThread(AppIconReceivedEvent event) {
        // Before the first list arrives there is no adapter, so icon events are ignored.
        if (grid != null && grid.getAdapter() != null) {
            ((AppAdapter) grid.getAdapter()).notifyDataSetChanged();
        }
    }

    public void onEventMainThread(AppsReceivedEvent event) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create();
        // Parsed with UriDeserializer to match the watch's UriSerializer.
        List<AppEntity> appEntityList = gson.fromJson(event.getApps(), new TypeToken<List<AppEntity>>() {
        }.getType());
        // Each received list replaces both the adapter and the click listener.
        final AppAdapter adapter = new AppAdapter(this, appEntityList, getAdapterType());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is flipped in place and the whole entity is serialised. The watch
                // copies only the on-top, blocked and excluded flags from it.
                AppEntity appEntity = adapter.getItem(position);
                toggle(appEntity);
                adapter.notifyDataSetChanged();
                Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create();
                DataMap dataMap = new DataMap();
                dataMap.putString("value", gson.toJson(appEntity));
                // Sent as a data item, not a message, so the watch handles it in onDataChanged.
                WearApiHelper.getInstance(view.getContext()).putDataMapToCurrentNode("/UPDATE_APP", dataMap);
            }
        });

        // Icons not saved yet are asked from the watch.
        List<AppEntity> missing = new ArrayList<>();
        for (AppEntity appEntity : appEntityList) {
            // An entity counts as cached when "<packageActivityName>.png" exists in the files
            // directory.
            if (!new File(getFilesDir(), appEntity.getPackageActivityName() + ".png").exists()) {
                missing.add(appEntity);
            }
        }
        // Sent even when nothing is missing: the body is then "[]", and the watch answers with an
        // empty ids array.
        WearApiHelper.getInstance(this).sendMessageToCurrentNode("/GET_APP_ICON",
                new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create()
                        .toJson(missing).getBytes());
    }
}
