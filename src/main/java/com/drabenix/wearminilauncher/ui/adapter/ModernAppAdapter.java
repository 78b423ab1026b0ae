/*
 * Splits the app list into pages of nine for a one-row wearable pager, each page a three-column
 * GridView backed by its own AppAdapter. The page count and each page's slice are computed from
 * the current list, and the click listener is handed to every page as it is created.
 */
package com.drabenix.wearminilauncher.ui.adapter;

import android.content.Context;
import android.support.wearable.view.GridPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drabenix.wearminilauncher.common.entity.AppEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the app drawer's layout "1": one row of pages, each a grid of up to APPS_PER_PAGE apps
 * drawn, styled and tapped like the grid layout (AppAdapter).
 */
public class ModernAppAdapter extends GridPagerAdapter {

    private static final int COLUMNS = 3;
    private static final int APPS_PER_PAGE = COLUMNS * 3;

    private final Context context;
    private List<AppEntity> apps;
    private IOnAppClickedListener listener;

    public ModernAppAdapter(Context context, List<AppEntity> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setListener(IOnAppClickedListener listener) {
        this.listener = listener;
    }

    /** Replaces the apps and redraws the current page. */
    public void setApps(List<AppEntity> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        // Ceiling division: 10 apps give (10 + 8) / 9 = 2 pages, and an empty list gives none.
        return (apps.size() + APPS_PER_PAGE - 1) / APPS_PER_PAGE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int row, int column) {
        int from = column * APPS_PER_PAGE;
        // Page 1 of 10 apps covers index 9 only; the slice is copied, so the page owns a list that
        // later setApps calls don't touch.
        AppAdapter pageAdapter = new AppAdapter(context, new ArrayList<>(apps.subList(from, Math.min(from + APPS_PER_PAGE, apps.size()))));
        // The listener is read at creation, so set it before pages are built; pages already made
        // keep the old one.
        pageAdapter.setListener(listener);
        GridView page = new GridView(context);
        page.setNumColumns(COLUMNS);
        page.setAdapter(pageAdapter);
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int row, int column, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
