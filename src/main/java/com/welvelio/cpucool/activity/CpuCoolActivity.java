/*
 * Runs the CPU cooling screen. On each resume it either skips straight to CpuCoolFinishActivity,
 * when cooling last ran under 30 seconds ago, or shows a scanning animation while a background
 * thread lists the running processes. That list, sorted by memory size, then replaces the scan
 * view, with a checkbox on each row bound to that ProcessInfo's checked flag. Pressing the cool
 * button records the time, kills the checked packages' background processes and keeps them and
 * their total size in public static fields. It then plays an exit layout animation, and the end of
 * that animation opens the finish screen.
 */
package com.welvelio.cpucool.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.cleaner.Constant;
import com.welvelio.cleaner.ProcessInfoProvider;
import com.welvelio.cleaner.R;
import com.welvelio.cleaner.entity.ProcessInfo;
import com.welvelio.cleaner.utils.PreferUtils;
import com.welvelio.cpucool.view.HomeArcView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CpuCoolActivity extends AppCompatActivity {
    private ListView mLvProcess;
    private Button mBtnRemoveCool;
    private List<ProcessInfo> infos;
    private TextView mTvFever;
    private ProcessInfoAdapter mAdapter;
    private LinearLayout mLlm;
    private LinearLayout mLlCpuProcess;
    private boolean mIsClean = false;
    /**
     * Sum of getMemSize over the processes killed last; it is static, so it outlives this
     * activity, and it is reset only when infos is non-null.
     */
    public static long killtotalsize;
    /**
     * Processes killed by the most recent cooling run; each run replaces it with a new list.
     */
    public static List<ProcessInfo> killedProcessInfos;
    HomeArcView homeArcView;
    private RelativeLayout mRlScanAnimation;
    private ImageView mIvDailyCpuScanLine;
    private ImageView mIvDailyCpuScanPhone;
    private ImageView mIvCpuBg;
    private ObjectAnimator mScanAnimator;
    private static boolean IsOver5 = false;
    private Toolbar toolbar;

    static {
        // Set once, when the class loads: API 21 and above use getTaskInfos1, and older versions
        // use getRunningProcessInfos.
        if (Build.VERSION.SDK_INT >= 21) {
            IsOver5 = true;
        } else {
            IsOver5 = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cool);
        AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("CPU降温界面", "show");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to this screen repeats the
        // 30-second check and, once that time has passed, a new scan.
        isSecondIn();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_cpucool);
        toolbar.setTitle(R.string.cpu_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0f);
        if (Build.VERSION.SDK_INT >= 21) {
            // View.setElevation exists only from API 21, hence the guard; the action bar elevation
            // above is set on all versions.
            toolbar.setElevation(0f);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("CPU降温界面", "返回");
            }
        });
        initScan();
        mLvProcess = (ListView) findViewById(R.id.lv_process_cpucool);
        mBtnRemoveCool = (Button) findViewById(R.id.bt_remove_cpucool);
        mTvFever = (TextView) findViewById(R.id.tv_show_degress);
        mLlCpuProcess = (LinearLayout) findViewById(R.id.ll_cpu_process);
        // String.format fills the resource's placeholder with Constant.dergress as text.
        String format = String.format(getResources().getString(R.string.cpu_fever_show), "" + Constant.dergress);
        mTvFever.setText(format);
        // Set now so the rows slide in from the right when the list first lays out after fillData
        // attaches the adapter.
        mLvProcess.setLayoutAnimation(getListInFromRightAnim());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initScan() {
        mIvCpuBg = (ImageView) findViewById(R.id.iv_cpu_bg);
        Glide.with(this).load(R.drawable.cpu_bj).into(mIvCpuBg);
        mLlm = (LinearLayout) findViewById(R.id.llm);
        mIvDailyCpuScanLine = (ImageView) findViewById(R.id.iv_daily_cpu_scan_line);
        mIvDailyCpuScanPhone = (ImageView) findViewById(R.id.iv_daily_cpu_scan_phone);
        mRlScanAnimation = (RelativeLayout) findViewById(R.id.rl_cpu_scananimation);
        Glide.with(this).load(R.drawable.cpu_3_1).into(mIvDailyCpuScanLine);
        Glide.with(this).load(R.drawable.cpu_2_1).into(mIvDailyCpuScanPhone);

        // Cleared first so that only the new HomeArcView sits in the container.
        mLlm.removeAllViews();
        homeArcView = new HomeArcView(this, 1020);
        homeArcView.setGoneSamllCir(true);
        mLlm = (LinearLayout) findViewById(R.id.llm);
        mLlm.addView(homeArcView);
    }

    private void isSecondIn() {
        long lastCpuTime = PreferUtils.getLastCpuTime(this);
        // 1000 * 30 is 30,000 ms: if the last cooling ran 12 seconds ago, the finish screen opens
        // and this one closes; at 45 seconds a fresh scan starts.
        if (System.currentTimeMillis() - lastCpuTime < (1000 * 30)) {
            Intent intent = new Intent(CpuCoolActivity.this, CpuCoolFinishActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The scan view is shown and the list hidden until fillData posts its results.
            mRlScanAnimation.setVisibility(View.VISIBLE);
            mLlCpuProcess.setVisibility(View.GONE);
            starScanAnimator();
            fillData();
        }
    }

    private void fillData() {
        // Listing processes is done off the UI thread. The new list and all view changes are posted
        // back through runOnUiThread, so the shown adapter keeps reading the old list until then.
        new Thread() {
            public void run() {
                final List<ProcessInfo> found;
                if (IsOver5) {
                    found = ProcessInfoProvider.getTaskInfos1(getApplicationContext());
                } else {
                    found = ProcessInfoProvider.getRunningProcessInfos(getApplicationContext());
                }
                // Largest memory first: when object1 has more memory the comparator returns -1, so
                // a 20 MB process comes before a 5 MB one; equal sizes return 0 and keep their
                // order.
                Collections.sort(found, new Comparator<ProcessInfo>() {

                    @Override
                    public int compare(ProcessInfo object1, ProcessInfo object2) {
                        int result = 0;
                        if (object1.getMemSize() - object2.getMemSize() > 0) {
                            result = -1;
                        } else if (object1.getMemSize() - object2.getMemSize() < 0) {
                            result = 1;
                        }
                        return result;
                    }
                });
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Assigned on the UI thread just before the adapter is created, so
                        // getCount and getView read the sorted list.
                        infos = found;
                        stopScanAnimator();
                        mRlScanAnimation.setVisibility(View.GONE);
                        mLlCpuProcess.setVisibility(View.VISIBLE);
                        // The list and button are enabled again here because killNormal disables
                        // them.
                        mLvProcess.setEnabled(true);
                        mBtnRemoveCool.setEnabled(true);
                        mBtnRemoveCool.setBackgroundResource(R.drawable.button_shape);
                        mAdapter = new ProcessInfoAdapter();
                        mLvProcess.setAdapter(mAdapter);
                        // The click handler is attached only now, so the button does nothing while
                        // the scan runs.
                        mBtnRemoveCool.setOnClickListener(viewListener);
                        // Only a non-null empty list skips to the finish screen, and the adapter
                        // and list are still set up before it does.
                        if (infos != null && infos.size() == 0) {
                            Intent intent = new Intent(CpuCoolActivity.this, CpuCoolFinishActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        }.start();
    }

    public void starScanAnimator() {
        // Any running scan is cancelled before start(); the animator is built on the first call
        // and reused by later scans.
        stopScanAnimator();
        if (mScanAnimator == null) {
            // Moves the line down by the scan-height dimension minus 30 pixels, speeding up with
            // factor 2, then back, one second each way, forever.
            mScanAnimator = ObjectAnimator.ofFloat(mIvDailyCpuScanLine, "translationY"
                    , 0, getResources().getDimension(R.dimen.daily_cpu_scan_height) - 30);
            mScanAnimator.setInterpolator(new AccelerateInterpolator(2f));
            mScanAnimator.setDuration(1000);
            mScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mScanAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        mScanAnimator.start();
    }

    public void stopScanAnimator() {
        if (mScanAnimator != null) {
            // cancel() leaves the scan line wherever it stopped rather than at either end.
            mScanAnimator.cancel();
        }
    }

    private void LaoyotAnimationObsver() {

        // Registered before the exit animation is set; when the list's layout animation ends, the
        // finish screen opens and this activity closes.
        mLvProcess.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                System.out.println("CpuCoolActivity.onAnimationStart------------->" + System.currentTimeMillis());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                System.out.println("CpuCoolActivity.onAnimationEnd------------->" + System.currentTimeMillis());
                Intent intent = new Intent(CpuCoolActivity.this, CpuCoolFinishActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    private View.OnClickListener viewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_remove_cpucool:
                    // isSecondIn compares against this timestamp for its 30-second skip;
                    // killNormal writes it again.
                    PreferUtils.setLastCpuTime(getApplicationContext(), System.currentTimeMillis());
                    killSelected();
                    break;
            }
        }
    };

    public void killSelected() {
        //正常情况下清理
        killNormal();
    }


    public void killNormal() {
        // Disabled so that neither the rows nor the button can be used while the exit animation
        // plays.
        mLvProcess.setEnabled(false);
        mBtnRemoveCool.setEnabled(false);
        PreferUtils.setLastCpuTime(this, System.currentTimeMillis());
        LaoyotAnimationObsver();
        mLvProcess.setLayoutAnimation(getListOutToLeftAnim());
        if (mAdapter != null) {
            // Invalidating the adapter makes the list lay out its rows again, which plays the exit
            // animation just set and, when it ends, the listener added by LaoyotAnimationObsver.
            mAdapter.notifyDataSetInvalidated();
        }
        // The kills run right away on the UI thread; the exit animation only plays afterwards.
        killSelectedNormally();
    }

    public void killSelectedNormally() {
        mIsClean = true;
        // killBackgroundProcesses asks the system to end that package's background processes;
        // unchecked rows are left alone.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        killedProcessInfos = new ArrayList<>();
        if (infos != null) {
            for (ProcessInfo info : infos) {
                if (info.isChecked()) {
                    am.killBackgroundProcesses(info.getPackName());
                    killedProcessInfos.add(info);
                }
            }

            // Example: checked rows of 30 MB and 12 MB give 42 MB, in the same byte units the list
            // shows through formatFileSize.
            killtotalsize = 0;
            for (ProcessInfo info : killedProcessInfos) {
                killtotalsize += info.getMemSize();
            }
        }
    }

    private class ProcessInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads infos directly, so the adapter reflects whatever list fillData last assigned.
            return infos.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            //1.初始化视图

            final ProcessInfo info = infos.get(position);
            View view;

            // Recycled rows reuse the ViewHolder stored in their tag; new rows are inflated once
            // and their child views cached.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(
                        getApplicationContext(), R.layout.item_process_freeable, null);
                holder = new ViewHolder();
                holder.iv_process_icon = (ImageView) view
                        .findViewById(R.id.iv_process_icon);
                holder.tv_item_process_name = (TextView) view
                        .findViewById(R.id.tv_item_process_name);
                holder.tv_item_process_size = (TextView) view
                        .findViewById(R.id.tv_item_process_size);
                holder.cb_process = (CheckBox) view.findViewById(R.id.cb_process);
                view.setTag(holder);
            }
            //2.绑定数据
            holder.iv_process_icon.setImageDrawable(info.getAppIcon());
            String newname = info.getAppName();
            // Names longer than 16 characters are cut to their first 16, so a 20-character name
            // loses its last 4.
            if (newname.length() > 16) {
                newname = info.getAppName().substring(0, 16);
            }
            holder.tv_item_process_name.setText(newname);
            holder.tv_item_process_size.setText(""
                    + Formatter.formatFileSize(getApplicationContext(), info.getMemSize()));

            // The box state is set from the model on every bind, so a recycled row never keeps
            // another row's tick.
            if (info.isChecked()) {
                holder.cb_process.setChecked(true);
            } else {
                holder.cb_process.setChecked(false);
            }
            // A new listener on every bind ties the box to this row's ProcessInfo; it flips the
            // checked flag and sets the box to match, and that flag is what killSelectedNormally
            // reads.
            holder.cb_process.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.isChecked()) {
                        holder.cb_process.setChecked(false);
                        info.setChecked(false);
                    } else {
                        holder.cb_process.setChecked(true);
                        info.setChecked(true);
                    }
                }
            });
            return view;
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

    }


    /**
     * 布局动画
     */
    private LayoutAnimationController getListInFromRightAnim() {
        // With true, both the fade and the slide share one interpolator: rows fade in over 300 ms
        // while sliding in from one own width to the right over 500 ms.
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        set.addAnimation(animation);
        set.setFillAfter(true);
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f); //当前View坐标系
        animation.setDuration(500);
        set.addAnimation(animation);
        // A delay of 0.5 of the 500 ms set duration starts rows 250 ms apart, so the third row
        // begins at 500 ms.
        return new LayoutAnimationController(
                set, 0.5f);
    }

    /**
     * 布局动画
     */
    private LayoutAnimationController getListOutToLeftAnim() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(700);
        set.addAnimation(animation);
        set.setFillAfter(true);
        // Rows fade out over 700 ms while sliding left by seven times their own width over 2000
        // ms; fillAfter keeps them at their final state.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -7.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(2000);
        set.addAnimation(animation);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                System.out.println("CpuCoolActivity.onAnimationEnd-----2------------>" + System.currentTimeMillis());
            }
        });

        // A delay of 0.17 of the 2000 ms set gives 340 ms between rows, and ORDER_REVERSE starts
        // with the last row: with 5 rows, the first row starts 1360 ms after the last.
        LayoutAnimationController animController = new LayoutAnimationController(
                set, 0.17f);
        animController.setOrder(LayoutAnimationController.ORDER_REVERSE);
        return animController;
    }

    /**
     * ViewHolder样板代码
     */
    class ViewHolder {
        ImageView iv_process_icon;
        TextView tv_item_process_name;
        TextView tv_item_process_size;
        CheckBox cb_process;

    }
}
