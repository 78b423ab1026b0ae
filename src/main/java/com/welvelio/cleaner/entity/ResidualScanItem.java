/*
 * Junk-scan row for leftover directories, selected by default through its row checkbox. update
 * reads the residual size from CacheCleanUtils into mCleanSize and the size text. scanFinish
 * fetches the directory list and logs each path with its size. cleanJunk deletes those directories
 * while selected, and getCleanJunkSize reports mCleanSize, or 0 when deselected.
 */
package com.welvelio.cleaner.entity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.welvelio.cleaner.R;
import com.welvelio.cleaner.utils.ApkUtils;
import com.welvelio.cleaner.utils.CacheCleanUtils;
import com.welvelio.cleaner.utils.FileUtil;

import java.io.File;
import java.util.List;

public class ResidualScanItem extends BaseCleanJunScanItem {

    private List<File> mAllUnusedDir;

    public ResidualScanItem(Context context, CacheCleanUtils cacheCleanUtils) {
        super(context, cacheCleanUtils);

    }

    @Override
    protected void initData() {
        tvCleanJunkTitle.setText(R.string.junk_residual);
        tvCleanJunkContent.setText(R.string.junk_selected);
        tvCleanJunkSize.setText("0B");
        ivCleanJunkIcon.setImageResource(R.drawable.junk_residual);
        ivCleanJunkDetailIcon.setVisibility(View.INVISIBLE);
        mIsSelected = true;
        cbCleanJunk.setVisibility(View.VISIBLE);
        cbCleanJunk.setChecked(mIsSelected);
        cbCleanJunk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggles instead of copying isChecked; it starts true to match the checked box.
                mIsSelected = !mIsSelected;
            }
        });
    }

    @Override
    public void update() {
        // Takes the size from CacheCleanUtils, not from summing mAllUnusedDir.
        mCleanSize = mCacheCleanUtils.getResidualSize();
        String size = FileUtil.formatFileSize(mCleanSize);
        tvCleanJunkSize.setText(size);
    }

    @Override
    public void scanFinish() {
        mAllUnusedDir = mCacheCleanUtils.getAllUnusedDir();
        ApkUtils.getAllInstalledApk(mContext);
        for (int i = 0; i < mAllUnusedDir.size(); i++) {
            Log.w("MyFotoLog", "Residual : --- : " + mAllUnusedDir.get(i).getAbsolutePath() + ":" + FileUtil.getDirSize(mAllUnusedDir.get(i)));
        }
    }

    @Override
    public void cleanJunk() {
        if (mIsSelected) {
            // mAllUnusedDir is set only in scanFinish; before that it is null and deleteFile skips
            // it.
            deleteFile(mAllUnusedDir);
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
