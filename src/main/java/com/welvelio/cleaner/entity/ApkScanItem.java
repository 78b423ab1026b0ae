/*
 * Junk-scan row for leftover APK files, loaded from CacheCleanUtils.getAllUnusedApk() at
 * construction and again in scanFinish. A ListView inside the expandable row shows each APK with
 * its name (or a damaged label), its icon, its size and a checkbox. Selection lives in the static
 * isSelected map, keyed by list position, and the selected byte count lives in total. initDate
 * fills both the first time the adapter reports a non-empty count. Each checkbox click then flips
 * one entry, moves total by that APK's size and rewrites the header texts. cleanJunk deletes the
 * selected files and getCleanJunkSize reports total.
 */
package com.welvelio.cleaner.entity;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvelio.cleaner.R;
import com.welvelio.cleaner.utils.CacheCleanUtils;
import com.welvelio.cleaner.utils.FileUtil;
import com.welvelio.cleaner.view.expandview.ExpandableLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ApkScanItem extends BaseCleanJunScanItem {

    private ListView lvJunkDetails;
    private JunkAdapter mAdapter;
    private List<ApkInfo> mAllUnusedApk;
    /**
     * One-shot guard: getCount clears it the first time it sees a non-empty list, so initDate
     * fills the selection and total only once per instance.
     */
    boolean ok = true;
    /**
     * Bytes of the selected APKs. initDate adds every APK's size, each checkbox click subtracts or
     * adds one APK's size, and getCleanJunkSize returns it.
     */
    private long  total = 0;
    /**
     * Static, so every ApkScanItem instance shares one map. Keys are list positions 0 to n-1 and
     * values say whether that APK will be deleted.
     */
    private static HashMap<Integer,Boolean> isSelected = new HashMap<>();
    public ApkScanItem(Context context, CacheCleanUtils cacheCleanUtils) {
        super(context, cacheCleanUtils);
        mAllUnusedApk = mCacheCleanUtils.getAllUnusedApk();
    }

    /**
     * Adds each APK's size to total and marks each position selected, rewriting the header after
     * each step. Example: sizes 1000 and 2500 give a total of 3500, with positions 0 and 1 both
     * true.
     */
    private void initDate(){

        isSelected.clear();
        for (int i = 0;i< mAllUnusedApk.size();i++){
            total += mAllUnusedApk.get(i).size;
            String tempsize = Formatter.formatFileSize(mContext,total);
            String format = String.format(mContext.getResources().getString(R.string.junk_selected), Formatter.formatFileSize(mContext,total));
            tvCleanJunkContent.setText(format);
            tvCleanJunkSize.setText(tempsize);
            getIsSelected().put(i,true);
        }

    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the shared static map. The click handler passes back the map it already holds, so
     * that call keeps the same map.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        ApkScanItem.isSelected = isSelected;
    }

    @Override
    protected void initData() {
        vDivider.setVisibility(View.GONE);

        tvCleanJunkContent.setVisibility(View.VISIBLE);

        tvCleanJunkTitle.setText(R.string.junk_apk);
        // Formats the junk_selected text with a literal "0B" until initDate has a real total.
        String tempsize = String.format(mContext.getResources().getString(R.string.junk_selected), "0B");
        tvCleanJunkContent.setText(tempsize);
        tvCleanJunkSize.setText(FileUtil.formatFileSize(0));
        cbCleanJunk.setVisibility(View.INVISIBLE);
        ivCleanJunkIcon.setImageResource(R.drawable.jun_apk);
        ivCleanJunkDetailIcon.setVisibility(View.VISIBLE);

        lvJunkDetails = (ListView) mRootView.findViewById(R.id.lv_junk_details);
        mAdapter = new JunkAdapter(this);
        lvJunkDetails.setAdapter(mAdapter);
        exlyt.setOnHeaderClickedListener(new ExpandableLayout.OnHeaderClickedListener() {
            @Override
            public void headerClicked() {
            }

            @Override
            public void openContent() {
                ivCleanJunkDetailIcon.setImageResource(R.drawable.junk_details_close);
            }

            @Override
            public void closeContent() {
                ivCleanJunkDetailIcon.setImageResource(R.drawable.junk_details_open);

            }
        });
    }


    @Override
    public void update() {
        if (mAllUnusedApk == null || mAllUnusedApk.size() <= 0) {
            try {
                mAllUnusedApk = mCacheCleanUtils.getAllUnusedApk();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mCleanSize = 0;
            for (int i = 0; i < mAllUnusedApk.size(); i++) {
                if (mAllUnusedApk.get(i).isSelected) {
                }
            }
        }
    }

    @Override
    public void scanFinish() {
        mAllUnusedApk = mCacheCleanUtils.getAllUnusedApk();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        String size = tvCleanJunkSize.getText().toString();
        if ("0.00B".equals(size)) {
            cbCleanJunk.setVisibility(View.VISIBLE);
            cbCleanJunk.setChecked(false);
            ivCleanJunkDetailIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void cleanJunk() {
        if (mAllUnusedApk == null || mAllUnusedApk.size() == 0){
            return;
        }
        for (int i = 0;i < isSelected.size();i++){
            isSelected.get(i);
            if (isSelected.get(i)){
                try {
                    File file = new File(mAllUnusedApk.get(i).apkPath);
                    FileUtil.forceDelete(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public long getCleanJunkSize() {
        mCleanSize = 0;
        mCleanSize = total;
        return mCleanSize;
    }

    /**
     * Serves mAllUnusedApk by position. mJunScanItem is the owning item, which is called back with
     * update() after each toggle.
     */
    private class JunkAdapter extends BaseAdapter {

        private BaseCleanJunScanItem mJunScanItem;


        class ViewHolder {
            CheckBox cbJunkDetails;
            TextView tvJunkDetailsSize;
            TextView tvJunkDetailsName;
            ImageView ivJunkDetailsIcon;
        }

        public JunkAdapter(BaseCleanJunScanItem junScanItem) {
            mJunScanItem = junScanItem;
        }

        /**
         * Besides counting rows, the first non-empty call triggers initDate, so selection and
         * total are in place when rows are first drawn. A null list counts as 0 rows.
         */
        public int getCount() {

            if (mAllUnusedApk != null) {
                if (ok && mAllUnusedApk.size() != 0 ){
                    ok = false;
                    initDate();
                }
                return mAllUnusedApk.size();
            } else
                return 0;
        }

        /**
         * Rows are addressed only by position: getItem returns the position itself and getItemId
         * always returns 0.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches the child views once per recycled row, and reuses them through
            // the tag after that.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_item_junk_details, null);
                viewHolder = new ViewHolder();
                viewHolder.cbJunkDetails = (CheckBox) convertView.findViewById(R.id.cb_junk_details);
                viewHolder.tvJunkDetailsSize = (TextView) convertView.findViewById(R.id.tv_junk_details_size);
                viewHolder.tvJunkDetailsName = (TextView) convertView.findViewById(R.id.tv_junk_details_name);
                viewHolder.ivJunkDetailsIcon = (ImageView) convertView.findViewById(R.id.iv_junk_details_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A damaged APK shows a fixed label and icon instead of its own name and icon.
            if (!mAllUnusedApk.get(position).isDamaged) {
                viewHolder.tvJunkDetailsName.setText(mAllUnusedApk.get(position).appName);
                viewHolder.ivJunkDetailsIcon.setImageDrawable(mAllUnusedApk.get(position).icon);
            } else {
                viewHolder.tvJunkDetailsName.setText(parent.getContext().getResources().getString(R.string.damaged_apk));
                viewHolder.ivJunkDetailsIcon.setImageResource(R.drawable.junk_damaged_apk);
            }
            // Drawn from the isSelected map, which the clicks below change together with total.
            viewHolder.cbJunkDetails.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
            viewHolder.tvJunkDetailsSize.setText("" + FileUtil.formatFileSize(mAllUnusedApk.get(position).size));
            // Each bind sets a new listener that captures this row's position, so a recycled view
            // always toggles the entry it currently shows.
            viewHolder.cbJunkDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty map means initDate has not run, so the click changes nothing.
                    // Example: unchecking a 2500-byte APK drops total from 3500 to 1000 and stores
                    // false; checking it again brings total back to 3500.
                    if (isSelected != null && isSelected.size() > 0){
                        if (isSelected.get(position)){
                            total = total - mAllUnusedApk.get(position).size;
                            String tempsize = Formatter.formatFileSize(mContext,total);
                            String format = String.format(mContext.getResources().getString(R.string.junk_selected), Formatter.formatFileSize(mContext,total));
                            tvCleanJunkContent.setText(format);
                            tvCleanJunkSize.setText(tempsize);
                            isSelected.put(position,false);
                            setIsSelected(isSelected);
                        }else {
                            total = total + mAllUnusedApk.get(position).size;
                            String tempsize = Formatter.formatFileSize(mContext,total);
                            String format = String.format(mContext.getResources().getString(R.string.junk_selected), Formatter.formatFileSize(mContext,total));
                            tvCleanJunkContent.setText(format);
                            tvCleanJunkSize.setText(tempsize);
                            isSelected.put(position,true);
                            setIsSelected(isSelected);
                        }
                        mJunScanItem.update();
                    }
                }
            });
            return convertView;
        }

    }



}
