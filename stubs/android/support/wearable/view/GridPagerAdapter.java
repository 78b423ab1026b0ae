/*
 * Stand-in for android.support.wearable.view.GridPagerAdapter (Android Wear support library).
 * This is a small replacement written for this project, not the real library.
 *
 * Supplies the pages of a GridViewPager, addressed by row and column. instantiateItem must add
 * the page's view to the container and return a key object; destroyItem must remove it again;
 * isViewFromObject tells whether a child view belongs to a key. notifyDataSetChanged() makes
 * the pager rebuild its current page.
 */
package android.support.wearable.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no startUpdate or finishUpdate hooks, unlike the library class, so subclasses do all their
 * work per page.
 */
public abstract class GridPagerAdapter {

    private final List<DataSetObserver> mObservers = new ArrayList<>();

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public abstract Object instantiateItem(ViewGroup container, int row, int column);

    public abstract void destroyItem(ViewGroup container, int row, int column, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public void notifyDataSetChanged() {
        for (DataSetObserver observer : new ArrayList<>(mObservers)) {
            observer.onChanged();
        }
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }
}
