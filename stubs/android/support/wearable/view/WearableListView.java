/*
 * Stand-in for android.support.wearable.view.WearableListView (Android Wear support library).
 * This is a small replacement written for this project, not the real library.
 *
 * A vertical ListView. The Adapter creates one ViewHolder per visible row (rows are recycled
 * the ListView way) and binds it by position. A tap on a row calls
 * ClickListener.onClick(ViewHolder) (rows that consume their own touches, e.g. with an
 * OnTouchListener, do not report). An empty header of a third of the list height sits above the
 * first row, as on a watch where the first row starts near the centre; a tap on it calls
 * ClickListener.onTopEmptyRegionClick(). A footer of the same height lets the last row scroll up
 * to the same place.
 */
package android.support.wearable.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Built on ListView, while the library class is a RecyclerView that snaps the nearest row to the
 * centre after a scroll or fling. Here rows stop wherever scrolling leaves them.
 */
public class WearableListView extends ListView {

    /** Receives row taps and taps on the empty region above the first row. */
    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    /** Holds one row view; the list sets its position when it binds it. */
    public static class ViewHolder {
        public final View itemView;
        int mPosition = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** The adapter position this holder was last bound to, or -1. */
        public int getPosition() {
            return mPosition;
        }
    }

    /** Supplies rows. notifyDataSetChanged() rebinds the visible rows. */
    public abstract static class Adapter {
        private final List<DataSetObserver> mObservers = new ArrayList<>();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        public void notifyDataSetChanged() {
            for (DataSetObserver observer : new ArrayList<>(mObservers)) {
                observer.onChanged();
            }
        }

        void registerObserver(DataSetObserver observer) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }

        void unregisterObserver(DataSetObserver observer) {
            mObservers.remove(observer);
        }
    }

    private Adapter mAdapter;
    private ClickListener mClickListener;
    private final View mHeader;
    private final View mFooter;
    private final Bridge mBridge = new Bridge();
    private final Map<View, ViewHolder> mHolders = new WeakHashMap<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mBridge.notifyDataSetChanged();
        }
    };

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDivider(null);
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        mHeader = new View(context);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mFooter = new View(context);
        mFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeader, null, true);
        addFooterView(mFooter, null, false);
        super.setAdapter(mBridge);
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mClickListener == null) {
                    return;
                }
                if (view == mHeader) {
                    mClickListener.onTopEmptyRegionClick();
                    return;
                }
                ViewHolder holder = mHolders.get(view);
                if (holder != null) {
                    mClickListener.onClick(holder);
                }
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(mObserver);
        }
        mBridge.notifyDataSetChanged();
        setSelection(0);
    }

    public Adapter getWearableAdapter() {
        return mAdapter;
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int gap = h / 3;
        if (mHeader.getLayoutParams().height != gap) {
            post(new Runnable() {
                @Override
                public void run() {
                    mHeader.getLayoutParams().height = gap;
                    mFooter.getLayoutParams().height = gap;
                    mHeader.requestLayout();
                    mFooter.requestLayout();
                }
            });
        }
    }

    /** Turns the wearable Adapter into a ListAdapter; each row view maps to its holder. */
    private final class Bridge extends BaseAdapter {
        @Override
        public int getCount() {
            return mAdapter == null ? 0 : mAdapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView != null) {
                holder = mHolders.get(convertView);
            }
            if (holder == null) {
                holder = mAdapter.onCreateViewHolder(parent, 0);
                mHolders.put(holder.itemView, holder);
            }
            holder.mPosition = position;
            mAdapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }
}
