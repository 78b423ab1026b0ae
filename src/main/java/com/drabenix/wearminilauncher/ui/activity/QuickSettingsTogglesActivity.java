/*
 * Lets the user choose which quick-settings toggles are shown and in what order. The shown entries
 * are stored as a JSON array of entry ids under the "quick_settings_entries" preference, with a
 * default of [0,1,2,3,4,5]. getShownEntries loads them into QuickSettingsTogglesAdapter. Dragging
 * a row, dismissing one by swipe, or adding one from the "add" submenu each calls
 * adapter.saveShownEntries. Dismissals and additions then rebuild the submenu from the stored
 * list, so it offers only entries that are not currently shown. The submenu and the add item are
 * fields set in onCreateOptionsMenu, so reloadSubMenu can run only after the options menu exists.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.github.mrengineer13.snackbar.SnackBar;
import com.haibison.android.lockpattern.LockPatternActivity;
import com.haibison.android.lockpattern.util.Settings;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.DrawableUtils;
import com.drabenix.wearminilauncher.common.QuickSettingsEntry;
import com.drabenix.wearminilauncher.ui.adapter.QuickSettingsTogglesAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class QuickSettingsTogglesActivity extends BaseActionBarActivity {

    private MenuItem mAddMenuItem;

    private static final String TAG = QuickSettingsTogglesActivity.class.getSimpleName();

    private DynamicListView list;

    private QuickSettingsTogglesAdapter adapter;

    private SharedPreferences sharedPreferences;

    private static final int REQ_CREATE_PATTERN = 2;

    private SubMenu quickSettingsSubMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getExtras();

        setContentView(R.layout.activity_quick_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list = (DynamicListView) findViewById(R.id.dynamiclistview);

        // This must be assigned before getShownEntries is called on the next statement, because
        // that method reads it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        adapter = new QuickSettingsTogglesAdapter(this, getShownEntries());
        // Swiped rows go through the timed-undo wrapper. The removal reaches MyOnDismissCallback
        // with the same adapter instance that is saved elsewhere.
        list.setAdapter(new TimedUndoAdapter(adapter, this, new MyOnDismissCallback(adapter)));

        list.enableDragAndDrop();
        // A drag can start from a row's view with id grip, and a long press anywhere on the row
        // also starts one (see MyOnItemLongClickListener).
        list.setDraggableManager(new TouchViewDraggableManager(R.id.grip));
        list.setOnItemLongClickListener(new MyOnItemLongClickListener(list));

        // Only the resulting order is saved; the two positions are not needed because the adapter
        // already holds the moved order.
        list.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int newPosition, int oldPosition) {
                adapter.saveShownEntries();
            }
        });

        list.enableSimpleSwipeUndo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quick_settings, menu);
        mAddMenuItem = menu.findItem(R.id.menu_add);
        quickSettingsSubMenu = menu.findItem(R.id.menu_add).getSubMenu();
        reloadSubMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void reloadSubMenu(){
        // The candidates are all enum values minus the shown ones, using enum equality. When every
        // value is already shown, nothing is left, and the add item is disabled and greyed with a
        // 0xFFCCCCCC multiply filter.
        final List<QuickSettingsEntry> missingEntries = new ArrayList<>(Arrays.asList(QuickSettingsEntry.values()));
        missingEntries.removeAll(getShownEntries());
        // The submenu is cleared first so that a rebuild after each add or dismiss does not
        // duplicate items.
        quickSettingsSubMenu.clear();
        if(missingEntries.isEmpty()){
            mAddMenuItem.setEnabled(false);
            mAddMenuItem.getIcon().setColorFilter(0xFFCCCCCC, PorterDuff.Mode.MULTIPLY);
        }else{
            mAddMenuItem.setEnabled(true);
            mAddMenuItem.getIcon().clearColorFilter();
            for(final QuickSettingsEntry entry :  missingEntries){
                // The menu icon is the entry's first drawable, tinted black.
                quickSettingsSubMenu.add(getString(entry.getTitle()))
                        .setIcon(DrawableUtils.getTintedDrawable(this, entry.getDrawables()[0], Color.parseColor("#000000")))
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // A new entry goes at the end: its position equals the current
                                // count. It is saved before reloadSubMenu runs, because
                                // reloadSubMenu reads the stored preference rather than the
                                // adapter.
                                adapter.add(adapter.getCount(), entry);
                                adapter.saveShownEntries();
                                reloadSubMenu();
                                return false;
                            }
                        });
            }
        }
    }

    /**
     * Each stored id is mapped through QuickSettingsEntry.getById. If the string cannot be parsed,
     * the error is printed and an empty list is returned. If it fails partway through, the entries
     * read so far are kept.
     */
    private List<QuickSettingsEntry> getShownEntries(){
        List<QuickSettingsEntry> shownEntries = new ArrayList<>();
        String shownEntriesStr = sharedPreferences.getString("quick_settings_entries", "[0,1,2,3,4,5]");
        try {
            JSONArray jsonArray = new JSONArray(shownEntriesStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                shownEntries.add(QuickSettingsEntry.getById(jsonArray.getInt(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return shownEntries;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Builds a red snackbar whose retry action opens LockPatternActivity in create-pattern mode.
     * Before that, the minimum pattern length is set to 3 dots. The result comes back under
     * REQ_CREATE_PATTERN.
     */
    private void showPatternError(){

        new SnackBar.Builder(QuickSettingsTogglesActivity.this)
                .withMessageId(R.string.lock_pattern_send_failed)
                .withTextColorId(R.color.red)
                .withActionMessageId(R.string.retry)
                .withOnClickListener(new SnackBar.OnMessageClickListener() {
                    @Override
                    public void onMessageClick(Parcelable token) {
                        Settings.Display.setMinWiredDots(QuickSettingsTogglesActivity.this, 3);
                        Intent intent = new Intent( LockPatternActivity.ACTION_CREATE_PATTERN, null, QuickSettingsTogglesActivity.this, LockPatternActivity.class);
                        startActivityForResult(intent, REQ_CREATE_PATTERN);
                    }
                })
                .show();
    }

    private class MyOnDismissCallback implements OnDismissCallback {

        private final ArrayAdapter<QuickSettingsEntry> mAdapter;

        MyOnDismissCallback(final ArrayAdapter<QuickSettingsEntry> adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
            for (int position : reverseSortedPositions) {
                if (position < mAdapter.getCount()) {
                    mAdapter.remove(position);
                }
            }
            // Saved before reloadSubMenu so that the dismissed entry shows up again as an option
            // to add.
            adapter.saveShownEntries();
            reloadSubMenu();
        }

    }

    private static class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        private final DynamicListView mListView;

        MyOnItemLongClickListener(final DynamicListView listView) {
            mListView = listView;
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (mListView != null) {
                mListView.startDragging(position - mListView.getHeaderViewsCount());
            }
            return true;
        }
    }
}
