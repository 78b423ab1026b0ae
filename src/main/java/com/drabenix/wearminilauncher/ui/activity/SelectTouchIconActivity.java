/*
 * Lets the user pick one of the bundled assistive-touch icons from a grid and hands the chosen
 * index back to the caller. onCreate counts the files under assets/touch_icons once, and the
 * anonymous adapter serves that many cells, each loading ic_touch<position>.png through Picasso. A
 * tap sets RESULT_OK with the index and finishes. The Up button finishes with no result set, so
 * the caller sees a cancel.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.drabenix.wearminilauncher.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Picks the assistive-touch icon: a grid of the icons in assets/touch_icons (ic_touch0.png …);
 * the pick is returned as the int extra "SELECT_ICON_INDEX" with RESULT_OK.
 */
public class SelectTouchIconActivity extends BaseActionBarActivity {

    public static final String SELECT_ICON_INDEX = "SELECT_ICON_INDEX";

    private int mIconCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_touch_icon);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The count assumes the folder holds exactly ic_touch0.png to ic_touchN-1.png; if listing
        // fails, the grid is simply empty.
        try {
            mIconCount = getAssets().list("touch_icons").length;
        } catch (IOException e) {
            mIconCount = 0;
        }

        GridView grid = (GridView) findViewById(R.id.icons);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mIconCount;
            }

            @Override
            public Object getItem(int position) {
                // Items are just their positions, which are also the icon indices returned to the
                // caller.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused as they are; Picasso cancels any earlier load into the
                // same ImageView, so a recycled cell shows only the icon of its new position.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = (ImageView) getLayoutInflater().inflate(R.layout.touch_icon_item, parent, false);
                }
                Picasso.with(SelectTouchIconActivity.this)
                        .load(Uri.parse(String.format("file:///android_asset/touch_icons/ic_touch%d.png", position)))
                        .into(image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(SELECT_ICON_INDEX, position));
                finish();
            }
        });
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
