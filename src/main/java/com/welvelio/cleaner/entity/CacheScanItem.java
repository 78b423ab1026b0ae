/*
 * Junk-scan row for app cache, system cache and log files, selected by default through its row
 * checkbox. update sums the three sizes from CacheCleanUtils into mCleanSize and the size text.
 * scanFinish stores the cache and log file lists and the system cache entries, logging each one.
 * While selected, cleanJunk deletes the two file lists and calls cleanCache. The lists are set
 * only in scanFinish, so before that the file deletes do nothing.
 */
package com.welvelio.cleaner.entity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.welvelio.cleaner.R;
import com.welvelio.cleaner.utils.CacheCleanUtils;
import com.welvelio.cleaner.utils.FileUtil;

import java.io.File;
import java.util.List;

public class CacheScanItem extends BaseCleanJunScanItem {
    private List<File> mAllCacheFile;
    private List<File> mAllLogFile;
    private List<CacheListItem> mAllSysCacheFile;

    public CacheScanItem(Context context, CacheCleanUtils cacheCleanUtils) {
        super(context, cacheCleanUtils);
    }

    @Override
    protected void initData() {
        tvCleanJunkTitle.setText(R.string.junk_cache);
        tvCleanJunkContent.setText(R.string.junk_selected);
        tvCleanJunkSize.setText("0B");
        ivCleanJunkIcon.setImageResource(R.drawable.junk_cache);
        ivCleanJunkDetailIcon.setVisibility(View.INVISIBLE);
        mIsSelected = true;
        cbCleanJunk.setVisibility(View.VISIBLE);
        cbCleanJunk.setChecked(mIsSelected);
        cbCleanJunk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the flag instead of copying isChecked. It stays in step because it starts
                // true, matching the box, which is checked before the listener is attached.
                mIsSelected = !mIsSelected;
            }
        });
    }



    @Override
    public void update() {
        long cacheFileSize = mCacheCleanUtils.getCacheFileSize();
        long sysCacheSize = mCacheCleanUtils.getSysCacheSize();
        long logFileSize = mCacheCleanUtils.getLogFileSize();
        // Example: 4000 cache bytes, 1000 system cache bytes and 500 log bytes give mCleanSize
        // 5500.
        mCleanSize = cacheFileSize + sysCacheSize + logFileSize;
        String size = FileUtil.formatFileSize(cacheFileSize + sysCacheSize + logFileSize);
        tvCleanJunkSize.setText(size);
    }

    @Override
    public void scanFinish() {
        mAllCacheFile = mCacheCleanUtils.getAllCacheFile();
        for (int i = 0; i < mAllCacheFile.size(); i++) {
            Log.w("MyFotoLog", mAllCacheFile.get(i).getAbsolutePath() + ":" + mAllCacheFile.get(i).length());
        }
        mAllSysCacheFile = mCacheCleanUtils.getAllSysCacheFile();
        for (int i = 0; i < mAllSysCacheFile.size(); i++) {
            Log.w("MyFotoLog", mAllSysCacheFile.get(i).packageName + ":" + mAllSysCacheFile.get(i).cacheSize);
        }
        mAllLogFile = mCacheCleanUtils.getAllLogFile();
        for (int i = 0; i < mAllLogFile.size(); i++) {
            Log.w("MyFotoLog", mAllLogFile.get(i).getAbsolutePath() + ":" + mAllLogFile.get(i).length());
        }
    }

    @Override
    public void cleanJunk() {
        if (mIsSelected) {
            deleteFile(mAllCacheFile);
            deleteFile(mAllLogFile);
            // System cache entries are not deleted one file at a time; cleanCache handles them.
            mCacheCleanUtils.cleanCache();
        }
    }

    @Override
    public long getCleanJunkSize() {
        long size = 0L;
        if (mIsSelected) {
            size = mCleanSize;
        }
        return size;
    }


}
