/*
 * Shows the screen that follows CPU cooling. onCreate builds a toolbar whose back arrow is routed
 * through the overridden onBackPressed, and loads an image into the header with Glide. On each
 * resume it asks the shared AdAppHelper for a native ad view to put inside a card, and hides the
 * card when no view comes back. Analytics events go through the helper's Firebase wrapper on
 * creation, on back navigation and on every ad lookup. getFileSize is a standalone formatting
 * helper that uses no activity state.
 */
package com.welvelio.cpucool.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.cleaner.R;
import com.welvelio.cleaner.ads.NativeAdType;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;

public class CpuCoolFinishActivity extends AppCompatActivity {
    private FrameLayout advView;
    private CardView cdCpuShowAdv;
    private ImageView mIvCloseShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cool_finish);
        AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("CPU降温结束界面","show");
        init();
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_cpucool_finish);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here only because setSupportActionBar ran on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0f);
        // View.setElevation exists only from API 21, so older devices get only the action bar's
        // zero elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(0.0f);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls the overridden onBackPressed, so the full-ad check and its log run
                // before the activity finishes, and this toolbar event is logged afterwards.
                onBackPressed();
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("CPU清理结束", "返回");
            }
        });

        cdCpuShowAdv = (CardView) findViewById(R.id.cd_cpu_showadv);
        advView = (FrameLayout) findViewById(R.id.ad_view_cpu);
        mIvCloseShow=(ImageView) findViewById(R.id.iv_cpu_close_show);

        Glide.with(this).load(R.drawable.cpu_6).into(mIvCloseShow);

    }

    @Override
    public void onBackPressed() {
        if (AdAppHelper.getInstance(getApplicationContext()).isFullAdLoaded()) {
            AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("广告_CPU降温结束", "show","结束full");
        } else {
            AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("广告_CPU降温结束", "show","结束full");
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs in onResume, so a fresh ad view is fetched each time the screen comes back to
        // the foreground.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View view = getView(NativeAdType.CLEAN);
        if (view != null) {

            Log.i("FIN", "添加成功");
            cdCpuShowAdv.setVisibility(View.VISIBLE);
            // Dropping the view from a previous resume keeps at most one ad inside the frame.
            advView.removeAllViews();
            advView.addView(view, lp);
        } else {
            // GONE, not INVISIBLE, so the empty card takes no layout space.
            cdCpuShowAdv.setVisibility(View.GONE);
        }

    }

    /**
     * Picks the first unit the size is below, dividing by a power of 1024. For example, 1536 gives
     * 1.5, which prints as "1.50 K". Sizes under 1024, negatives included, are printed raw with "
     * B". All three limits fit in an int.
     */
    public static String getFileSize(long size) {
        DecimalFormat format = new DecimalFormat("#.00");
        StringBuffer strBuf = new StringBuffer();
        if (size < 1024) {
            strBuf.append(size);
            strBuf.append(" B");
        } else if (size < 1024 * 1024) {
            strBuf.append(format.format((double) size / 1024));
            strBuf.append(" K");
        } else if (size < 1024 * 1024 * 1024) {
            strBuf.append(format.format((double) size / (1024 * 1024)));
            strBuf.append(" M");
        } else {
            strBuf.append(format.format((double) size / (1024 * 1024 * 1024)));
            strBuf.append(" G");
        }

        return strBuf.toString();
    }

    /**
     * Uses the native ad for slot i only when the helper both returns a view and reports that slot
     * loaded. Otherwise it falls back to the helper's recommend view, which may itself be null,
     * and onResume then hides the card. Each call logs one show event plus one ready or not-ready
     * event.
     */
    public View getView(int i) {
        View view;
        View recomed = AdAppHelper.getInstance(getApplicationContext()).getNative(i);
        AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("广告", "SHOW","CPU清理结束页面");
        if (recomed != null && AdAppHelper.getInstance(getApplicationContext()).isNativeLoaded(i)) {
            AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("广告", "广告准备好","CPU清理结束页面");
            view = recomed;

        } else {
            AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("广告", "广告没准备好","CPU清理结束页面");
            view = AdAppHelper.getInstance(getApplicationContext()).getRecommendNativeView();
        }
        return view;
    }

}
