/*
 * Abstract base for one row of the junk-scan screen. The constructor inflates the shared row
 * layout, binds its views, then calls the subclass's initData. That means a subclass's initData
 * runs before its own constructor body and field initializers. Subclasses supply update (refresh
 * the size), scanFinish (collect what was found), cleanJunk (delete) and getCleanJunkSize (bytes
 * to report), and can use deleteFile for lists of files. mCleanSize and mIsSelected are shared
 * state that subclasses fill in.
 */
package com.welvelio.cleaner.entity;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelio.cleaner.R;
import com.welvelio.cleaner.utils.CacheCleanUtils;
import com.welvelio.cleaner.utils.FileUtil;
import com.welvelio.cleaner.view.expandview.ExpandableLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class BaseCleanJunScanItem {
    protected Context mContext;
    protected boolean mIsSelected;
    protected long mCleanSize;
    /**
     * 扫描界面中垃圾item的view
     */
    protected View vDivider;
    protected ImageView ivCleanJunkIcon;
    protected TextView tvCleanJunkTitle;
    protected TextView tvCleanJunkContent;
    protected TextView tvCleanJunkSize;
    protected CheckBox cbCleanJunk;
    public ImageView ivCleanJunkDetailIcon;
    public ExpandableLayout exlyt;
    /**
     * view 的根布局
     */
    public View mRootView;


    protected CacheCleanUtils mCacheCleanUtils;

    /**
     * initView must come first because initData writes into the views it binds.
     */
    public BaseCleanJunScanItem(Context context, CacheCleanUtils cacheCleanUtils) {
        mContext = context;
        mCacheCleanUtils = cacheCleanUtils;
        mRootView = initView();
        initData();
    }

    /**
     * Inflates with no parent, so the owning screen has to add mRootView to its own container.
     */
    protected View initView() {
        View view = View.inflate(mContext, R.layout.view_item_clean_junk, null);
        exlyt = (ExpandableLayout) view.findViewById(R.id.exlyt);
        ivCleanJunkIcon = (ImageView) view.findViewById(R.id.iv_clean_junk_icon);
        tvCleanJunkTitle = (TextView) view.findViewById(R.id.tv_clean_junk_title);
        tvCleanJunkContent = (TextView) view.findViewById(R.id.tv_clean_junk_content);
        tvCleanJunkSize = (TextView) view.findViewById(R.id.tv_clean_junk_size);
        ivCleanJunkDetailIcon = (ImageView) view.findViewById(R.id.iv_clean_junk_detail_icon);
        cbCleanJunk = (CheckBox) view.findViewById(R.id.cb_clean_junk);
        vDivider = view.findViewById(R.id.v_clean_junk_divider);

        return view;
    }

    protected abstract void initData();

    /**
     * 每次更新数据，涉及到size的改变就调
     */
    public abstract void update();

    /**
     * 扫描完成后直接更新数据，对detailsitem处理
     */
    public abstract void scanFinish();

    public abstract void cleanJunk();

    public abstract long getCleanJunkSize();

    /**
     * Skips a null list. Each entry goes to FileUtil.deleteDirectory, and an IOException on one
     * entry is printed while the rest are still tried.
     */
    protected void deleteFile(List<File> files) {
        if(files!=null){
            for (int i = 0; i < files.size(); i++) {
                try {
                    FileUtil.deleteDirectory(files.get(i));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
