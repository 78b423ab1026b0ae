/*
 * Builds one junk-scan row for thumbnail files, kept selected until the user unchecks it. initData
 * fills the row's text, icon and checkbox; update reads the thumbnail total from the shared
 * CacheCleanUtils and shows it formatted; scanFinish stores the file list that cleanJunk later
 * deletes. cleanJunk deletes whatever list scanFinish last stored, so scanFinish must run before
 * cleaning for any file to be removed.
 */
package com.welvelio.cleaner.entity;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.welvelio.cleaner.R;
import com.welvelio.cleaner.utils.CacheCleanUtils;
import com.welvelio.cleaner.utils.FileUtil;

import java.io.File;
import java.util.List;

public class ThumbnailScanItem extends BaseCleanJunScanItem {
    private List<File> mAllThumbnailFile;

    public ThumbnailScanItem(Context context, CacheCleanUtils cacheCleanUtils) {
        super(context, cacheCleanUtils);
    }

    @Override
    protected void initData() {
        tvCleanJunkTitle.setText(R.string.junk_thumbnail);
        tvCleanJunkContent.setText(R.string.junk_selected);
        tvCleanJunkSize.setText("0B");

        ivCleanJunkIcon.setImageResource(R.drawable.junk_thumbnail);
        ivCleanJunkDetailIcon.setVisibility(View.INVISIBLE);

        mIsSelected = true;

        cbCleanJunk.setVisibility(View.VISIBLE);
        cbCleanJunk.setChecked(mIsSelected);
        // The listener is attached only after setChecked above, so that initial check does not
        // fire it and flip mIsSelected back to false.
        cbCleanJunk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggles instead of reading isChecked, which stays in step with the box only
                // because both start true.
                mIsSelected = !mIsSelected;
            }
        });
    }

    @Override
    public void update() {
        long cacheSize = mCacheCleanUtils.getThumbnailSize();
        String strSize = FileUtil.formatFileSize(cacheSize);
        // Kept so getCleanJunkSize can report it without another size lookup.
        mCleanSize = cacheSize;
        tvCleanJunkSize.setText(strSize);
    }

    @Override
    public void scanFinish() {
        mAllThumbnailFile = mCacheCleanUtils.getAllThumbnailFile();
    }

    @Override
    public void cleanJunk() {
        if (mIsSelected) {
            deleteFile(mAllThumbnailFile);
        }
    }

    @Override
    public long getCleanJunkSize() {
        // Returns 0 while deselected, so an unchecked row adds nothing to the total to clean.
        return mIsSelected ? mCleanSize : 0;
    }
}
