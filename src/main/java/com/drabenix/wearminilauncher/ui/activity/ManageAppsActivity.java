/*
 * Shows the apps reported by the paired wearable in a grid and lets the user mark them as on-top
 * favourites. Each resume registers with the default EventBus and sends "/GET_APP_LIST" to the
 * current node. The reply comes back as an AppsReceivedEvent. Its JSON becomes AppEntity objects,
 * which go into the grid, and the app asks the node for any icons not yet cached. Tapping a cell
 * flips its on-top flag and pushes that entity back under "/UPDATE_APP". An AppIconReceivedEvent
 * redraws the grid. onPause unregisters, so events are handled only while the activity is in the
 * foreground.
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ManageAppsActivity extends BaseActionBarActivity {

	private GridView grid;
	private static final String TAG = ManageAppsActivity.class.getSimpleName();

	/**
	 * Picks out the apps with no cached icon file at <filesDir>/<packageActivityName>.png and
	 * requests all of them in a single "/GET_APP_ICON" message. The message body is the JSON array
	 * of those entities. If every icon already exists, the list is empty and the message still
	 * goes out, carrying "[]".
	 */
	private void checkAppIcons(List<AppEntity> appEntityList) {

		List<AppEntity> appToRefresh = new ArrayList<AppEntity>();
		for (AppEntity appEntity : appEntityList) {
			File icon = new File(getFilesDir().getPath() + "/"
					+ appEntity.getPackageActivityName() + ".png");
			if (!icon.exists()) {
				appToRefresh.add(appEntity);
			}
		}

		// Uri fields have no default Gson mapping, so UriSerializer is registered to write them.
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(Uri.class, new UriSerializer()).create();
		WearApiHelper.getInstance(this).sendMessageToCurrentNode(
				"/GET_APP_ICON", gson.toJson(appToRefresh).getBytes());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_apps);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        grid = (GridView) findViewById(R.id.apps);
		GAHelper.sendScreenView(this, "Favorite apps");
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
		// The check means a repeated resume never registers the same subscriber twice. It is
		// undone by the unregister in onPause.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		retrievePreferences();
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	/**
	 * Only sends the request. The list arrives later as an AppsReceivedEvent and is handled in
	 * onEvent. With no node, a toast is shown and the screen stays open; if the send fails, the
	 * toast is shown and the activity closes.
	 */
	private void retrievePreferences() {

		WearApiHelper.getInstance(this).sendMessageToCurrentNode(
				"/GET_APP_LIST",
				new WearApiHelper.IWearApiSendMessageListener() {

					@Override
					public void onNoNodeAvailable() {
						Toast.makeText(
								ManageAppsActivity.this,
								ManageAppsActivity.this
										.getString(R.string.not_connected),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onMessageSucceeded() {
					}

					@Override
					public void onMessageFailed() {
						Toast.makeText(
								ManageAppsActivity.this,
								ManageAppsActivity.this
										.getString(R.string.not_connected),
								Toast.LENGTH_LONG).show();
						finish();
					}
				});

	}

	/**
	 * The "MainThread" suffix makes EventBus deliver this on the UI thread. The adapter is null
	 * until onEvent has installed one, so an icon that arrives early is simply ignored.
	 */
	public void onEventMainThread(AppIconReceivedEvent event) {
		if(grid != null){
			AppAdapter adapter = (AppAdapter) grid.getAdapter();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Without the MainThread suffix, EventBus calls this on the posting thread. That is why
	 * setAdapter is handed to runOnUiThread.
	 */
	public void onEvent(AppsReceivedEvent event) {
		
		String apps = event.getApps();

		Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class,
				new UriDeserializer()).create();
		Type listType = new TypeToken<List<AppEntity>>() {
		}.getType();

		List<AppEntity> appEntityList = gson.fromJson(apps, listType);
        for (final AppEntity appEntity : appEntityList) {
        }

		final AppAdapter adapter = new AppAdapter(this, appEntityList,
				AppAdapter.AdapterType.BOOKMARK);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				grid.setAdapter(adapter);
			}
		});

		// The listener holds this call's adapter, so taps always act on the list most recently
		// received.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppEntity appEntity = adapter.getItem(position);

				// The on-top flag is flipped and the cell redrawn before the change is sent, so
				// the grid updates even if the send is slow.
				appEntity.setOnTop(!appEntity.isOnTop());
				adapter.notifyDataSetChanged();

				Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class,
						new UriSerializer()).create();
				// The node receives the single updated entity as JSON under the key "value".
				DataMap dataMap = new DataMap();
				dataMap.putString("value", gson.toJson(appEntity));
				WearApiHelper.getInstance(view.getContext())
						.putDataMapToCurrentNode("/UPDATE_APP", dataMap);
			}
		});
		checkAppIcons(appEntityList);
	}
}
