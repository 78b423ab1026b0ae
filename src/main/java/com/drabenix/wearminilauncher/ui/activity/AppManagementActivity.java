/*
 * Shows a wearable list of actions for one app record, loaded by the "id" extra. Two rows toggle
 * whether the app is excluded and whether it is kept on top. Two rows ask the paired phone to
 * uninstall the app or show its info. Rows are built after the watch layout inflates, each holding
 * two images and a flag that picks one of them. A click on a toggle changes and saves the
 * AppEntity, then flips the matching row's flag so the icon follows the stored value.
 * Utils.stopService runs when this screen resumes and Utils.startService when it pauses.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.Utils;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.entity.AppEntity;
import com.drabenix.wearminilauncher.entities.AppManagementItem;
import com.drabenix.wearminilauncher.ui.adapter.AppManagementAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppManagementActivity extends Activity implements WearableListView.ClickListener {
    private AppManagementAdapter adapter;
    private WearableListView listView;
    private AppEntity app;
    private WatchViewStub stub;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);

        // The launching intent must carry extras with a long "id", because getExtras() is
        // dereferenced directly. The id is then used to look up the AppEntity row.
        long id = getIntent().getExtras().getLong("id");
        app = AppEntity.findById(AppEntity.class, id);
        if (app == null) {
            finish();
        }

        // The list view only exists once the stub has inflated its layout, so building the adapter
        // waits for this callback. refreshAdapter depends on listView being set here.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                listView = (WearableListView) stub.findViewById(R.id.sample_list_view);
                AppManagementActivity.this.stub = stub;
                refreshAdapter();
            }
        });
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    /**
     * Adds one row per enum entry in declaration order, so a row's position equals its entry's id,
     * which onClick maps back through getById. Entries whose image is -1 (BOOKMARK, HIDE) become
     * toggles with unchecked/checked images. The other entries use their own image for both
     * states, so their flag never changes what they show.
     */
    private void refreshAdapter() {
        final List<AppManagementItem> items = new ArrayList<>();
        for (AppManagementEntry appManagementEntry : AppManagementEntry.values()) {
            int imagePrimary = appManagementEntry.getImage();
            int imageAlternative = appManagementEntry.getImage();
            if (imagePrimary == -1) {
                imagePrimary = R.drawable.ic_unchecked;
                imageAlternative = R.drawable.ic_check;
            }

            // Example: HIDE with app.isExcluded() true gives imagePrimary ic_unchecked,
            // imageAlternative ic_check and useAlternative true. UNINSTALL keeps ic_delete twice
            // with useAlternative false.
            boolean useAlternative = false;
            switch (appManagementEntry) {
                case HIDE:
                    if (app != null) {
                        useAlternative = app.isExcluded();
                    }
                    break;
                case BOOKMARK:
                    if (app != null) {
                        useAlternative = app.isOnTop();
                    }
                    break;
            }
            items.add(new AppManagementItem(imagePrimary, imageAlternative, getString(appManagementEntry.getTitle()),
                    useAlternative, appManagementEntry));
        }

        adapter = new AppManagementAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setClickListener(this);
    }

    /**
     * The stop call runs before super.onResume and the start call before super.onPause, so the two
     * calls bracket the time this screen is in front.
     */
    @Override
    protected void onResume() {
        Utils.stopService(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Utils.startService(this);
        super.onPause();
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Position works as an id only because refreshAdapter adds rows in enum order. getById
        // returns BOOKMARK for any unmatched position.
        switch (AppManagementEntry.getById(viewHolder.getPosition())) {
            case HIDE:
                // The stored flag is flipped and saved before swapValue flips the row. Both stay
                // in step because refreshAdapter seeded the row from the same field.
                app.setExcluded(!app.isExcluded());
                app.save();

                swapValue(AppManagementEntry.HIDE);
                break;

            case BOOKMARK:
                app.setOnTop(!app.isOnTop());
                app.save();

                swapValue(AppManagementEntry.BOOKMARK);
                break;
            case UNINSTALL:
                // The package name travels as bytes in the platform default charset, and the path
                // "/UNINSTALL" names the action for the receiving node.
                WearApiHelper.getInstance(this).sendMessageToCurrentNode("/UNINSTALL", app.getPackageName().getBytes());
                openOnPhone();
                break;
            case INFO:
                WearApiHelper.getInstance(this).sendMessageToCurrentNode("/INFO", app.getPackageName().getBytes());
                openOnPhone();
                break;
        }
    }

    /**
     * Flips useAlternative on every item with this entry; with one row per entry that is a single
     * row. The list is handed back and the adapter notified so the row rebinds with its other
     * image.
     */
    private void swapValue(final AppManagementEntry appManagementEntry) {
        final List<AppManagementItem> items = adapter.getItems();
        for (AppManagementItem appManagementItem : items) {
            if (appManagementItem.appManagementEntry == appManagementEntry) {
                appManagementItem.useAlternative = !appManagementItem.useAlternative;
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void openOnPhone() {
        // NEW_TASK | CLEAR_TASK start the confirmation in a fresh task, showing the open-on-phone
        // animation with the "more_on_phone" text.
        Intent intent = new Intent(this, ConfirmationActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION)
                .putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.more_on_phone));
        startActivity(intent);
    }

    /**
     * id is the row position, image is a drawable resource or -1 for a check-style toggle row, and
     * title is a string resource used as the row label.
     */
    public enum AppManagementEntry {
        BOOKMARK(0, -1, R.string.bookmark),
        HIDE(1, -1, R.string.hide),
        UNINSTALL(2, R.drawable.ic_delete, R.string.uninstall),
        INFO(3, R.drawable.ic_info, R.string.info);

        private final int id;
        private final int image;
        private final int title;

        AppManagementEntry(int id, int image, int title) {
            this.id = id;
            this.image = image;
            this.title = title;
        }

        /**
         * Linear search over the four values; any id without a match, for example 7, yields
         * BOOKMARK.
         */
        public static AppManagementEntry getById(int id) {
            for (final AppManagementEntry appManagementEntry : values()) {
                if (appManagementEntry.getId() == id) {
                    return appManagementEntry;
                }
            }
            return BOOKMARK;
        }

        public int getId() {
            return id;
        }

        public int getImage() {
            return image;
        }

        public int getTitle() {
            return title;
        }
    }
}
