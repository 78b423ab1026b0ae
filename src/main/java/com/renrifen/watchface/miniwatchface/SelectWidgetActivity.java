/*
 * Lets the user choose what a watch-face slot, named by the PREFERENCE_KEY extra, should trigger:
 * a built-in system widget or an app installed on the watch. onCreate shows a loading dialog,
 * registers for EventBus events and sends "/GET_APP_LIST" to the current wearable node. When the
 * AppsReceivedEvent reply arrives, mAppList is rebuilt from the filtered system widgets plus the
 * sorted apps, and icons not yet cached as PNG files are requested with "/GET_APP_ICON". Each
 * AppIconReceivedEvent only redraws the list, so getView reads any icon files that now exist.
 * Tapping a row returns the key, the value and an optional extra as the activity result; Fit-based
 * widgets first need a Google Fit connection.
 */
package com.renrifen.watchface.miniwatchface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.UriDeserializer;
import com.drabenix.wearminilauncher.common.UriSerializer;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.AppIconReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.AppsReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.ConnectWithFitEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectWidgetActivity extends BaseActionBarActivity
{
	/**
	 * Intent extra names, used for the incoming slot key and for the returned result.
	 */
	public static final String PREFERENCE_KEY = "PREFERENCE_KEY";
	public static final String PREFERENCE_VALUE = "PREFERENCE_VALUE";
	public static final String PREFERENCE_EXTRA = "PREFERENCE_EXTRA";

	/**
	 * One built-in widget. appIcon is a drawable resource id, and the filtering in
	 * onEventMainThread compares it to tell battery and Fit widgets apart.
	 */
	private class SystemWidget
	{
		public String appName;
		public String appId;
		public int appIcon;

		public SystemWidget(String appName, String appId, int appIcon)
		{
			this.appIcon = appIcon;
			this.appId = appId;
			this.appName = appName;
		}
	}

	/**
	 * One list row. When isSystem is true, systemWidget is set and app stays null; otherwise app
	 * is set. icon may stay null until a cached PNG can be decoded.
	 */
	private class AppItem
	{
		public String appName;
		public boolean isSystem;
		public SystemWidget systemWidget;
		public Bitmap icon;
		public AppEntity app;
	}
	
	/**
	 * Slot key from the extras. It stays null when the activity starts without extras, and then
	 * clicks return nothing.
	 */
	private String mKey;
	private Context mContext;
	private AlertDialog mPromptDlg;
	private List<AppItem> mAppList;
	private ListView mAppListView;
	private boolean isHuaweiWatchFace;
	private boolean isHuaweiCenter;
	private GoogleFit mFit;
	
	/**
	 * Reads mAppList, which onEventMainThread replaces as a whole object and does not change in
	 * place.
	 */
	private BaseAdapter mAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return mAppList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(SelectWidgetActivity.this, R.layout.app_item, null);
				holder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
				holder.appName = (TextView) convertView.findViewById(R.id.appName);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Loads the icon lazily from the cache file named after the package activity name. A
			// missing or undecodable file leaves icon null, so the next getView for this row tries
			// again.
			if (mAppList.get(position).icon == null && mAppList.get(position).app != null)
			{
				File image = new File(getFilesDir().getPath() + "/" + mAppList.get(position).app.getPackageActivityName() + ".png");
				if (image.exists())
				{
					Bitmap bit = BitmapFactory.decodeFile(image.getPath());
					if (bit != null)
					{
						mAppList.get(position).icon = bit;
					}
				}
			}

			holder.appIcon.setImageBitmap(mAppList.get(position).icon);
			holder.appName.setText(mAppList.get(position).appName);

			return convertView;
		}
	};

	static class ViewHolder
	{
		public ImageView appIcon;
		public TextView appName;
	}

	/**
	 * Order matters: the filter in onEventMainThread uses index 0 ("None") and indices 0 to 2 by
	 * position, not by id.
	 */
	private SystemWidget[] mSystemWidget = {
			new SystemWidget("None", "system.null", R.drawable.ic_close),
			new SystemWidget("Active App List", "system.applist", R.drawable.ic_applist),
			new SystemWidget("Active Quick Settings", "system.quicksettings", R.drawable.ic_quicksettings),
			new SystemWidget("Cell phone WiFi toggle", "system.wifi", R.drawable.ic_wifi),
			new SystemWidget("Find my phone", "system.findmyphone", R.drawable.ic_ring),
			new SystemWidget("Cell phone Hotspot toggle", "system.hotspot", R.drawable.ic_hotspot),
			new SystemWidget("Weather", "system.weather", R.drawable.ic_black_weather_2),
			new SystemWidget("Cell phone battery indicator", "system.battery", R.drawable.ic_battery),
			new SystemWidget("Watch battery indicator", "system.watchbattery", R.drawable.ic_watch_battery),
			new SystemWidget("Daily calories expended", "system.calorie", R.drawable.ic_calorie),
			new SystemWidget("Daily steps count", "system.step_count", R.drawable.ic_step_count),
			new SystemWidget("Daily activity total duration", "system.activity_time", R.drawable.ic_activity_time),
			new SystemWidget("Daily distance covered", "system.distance_count", R.drawable.ic_distance_count),
			new SystemWidget("Active Wear Mini Launcher", "system.launcher", R.drawable.ic_wml_logo)
	};

	/**
	 * Collects the entities that have no cached PNG, serializes them to JSON with the Uri
	 * serializer and sends them to the watch. An empty list is still sent, as "[]".
	 */
	private void checkAppIcons(List<AppEntity> appEntityList)
	{
		List<AppEntity> list = new ArrayList<>();
		String filespath = getFilesDir().getPath();
		for (AppEntity ae : appEntityList)
		{
			File image = new File(filespath + "/" + ae.getPackageActivityName() + ".png");
			if (!image.exists())
			{
				list.add(ae);
			}
		}

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new UriSerializer())
                .create();
		
		WearApiHelper.getInstance(this).sendMessageToCurrentNode("/GET_APP_ICON", gson.toJson(list).getBytes());
	}
	
	private ArrayList<String> keys;
	/**
	 * appIds of the widgets that need a Google Fit connection before they can be returned.
	 */
	private ArrayList<String> fitapps;
	
	/**
	 * Every result goes to mFit before the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mFit != null)
			mFit.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		mFit = new GoogleFit(mContext);
		keys = new ArrayList<>();
		keys.add("system.launcher");
		keys.add("system.wifi");
		keys.add("system.findmyphone");
		fitapps = new ArrayList<>();
		fitapps.add("system.calorie");
		fitapps.add("system.step_count");
		fitapps.add("system.activity_time");
		fitapps.add("system.distance_count");
		setContentView(R.layout.activity_select_widget);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Interactive Options");
		// Without extras, mKey stays null and both Huawei flags stay false. "left_widget" is used
		// only when extras exist but do not contain the key.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mKey = extras.getString(PREFERENCE_KEY, "left_widget");
			isHuaweiWatchFace = extras.getBoolean("huawei", false);
			isHuaweiCenter = extras.getBoolean("huawei_center_widget", false);
		}

		mAppListView = (ListView) findViewById(R.id.appListView);
		mAppList = new ArrayList<>();
		mAppListView.setAdapter(mAdapter);
		mAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SelectWidgetActivity.ViewHolder holder = (SelectWidgetActivity.ViewHolder) view.getTag();
				final AppItem appItem = mAppList.get(position);

				if (mKey != null)
				{
					// Fit-based widgets need a Google Fit connection before they can be selected
					if (appItem.isSystem && fitapps.indexOf(appItem.systemWidget.appId) != -1)
					{
						// The result is set only after the connection succeeds. On failure nothing
						// is returned and the screen stays open.
						mFit.connect(new GoogleFit.ConnectCallback()
						{
							@Override
							public void onFailed()
							{
							}

							@Override
							public void onConnected()
							{
								EventBus.getDefault().post(new ConnectWithFitEvent());
								Intent intent = new Intent();
								intent.putExtra(PREFERENCE_KEY, mKey);
								// System rows return their appId, for example "system.step_count".
								// App rows return "app_record#" plus the entity id, for example
								// "app_record#5".
								intent.putExtra(PREFERENCE_VALUE, appItem.isSystem ? appItem.systemWidget.appId : "app_record#" + appItem.app.getId());
								if (!appItem.isSystem)
								{
									if (appItem.app != null)
									{
										// Builds a component-style string. Package "com.a.b" with
										// activity "com.a.b.Main" gives "com.a.b/.Main", because
										// replace removes every occurrence of the package text
										// from the activity name.
										intent.putExtra(PREFERENCE_EXTRA, appItem.app.getPackageName() + "/" + appItem.app.getActivityName().replace(appItem.app.getPackageName(), ""));
									}
								}
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						});
					}
					else
					{
						// Same result as the Fit branch, returned at once without a connection
						// step.
						Intent intent = new Intent();
						intent.putExtra(PREFERENCE_KEY, mKey);
						intent.putExtra(PREFERENCE_VALUE, appItem.isSystem ? appItem.systemWidget.appId : "app_record#" + appItem.app.getId());
						if (!appItem.isSystem)
						{
							if (appItem.app != null)
							{
								intent.putExtra(PREFERENCE_EXTRA, appItem.app.getPackageName() + "/" + appItem.app.getActivityName().replace(appItem.app.getPackageName(), ""));
							}
						}
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		});

		// The loading dialog stays up until the app list arrives or the activity is destroyed. The
		// custom view is set after show().
		View v = View.inflate(this, R.layout.loading, null);
		mPromptDlg = new AlertDialog.Builder(this, R.style.dialog).create();
		mPromptDlg.show();
		mPromptDlg.setContentView(v);

		// Registration happens before the request is sent, so the reply event cannot arrive while
		// nothing is subscribed.
		EventBus.getDefault().register(this);

		WearApiHelper.getInstance(this).sendMessageToCurrentNode("/GET_APP_LIST", new WearApiHelper.IWearApiSendMessageListener()
		{
			@Override
			public void onMessageSucceeded()
			{
				
			}

			// A failed send ends the screen. When no node is available, only a toast is shown, and
			// the loading dialog stays open.
			@Override
			public void onMessageFailed()
			{
				Toast.makeText(mContext, getString(R.string.not_connected), Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onNoNodeAvailable()
			{
				Toast.makeText(mContext, getString(R.string.not_connected), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// This pairs with the register call in onCreate. The loading dialog may still be up (a
		// failed send finishes the screen before the list arrives).
		EventBus.getDefault().unregister(this);
		mPromptDlg.dismiss();
		mFit.disconnect();
		
		super.onDestroy();
	}

	/**
	 * The event carries nothing that is read here. Redrawing makes getView retry loading the icon
	 * files for rows that still lack an icon.
	 */
	public void onEventMainThread(AppIconReceivedEvent event)
	{
		if (mAppListView != null)
		{
			BaseAdapter ad = (BaseAdapter) mAppListView.getAdapter();
			if (ad != null)
				ad.notifyDataSetChanged();
		}
	}

	/**
	 * Decodes the JSON app list with the Uri deserializer and builds the full row list before
	 * swapping it into the adapter.
	 */
	public void onEventMainThread(AppsReceivedEvent event)
	{
		mPromptDlg.dismiss();

		String jsonApps = event.getApps();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new UriDeserializer())
                .create();
		Type listType = new TypeToken<List<AppEntity>>() { }.getType();
		List<AppEntity> lst = gson.fromJson(jsonApps, listType);

		List<AppItem> appList = new ArrayList<>();

		for (int i = 0; i < mSystemWidget.length; ++i)
		{
			// For "interactive_options" only the first three widgets are offered (None, Active App
			// List, Active Quick Settings). Every other key gets all widgets except index 0,
			// "None". A null key (no extras) counts as any other key.
			if ((!"interactive_options".equals(mKey) || i <= 2) && ("interactive_options".equals(mKey) || i != 0))
			{
				// Huawei center slot only offers battery and Fit widgets; other Huawei slots hide battery widgets
				if ((isHuaweiWatchFace && !isHuaweiCenter && mSystemWidget[i].appIcon != R.drawable.ic_battery && mSystemWidget[i].appIcon != R.drawable.ic_watch_battery) ||
					isHuaweiWatchFace && isHuaweiCenter && (mSystemWidget[i].appIcon == R.drawable.ic_battery || mSystemWidget[i].appIcon == R.drawable.ic_watch_battery ||
							(mSystemWidget[i].appIcon == R.drawable.ic_calorie ||
							mSystemWidget[i].appIcon == R.drawable.ic_step_count ||
							mSystemWidget[i].appIcon == R.drawable.ic_activity_time ||
							mSystemWidget[i].appIcon == R.drawable.ic_distance_count)) ||
					(!isHuaweiWatchFace && mSystemWidget[i].appIcon != R.drawable.ic_watch_battery))
				{
					// Example counts. A non-Huawei face with key "left_widget" keeps indices 1 to
					// 13 minus the watch battery, which gives 12 rows. "interactive_options" keeps
					// indices 0 to 2, which gives 3 rows. A Huawei center slot keeps both
					// batteries and the four Fit widgets, which gives 6 rows.
					AppItem item = new AppItem();
					item.appName = mSystemWidget[i].appName;
					item.isSystem = true;
					item.systemWidget = mSystemWidget[i];
					// System icons are decoded from resources here, so getView never needs a file
					// for them, since app is null.
					item.icon = BitmapFactory.decodeResource(getResources(), mSystemWidget[i].appIcon);
					appList.add(item);
				}
			}
		}

        // The Huawei center slot lists only system widgets. It adds no apps and sends no icon
        // request.
        if (isHuaweiCenter)
        {
            mAppList = appList;
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            // Pinned entries (isOnTop) come first. Within each group, entries are ordered by name
            // using case-sensitive String.compareTo, so "Zed" sorts before "apple".
            Collections.sort(lst, new Comparator<AppEntity>()
            {
                public int compare(AppEntity lhs, AppEntity rhs)
                {
                    if (lhs.isOnTop() && !rhs.isOnTop())
                    {
                        return -1;
                    }
                    else if (!lhs.isOnTop() && rhs.isOnTop())
                    {
                        return 1;
                    }
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            String filespath = getFilesDir().getPath();

            for (AppEntity app : lst)
            {
                // The package "com.drabenix.wearminilauncher" is left out of the rows.
                // checkAppIcons still receives the full lst, so an icon for it may still be
                // requested.
                if (!app.getPackageName().equals("com.drabenix.wearminilauncher"))
                {
                    AppItem item = new AppItem();
                    item.appName = app.getName();
                    // Same cache-file naming as getView and checkAppIcons. A decode failure leaves
                    // icon null for getView to retry.
                    File image = new File(filespath + "/" + app.getPackageActivityName() + ".png");
                    if (image.exists())
                    {
                        Bitmap bit = BitmapFactory.decodeFile(image.getPath());
                        if (bit != null)
                        {
                            item.icon = bit;
                        }
                    }
                    item.app = app;
                    appList.add(item);
                }
            }

            mAppList = appList;
            mAdapter.notifyDataSetChanged();
            // The icon request goes out after the list is shown, so rows first appear without
            // their missing icons.
            checkAppIcons(lst);
        }
	}
}
