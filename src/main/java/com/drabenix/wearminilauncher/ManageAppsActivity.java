/*
 * Shows the watch's app list in a grid and lets the user toggle each app's on-top flag. onResume
 * calls retrievePreferences, which turns on the title-bar spinner and sends "/GET_APP_LIST" to the
 * watch. The answer comes back as ACTION_APP_LIST_RECEIVED through the local receiver, which
 * onCreate registers and onDestroy removes. The receiver fills the grid, turns each tap into an
 * "/UPDATE_APP" message, and asks the watch for every icon missing from the files directory.
 * ACTION_APP_ICON_RECEIVED then redraws the grid.
 */
package com.drabenix.wearminilauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drabenix.wearminilauncher.common.UriDeserializer;
import com.drabenix.wearminilauncher.common.UriSerializer;
import com.drabenix.wearminilauncher.common.WearApiHelper;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.service.WearableMessageListenerService;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ManageAppsActivity extends Activity {

	private static final String TAG = ManageAppsActivity.class.getSimpleName();
	private GridView grid;

	/**
	 * The list arrives as a JSON array in the APP_LIST extra, put there by
	 * WearableMessageListenerService.onDataChanged; an action outside the two in onCreate's filter
	 * matches neither branch.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					WearableMessageListenerService.ACTION_APP_LIST_RECEIVED)) {
				final String apps = intent.getExtras().getString(
						WearableMessageListenerService.APP_LIST);
				// Uri fields are read through UriDeserializer here, and the matching UriSerializer
				// is used whenever entities are sent back to the watch.
				Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class,
						new UriDeserializer()).create();
				// The anonymous TypeToken subclass keeps the full element type List<AppEntity>,
				// which erasure would lose with a plain List.class.
				Type listType = new TypeToken<List<AppEntity>>() {
				}.getType();

				final List<AppEntity> appEntityList = gson.fromJson(apps,
						listType);
				for (AppEntity entity : appEntityList) {

				}

				final AppAdapter adapter = new AppAdapter(
						ManageAppsActivity.this, appEntityList, AppAdapter.AdapterType.BOOKMARK);

				grid.setAdapter(adapter);
				setProgressBarIndeterminateVisibility(false);

				// Each arriving list installs a new listener that captures the new adapter, so
				// taps always act on the list currently shown.
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped entity is changed in place, so the redraw shows the new flag
						// from the same object, and only that one entity goes back to the watch as
						// JSON.
						AppEntity appEntity = adapter.getItem(position);
						appEntity.setOnTop(!appEntity.isOnTop());
						adapter.notifyDataSetChanged();
						Gson gson = new GsonBuilder().registerTypeAdapter(
								Uri.class, new UriSerializer()).create();
						WearApiHelperDevice
								.getInstance()
								.sendMessage("/UPDATE_APP",
										gson.toJson(appEntity).getBytes(), null);
					}
				});

				checkAppIcons(appEntityList);

			} else if (intent.getAction().equals(
					WearableMessageListenerService.ACTION_APP_ICON_RECEIVED)) {
				((AppAdapter)grid.getAdapter()).notifyDataSetChanged();
			}
		}
	};

	/**
	 * Collects apps that have no "<id><name>.png" in the files directory (id 7 and name Maps look
	 * for 7Maps.png) and asks for all their icons in one "/GET_APP_ICON" message; the message goes
	 * out even when nothing is missing, carrying "[]".
	 */
	private void checkAppIcons(List<AppEntity> appEntityList) {
		List<AppEntity> appToRefresh = new ArrayList<AppEntity>();

		for (AppEntity appEntity : appEntityList) {
			File icon = new File(getFilesDir().getPath() + "/"
					+ appEntity.getId() + appEntity.getName() + ".png");
			if (!icon.exists()) {
				appToRefresh.add(appEntity);
			}
		}

		Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class,
				new UriSerializer()).create();
		WearApiHelperDevice.getInstance().sendMessage("/GET_APP_ICON",
				gson.toJson(appToRefresh).getBytes(), null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView add content,
		// or the spinner used below is not available.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_apps);
		grid = (GridView) findViewById(R.id.apps);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WearableMessageListenerService.ACTION_APP_LIST_RECEIVED);
		intentFilter.addAction(WearableMessageListenerService.ACTION_APP_ICON_RECEIVED);
		// Registered here rather than in onResume, so a list that arrives while the activity is
		// paused still fills the grid.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list is asked for again each time the activity returns to the foreground.
		retrievePreferences();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		super.onDestroy();

	}

	private void retrievePreferences() {

		setProgressBarIndeterminateVisibility(true);

		// With no node, the spinner stops and a toast shows while the screen stays open; on
		// failure the same toast shows and the activity closes. On success the spinner keeps
		// running until the list broadcast turns it off.
		WearApiHelperDevice.getInstance().sendMessage("/GET_APP_LIST",
				new byte[0], new WearApiHelper.IWearApiSendMessageListener() {

					@Override
					public void onNoNodeAvailable() {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(ManageAppsActivity.this,
								getString(R.string.not_connected),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onMessageSucceeded() {

					}

					@Override
					public void onMessageFailed() {
						setProgressBarIndeterminateVisibility(false);
						Toast.makeText(ManageAppsActivity.this,
								getString(R.string.not_connected),
								Toast.LENGTH_LONG).show();

						ManageAppsActivity.this.finish();
					}
				});

	}

}
