/*
 * Builds a list of system widgets and phone apps for the user to pick from, and returns the choice
 * to the caller. The system widgets come from AssistiveOptions.systemWidgets. Those already named
 * in the "assistive_optins" preference are left out, and so are those whose client app the Unread*
 * checks report as missing. The apps come from the JSON list stored under "app_list_storage" and
 * are sorted with on-top entries first, then by name. Tapping a row sets RESULT_OK with an
 * "APP_ID" extra and finishes the activity. The adapter only ever reads mAppList, and loadAppList
 * replaces that list in full.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.AssistiveOptions;
import com.drabenix.wearminilauncher.common.UriDeserializer;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.drabenix.wearminilauncher.core.unread_notification.UnreadCalendar;
import com.drabenix.wearminilauncher.core.unread_notification.UnreadCall;
import com.drabenix.wearminilauncher.core.unread_notification.UnreadEmail;
import com.drabenix.wearminilauncher.core.unread_notification.UnreadMessage;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectInteractiveOptionsActivity extends BaseActionBarActivity {

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public ImageView appIcon;
        public TextView appName;
        public ImageView moreButton;
    }

    /**
     * These flags are set in onCreate before loadAppList runs, and loadAppList reads them to drop
     * widgets that have no client.
     */
    private boolean mHaveGmailClient;
    private boolean mHaveCalendarClient;
    private boolean mHaveMessageClient;
    private boolean mHavePhoneCallClient;
    private List<AppItem> mAppList;
    private ListView mAppListView;

    /**
     * Stays null when the preference is missing or cannot be parsed. In that case only system
     * widgets are listed.
     */
    private List<AppEntity> appEntityList;

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mAppList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when the list has no recycled view to reuse; otherwise
            // the cached holder is read from the tag.
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(SelectInteractiveOptionsActivity.this,
                        R.layout.app_item, null);
                viewHolder.appIcon = (ImageView) convertView
                        .findViewById(R.id.appIcon);
                viewHolder.appName = (TextView) convertView
                        .findViewById(R.id.appName);
                viewHolder.moreButton = (ImageView) convertView
                        .findViewById(R.id.more);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AppItem item = mAppList.get(position);
            
            // For an app row whose icon could not be loaded in loadAppList, loading is tried again
            // each time the row is drawn. That way an icon file written later still appears, and
            // once it loads it is kept on the item. System rows have a null app, so they never
            // take this path.
            if(item.icon == null && item.app != null){
    			File icon = new File(getFilesDir().getPath() + "/" + item.app.getPackageActivityName() + ".png");
    			if(icon.exists()){
    				Bitmap bitmap = BitmapFactory.decodeFile(icon.getPath());  
    				if(bitmap != null){
    					item.icon = bitmap;
    				}
    			}
            }

            // A null icon clears the image, so a recycled row does not keep the previous row's
            // picture.
            viewHolder.appIcon.setImageBitmap(item.icon);
            viewHolder.appName.setText(item.appName);
            // Only the "system.gmail" widget shows the extra button, which opens the label
            // chooser. Every other row hides it, so a recycled row cannot carry it over.
            if (item.isSystem && item.systemWidget.appId.equals("system.gmail")) {
                viewHolder.moreButton.setVisibility(View.VISIBLE);
                viewHolder.moreButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        startActivity(new Intent(view.getContext(), GmailLableChooserActivity.class));
                    }
                });
            } else {
                viewHolder.moreButton.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_interactive_options);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Any exception while reading or parsing is ignored, which leaves appEntityList null.
        try{
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String appEntityListStr = prefs.getString("app_list_storage", "");
            Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class,
                    new UriDeserializer()).create();
            Type listType = new TypeToken<List<AppEntity>>() {
            }.getType();
            appEntityList = gson.fromJson(appEntityListStr, listType);
        } catch (Exception e){
        }

        mAppListView = (ListView) findViewById(R.id.listview);
        // Created before setAdapter, because getCount reads it as soon as the adapter is attached.
        mAppList = new ArrayList<>();
        mAppListView.setAdapter(mAdapter);
        mAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                AppItem item =  mAppList.get(position);
                String appId;
                // A system row returns its widget's appId. An app row returns "app_record#"
                // followed by its id, so an app with id 42 gives "app_record#42".
                if(item.isSystem){
                    appId = item.systemWidget.appId;
                } else {
                    appId = "app_record#" + item.app.getId();
                }
                Intent i = new Intent();
                i.putExtra("APP_ID", appId);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        // Each check decides whether the matching system widget can be offered.
        mHaveGmailClient = new UnreadEmail(this, null).isIntentPackageExist();
        mHaveCalendarClient = new UnreadCalendar(this, null).isIntentPackageExist();
        mHaveMessageClient = new UnreadMessage(this, null).isIntentPackageExist();
        mHavePhoneCallClient = new UnreadCall(this, null).isIntentPackageExist();

        loadAppList();

    }

    public void loadAppList() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved value is tested as one raw string, so the default from AssistiveOptions
        // applies only when nothing has been saved yet.
        String assistiveOptins = sp.getString("assistive_optins", AssistiveOptions.getDefaultOptions(this));
        
        List<AppItem> appList = new ArrayList<>();
        for (int i = 0; i < AssistiveOptions.systemWidgets.length; i++) {
            AssistiveOptions.SystemWidget systemWidget = AssistiveOptions.systemWidgets[i];
            // This is a substring test on the stored string. Any widget whose appId appears
            // anywhere in it is treated as already chosen and is not listed.
            if(assistiveOptins.contains(systemWidget.appId)){
            	continue;
            }
            if ("system.gmail".equals(systemWidget.appId)
                    && !mHaveGmailClient) { //If gmail client is not there then skip
                continue;
            }
            if ("system.calendar".equals(systemWidget.appId)
                    && !mHaveCalendarClient) { //If calendar client is not there then skip
                continue;
            }
            if ("system.phonecall".equals(systemWidget.appId)
                    && !mHavePhoneCallClient) { //If phone call client is not there then skip
                continue;
            }
            if ("system.instantmessage".equals(systemWidget.appId)
                    && !mHaveMessageClient) { //If instant message client is not there then skip
                continue;
            }
            AppItem item = new AppItem();
            item.appName = getResources().getString(systemWidget.appName);
            item.isSystem = true;
            item.systemWidget = systemWidget;
            item.icon = BitmapFactory.decodeResource(this.getResources(), systemWidget.appIcon);
            appList.add(item);
        }
        
        if(appEntityList != null){
            // Sorts the stored list in place. An on-top "Maps" comes before a non-on-top "Alarm",
            // and two entries with the same flag are ordered by name.
            Collections.sort(appEntityList, new Comparator<AppEntity>() {
                public int compare(final AppEntity a, final AppEntity b) {
                    if (a.isOnTop() && !b.isOnTop()) {
                        return -1;
                    } else if (!a.isOnTop() && b.isOnTop()) {
                        return 1;
                    } else {
                        return a.getName().compareTo(b.getName());
                    }
                }
            });
            String path = getFilesDir().getPath();
            for (AppEntity app : appEntityList) {
                // The launcher's own package is never offered as a choice.
                if (app.getPackageName().equals("com.drabenix.wearminilauncher")) {
                    continue;
                }
                AppItem item = new AppItem();
                item.appName = app.getName();
                File icon = new File(path + "/" + app.getPackageActivityName() + ".png");
                if(icon.exists()){
                    Bitmap bitmap = BitmapFactory.decodeFile(icon.getPath());
                    if(bitmap != null){
                        item.icon = bitmap;
                    }
                }
                item.app = app;
                appList.add(item);
            }
        }
        // The list is replaced in full and then the adapter is notified, so the view redraws from
        // the new contents.
        mAppList = appList;
        mAdapter.notifyDataSetChanged();
    }
    /**
     * A row is either a system widget, with isSystem true and systemWidget set, or an app, with
     * app set. getView and the click handler depend on that pairing.
     */
    private class AppItem {
        public String appName;
        public Bitmap icon;
        public AppEntity app;
        public boolean isSystem;
        public AssistiveOptions.SystemWidget systemWidget;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
