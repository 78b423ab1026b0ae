/*
 * Stand-in for android.support.wearable.view.GridViewPager (Android Wear support library).
 * This is a small replacement written for this project, not the real library.
 *
 * Shows one page of its GridPagerAdapter at a time, at (row, column). A vertical swipe moves to
 * the previous/next row (column 0), a horizontal swipe to the previous/next column of the row.
 * Only the current page exists; the adapter's destroyItem is called when the pager moves away.
 */
package android.support.wearable.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {

    private GridPagerAdapter mAdapter;
    private Object mCurrentObject;
    private int mRow;
    private int mColumn;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage(mRow, mColumn, true);
        }
    };

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(GridPagerAdapter adapter) {
        destroyCurrent();
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mRow = 0;
        mColumn = 0;
        showPage(0, 0, true);
    }

    public GridPagerAdapter getAdapter() {
        return mAdapter;
    }

    /** Moves to the given page (clamped to the adapter's bounds). */
    public void setCurrentItem(int row, int column) {
        showPage(row, column, false);
    }

    private void destroyCurrent() {
        if (mAdapter != null && mCurrentObject != null) {
            mAdapter.destroyItem(this, mRow, mColumn, mCurrentObject);
        }
        mCurrentObject = null;
    }

    private void showPage(int row, int column, boolean force) {
        if (mAdapter == null) {
            return;
        }
        int rows = mAdapter.getRowCount();
        if (rows <= 0) {
            destroyCurrent();
            return;
        }
        row = Math.max(0, Math.min(row, rows - 1));
        int columns = mAdapter.getColumnCount(row);
        column = columns <= 0 ? 0 : Math.max(0, Math.min(column, columns - 1));
        if (!force && mCurrentObject != null && row == mRow && column == mColumn) {
            return;
        }
        destroyCurrent();
        mRow = row;
        mColumn = column;
        if (columns > 0) {
            mCurrentObject = mAdapter.instantiateItem(this, row, column);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP: {
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                mDragging = false;
                if (Math.max(Math.abs(dx), Math.abs(dy)) > mTouchSlop * 3) {
                    if (Math.abs(dy) > Math.abs(dx)) {
                        // A release switches pages at once, with no scroll animation. The library
                        // pager instead moves pages with the finger and settles them with a
                        // scroll.
                        showPage(mRow + (dy < 0 ? 1 : -1), 0, false);
                    } else {
                        showPage(mRow, mColumn + (dx < 0 ? 1 : -1), false);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
