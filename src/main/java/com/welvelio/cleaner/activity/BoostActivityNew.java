/*
 * Shows memory usage and a list of running apps, lets the user uncheck entries, then kills the
 * checked apps' background processes and replaces the list with a finish panel and an ad. onCreate
 * binds the views and wires the listeners, and fillData then reads the memory totals, counts the
 * usage percent up and loads the process list on a worker thread. Back on the UI thread it sums
 * the checked sizes, raises the wave and attaches the adapter. Tapping the clean button disables
 * input, animates the number and the wave down to zero, slides the rows out and kills the checked
 * packages. When the number animation ends, the finish panel appears. The infos field is shared by
 * the adapter, the freeable total and the kill step, and the worker thread fills it before posting
 * the UI callback that reads it.
 */
package com.welvelio.cleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.cleaner.ProcessInfoProvider;
import com.welvelio.cleaner.R;
import com.welvelio.cleaner.ads.NativeAdType;
import com.welvelio.cleaner.entity.ProcessInfo;
import com.welvelio.cleaner.utils.CleanUtils;
import com.welvelio.cleaner.utils.FileUtil;
import com.welvelio.cleaner.utils.PreferUtils;
import com.welvelio.cleaner.view.DrawHookView;
import com.welvelio.cleaner.view.RiseNumberTextView;
import com.welvelio.cleaner.view.WaveHelper;
import com.welvelio.cleaner.view.WaveView;
import com.welvelio.cpucool.activity.CpuCoolActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class BoostActivityNew extends AppCompatActivity implements View.OnClickListener {

    private ListView mLvProcess;
    private WaveView mWv;
    private WaveHelper mWaveHelper;
    private TextView mTvMemoryMessage;
    private RiseNumberTextView mTvMemory;
    private TextView mTvCleanUp;
    private ProcessInfoAdapter mAdapter;
    /**
     * Bytes of memory reported as available; read once in fillData.
     */
    private long mAvailMem;
    private long mTotoalMem;
    private long mUsedMem;
    /**
     * Share of total memory in use, 0 to 100, truncated by integer division in fillData.
     */
    private int mUsedPercent;

    private RelativeLayout mRlProcessLoading;
    /**
     * Sum in bytes of getMemSize over the checked entries; rebuilt by initFreeableSize on load and
     * on each checkbox tap, and shown on the finish panel.
     */
    private long mFreeableMem;
    private RelativeLayout mRlClean;
    private TextView mTvBoostFinish;
    private FrameLayout mAdView;

    /**
     * Running processes sorted largest first; assigned on the worker thread in fillData, then read
     * on the UI thread by the adapter, initFreeableSize and the kill step.
     */
    private List<ProcessInfo> infos;
    private RelativeLayout mRlBoostHead;

    /**
     * True from API 21 on; it selects which ProcessInfoProvider call builds the list.
     */
    private static boolean IsOver5 = false;

    /**
     * Public and static, so they outlive this activity: the entries killed by the last clean and,
     * below, the sum of their sizes in bytes.
     */
    public static List<ProcessInfo> killedProcessInfos;
    public static long killtotalsize;
    private TextView mTvboostShow;

    private boolean mIsClean = false;

    static {
        if (Build.VERSION.SDK_INT >= 21) {
            IsOver5 = true;
        } else {
            IsOver5 = false;
        }
    }

    private CardView mCdLock;
    private RelativeLayout mToolbar;
    private ImageView mIvLockShow;
    private ImageView mIvBack;
    private TextView mTvBoostSize;
    private LinearLayout mLLBoostFinish;
    private LinearLayout mFlBoostFinish;
    private DrawHookView dhv;
    /**
     * Random value in [1.0, 2.0) formatted with two decimals in bindView.
     */
    String size_in;
    private CardView mCdCpuCool;
    private TextView mTvCpuMsg;
    private CardView cdBoostShowAdv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boostnews);
        // Order matters: bindView must run first because initData and fillData dereference the
        // views it looks up.
        bindView();
        initData();
        isSecondIn();
        AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("内存清理界面", "显示");
    }


    /**
     * Returns the native ad for the slot when it exists and reports loaded, otherwise the helper's
     * recommendation view; each call logs a show event plus a ready or not-ready event.
     */
    public View getView(int loc) {
        View recomed = AdAppHelper.getInstance(getApplicationContext()).getNative(loc);
        AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("广告", "SHOW", "BOOST_CLEAN页面");
        if (recomed != null && AdAppHelper.getInstance(getApplicationContext()).isNativeLoaded(loc)) {
            AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("广告", "广告准备好", "BOOST_CLEAN页面");
        } else {
            AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("广告", "广告没准备好", "BOOST_CLEAN页面");
            recomed = AdAppHelper.getInstance(getApplicationContext()).getRecommendNativeView();
        }
        return recomed;
    }

    private void isSecondIn() {
        PreferUtils.getLastCleanMemoryTime(this);
        fillData();
    }

    private void fillData() {
        // Both values are in bytes, as the Formatter.formatFileSize calls below treat them.
        mAvailMem = CleanUtils.getAvailMemory(this);
        mTotoalMem = CleanUtils.getTotalMemory(this);
        mUsedMem = mTotoalMem - mAvailMem;
        // Multiplying before dividing keeps precision, e.g. total 4 GB and 1 GB available gives 3
        // GB used and 3*100/4 = 75.
        mUsedPercent = (int) (mUsedMem * 100 / mTotoalMem);
        startScanProcess(mTvMemory, mUsedPercent, 3500);
        // The clean button stays disabled, with the completed background, until the worker thread
        // delivers the list.
        mTvCleanUp.setEnabled(false);
        mTvCleanUp.setBackgroundResource(R.drawable.release_complete_bg);
        mTvMemoryMessage.setText(Formatter.formatFileSize(this, mUsedMem) + "/" + Formatter.formatFileSize(this, mTotoalMem));
        // Process enumeration runs off the UI thread, and its results come back through
        // runOnUiThread.
        new Thread() {

            @Override
            public void run() {
                if (IsOver5) {
                    infos = ProcessInfoProvider.getTaskInfos1(BoostActivityNew.this);
                } else {
                    infos = ProcessInfoProvider.getRunningProcessInfos(BoostActivityNew.this);
                }
                // Descending by memory size: 300 MB against 100 MB compares as -1, so the larger
                // entry comes first; equal sizes compare as 0.
                Collections.sort(infos, new Comparator<ProcessInfo>() {
                    @Override
                    public int compare(ProcessInfo object1, ProcessInfo object2) {
                        //倒序排列
                        int result = 0;
                        if (object1.getMemSize() - object2.getMemSize() > 0) {
                            result = -1;
                        } else if (object1.getMemSize() - object2.getMemSize() < 0) {
                            result = 1;
                        } else {
                            result = 0;
                        }
                        return result;
                    }
                });
                runOnUiThread(new Runnable() {//UI
                    @Override
                    public void run() {
                        // Computes the freeable total before the adapter is attached, so the
                        // button label matches the initial checked states.
                        initFreeableSize();
                        changWaveLevel(mUsedPercent, 1500);//波浪上升动画
                        mRlProcessLoading.setVisibility(View.GONE);//隐藏加载页面
                        mLvProcess.setEnabled(true);
                        mTvCleanUp.setEnabled(true);
                        mTvCleanUp.setBackgroundResource(R.drawable.button_shape);
                        mAdapter = new ProcessInfoAdapter();
                        mLvProcess.setAdapter(mAdapter);
                        // With an empty list nothing can be cleaned, so after 500 ms the finish
                        // panel is shown directly, after requesting the CLEAN native ad if it is
                        // not loaded yet.
                        if (infos != null && infos.size() == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRlClean.setVisibility(View.GONE); //隐藏"已释放条目"
                                    if (!AdAppHelper.getInstance(BoostActivityNew.this.getApplicationContext()).isNativeLoaded(NativeAdType.CLEAN)) {
                                        AdAppHelper.getInstance(getApplicationContext()).loadNewNative(NativeAdType.CLEAN);
                                    }
                                    showAdViewAnimRightIn();
                                }
                            }, 500);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 改变波浪的高度
     *
     * @param percent 百分比
     * @param time    时间长度
     */
    private void changWaveLevel(float percent, int time) {
        if (mWaveHelper != null) {
            // Starts from the previous end ratio so a new animation continues from the current
            // level instead of jumping; a percent of 75 ends at a ratio of 0.75.
            float EndWaterLevelRatio = mWaveHelper.getEndWaterLevelRatio();
            // Stops any running wave animation before its ratios are changed.
            mWaveHelper.cancel();
            mWaveHelper.setStartWaterLevelRatio(EndWaterLevelRatio + 0.0f);//起始比例
            mWaveHelper.setEndWaterLevelRatio(0.01f * percent);//结束比例
            mWaveHelper.setDuration(time);
            mWaveHelper.startAnimation();
        }
    }

    /**
     * 扫描内存使用情况的动画
     *
     * @param rtv      文本框
     * @param number   结束值
     * @param duration 时间长度
     */
    public void startScanProcess(final RiseNumberTextView rtv, int number, long duration) {
        // The number counts up to this value over duration milliseconds once start is called.
        rtv.withNumber(number);//内存百分比
        rtv.setDuration(duration);
        rtv.start();//用户界面上的数值增长动画
    }

    /**
     * Wires the listeners and the list's entry animation; it runs after bindView because every
     * field it touches is set there.
     */
    private void initData() {
        mIvBack.setOnClickListener(this);
        mTvCleanUp.setEnabled(false);
        //初始化进程管理列表
        //ListView 进度动画:layoutAnimation
        mLvProcess.setLayoutAnimation(getListInFromRightAnim());
        //点击事件
        mTvCleanUp.setOnClickListener(this);
        //水波动画
        mWaveHelper = new WaveHelper(mWv);
        //初始化"已释放条目"
        mRlClean.setVisibility(View.VISIBLE);//显示"已释放条目"
    }

    private void bindView() {
        // initCpu looks up its own card, so it does not depend on the views bound below.
        initCpu();
        cdBoostShowAdv = (CardView) findViewById(R.id.cd_boost_showadv);
        mToolbar = (RelativeLayout) findViewById(R.id.rl_tool);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mRlBoostHead = (RelativeLayout) findViewById(R.id.rl_boost_head);
        mWv = (WaveView) findViewById(R.id.wv);//水波动画
        mTvMemory = (RiseNumberTextView) findViewById(R.id.tv_memory);
        mTvMemoryMessage = (TextView) findViewById(R.id.tv_memory_message);
        mLvProcess = (ListView) findViewById(R.id.lv_process);
        mRlProcessLoading = (RelativeLayout) findViewById(R.id.rl_process_loading);
        mTvCleanUp = (TextView) findViewById(R.id.tv_clean_up);//一键清理按钮
        mWaveHelper = new WaveHelper(mWv);//水波动画
        mRlClean = (RelativeLayout) findViewById(R.id.rl_clean);//"已释放条目"
        mTvBoostSize = (TextView) findViewById(R.id.tv_boost_size);
        mTvBoostFinish = (TextView) findViewById(R.id.tv_boost_finish);
        mLLBoostFinish = (LinearLayout) findViewById(R.id.ll_boost_finish);
        mFlBoostFinish = (LinearLayout) findViewById(R.id.fl_boost_finish);//完成的布局
        mAdView = (FrameLayout) findViewById(R.id.ad_view);//广告容器
        dhv = (DrawHookView) findViewById(R.id.dhv_boost);
        mTvboostShow = (TextView) findViewById(R.id.tv_boot_show);


        // When the check mark drawing finishes, the finish header collapses over one second.
        dhv.setMycheckListener(new DrawHookView.MyCheckListener() {
            @Override
            public void Check(boolean ischeck) {
                changeViewTopHeight(mLLBoostFinish, 1000);//动画效果
            }
        });
        mTvCleanUp.setBackgroundResource(R.drawable.release_complete_bg);

        Random r = new Random();
        // nextDouble is in [0, 1), so y lies in [1.0, 2.0); e.g. 0.237 gives 1.237, which "#.00"
        // formats as "1.24".
        double y = r.nextDouble() * 1.0 + 1.0;
        DecimalFormat df = new DecimalFormat("#.00");
        size_in = df.format(y);
    }

    private void initCpu() {
        mCdCpuCool = (CardView) findViewById(R.id.cd_cpu_cool);
        // Visibility depends on how long ago the CPU time was stored, see isShowCpu.
        isShowCpu();
        mCdCpuCool.setOnClickListener(this);
        mTvCpuMsg = (TextView) findViewById(R.id.tv_cpu_show_num);
        // nextInt(20) gives 0..19, and values under 10 get 10 added, so cps is always 10..19; e.g.
        // 3 becomes 13 and 15 stays 15.
        int cps= new Random().nextInt(20);
        if(cps<10){
            cps =cps+10;
        }
        // The formatted resource text is parsed as HTML before display.
        String formats = getResources().getString(R.string.cpu_card_msg, ""+cps);
        mTvCpuMsg.setText(Html.fromHtml(formats));
    }

    /**
     * 改变背景动画
     *
     * @param view     视图
     * @param newDrawa 新的资源文件
     * @param time     时间长度
     */
    private void changeBackground(View view, final Drawable newDrawa, int time) {
        // Cross-fades from the current background to newDrawa over time milliseconds; a view with
        // no background is left unchanged.
        Drawable oldBackground = view.getBackground();
        if (oldBackground != null) {
            final TransitionDrawable td = new TransitionDrawable(new Drawable[]{oldBackground, newDrawa});
            view.setBackgroundDrawable(td);
            td.startTransition(time);//过渡动画

        }
    }

    /**
     * Entry animation for list rows: each row fades in over 300 ms while sliding from one own
     * width to the right into place over 500 ms, and the 0.5 delay staggers successive rows by
     * half the animation's duration.
     */
    private LayoutAnimationController getListInFromRightAnim() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        set.addAnimation(animation);

        return new LayoutAnimationController(set, 0.5f);
    }

    /**
     * Exit animation for list rows: each row fades out over 700 ms while moving seven own widths
     * to the left over 2 s; rows run from last to first, each starting 0.17 of the duration after
     * the previous one.
     */
    private LayoutAnimationController getListOutToLeftAnim() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(700);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -7.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(2000);
        set.addAnimation(animation);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.17f);
        controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
        return controller;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cd_cpu_cool:
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("内存清理界面", "进入CpuCool界面");
                Intent intentcpu = new Intent(BoostActivityNew.this, CpuCoolActivity.class);
                startActivity(intentcpu);
                // Finishing here removes this screen from the back stack, so leaving the CPU
                // screen does not return to it.
                finish();
                break;
            // 一键清理
            case R.id.tv_clean_up:
                killSelected();//处理选定的app(选中的app进行加速处理)
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("内存清理界面", "清理");
                break;
            // 返回
            case R.id.iv_back:
                onBackPressed();
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("内存清理界面", "返回");
                break;
        }
    }

    /**
     * 结束选中应用的后台进程
     */
    public void killSelected() {
        killNormal();
    }

    /**
     * 结束选中应用的后台进程，并播放内存下降和列表收起的动画
     */
    public void killNormal() {
        // The list and the button are disabled first, so a second tap or a checkbox change cannot
        // alter the selection mid-clean.
        mLvProcess.setEnabled(false);
        mTvCleanUp.setEnabled(false);
        PreferUtils.setLastCleanMemoryTime(this, System.currentTimeMillis());//存储本次清理缓存的时间
        // When this count reaches 0, its end listener shows the finish panel, see
        // startDeclineFreeableSize.
        startDeclineFreeableSize(mTvMemory, 0, 1500);//内存下降的动态效果
        changWaveLevel(0, 1500);//自动降到0
        mLvProcess.setLayoutAnimation(getListOutToLeftAnim());//列表收起动画
        // Guarded because the adapter is created only once the process list has loaded.
        if (mAdapter != null) mAdapter.notifyDataSetInvalidated();
        // 杀app进程
        killSelectedNormally();
    }

    /**
     * 内存变化动画
     *
     * @param rtv      视图
     * @param number   结束值
     * @param duration 持续时间
     */
    public void startDeclineFreeableSize(final RiseNumberTextView rtv, int number, long duration) {
        rtv.withNumber(number);
        rtv.setDuration(duration);
        rtv.start();
        // After the count ends, the CLEAN native ad is requested if it is not loaded, and the
        // finish panel replaces the list.
        rtv.setOnEnd(new RiseNumberTextView.EndListener() {
            @Override
            public void onEndFinish() {
                if (!AdAppHelper.getInstance(getApplicationContext()).isNativeLoaded(NativeAdType.CLEAN)) {
                    AdAppHelper.getInstance(getApplicationContext()).loadNewNative(NativeAdType.CLEAN);
                }
                showAdViewAnimRightIn();
            }
        });
    }

    /**
     * 清理后显示完成的布局
     */
    private void showAdViewAnimRightIn() {
        // Swaps the released-items panel for the finish layout and writes the freed size,
        // formatted by Formatter, into both the size line and the banner text.
        mRlClean.setVisibility(View.GONE);
        mFlBoostFinish.setVisibility(View.VISIBLE);
        // With nothing freed, the size line is hidden.
        if (mFreeableMem == 0) {
            mTvBoostSize.setVisibility(View.GONE);//size
            String formatfileSizes = Formatter.formatFileSize(BoostActivityNew.this, mFreeableMem);
            String format = String.format(getApplicationContext().getResources().
                    getString(R.string.clean_memory_success_clean_new), formatfileSizes);
            mTvBoostSize.setText(format);
            mTvboostShow.setText(format);
            mTvBoostFinish.setText(R.string.cleaned);
        } else {
            mTvBoostSize.setVisibility(View.VISIBLE);
            String formatFileSize = FileUtil.formatFileSize(mFreeableMem);
            System.out.println("formatFileSize = " + formatFileSize);
            String formatfileSizes = Formatter.formatFileSize(BoostActivityNew.this, mFreeableMem);
            System.out.println("formatfileSizes = " + formatfileSizes);
            String format = String.format(getApplicationContext().getResources().
                    getString(R.string.clean_memory_success_clean_new), formatfileSizes);
            mTvBoostSize.setText(format);
            mTvboostShow.setText(format);
            mTvBoostFinish.setText(R.string.cleaned);
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView tv_item_process_name;
        TextView tv_item_process_size;
        ImageView iv_process_icon;
        CheckBox cb_process;
    }


    /**
     * Kills the background processes of the checked apps directly
     */
    public void killSelectedNormally() {
        // Records that a clean has run.
        mIsClean = true;
        ActivityManager activityManager = (ActivityManager) BoostActivityNew.this.getSystemService(Context.ACTIVITY_SERVICE);
        // A fresh list on each run, so entries from an earlier clean do not carry over.
        killedProcessInfos = new ArrayList<>();
        if (infos != null) {
            for (ProcessInfo info : infos) {
                if (info.isChecked()) {
                    // killBackgroundProcesses requires the KILL_BACKGROUND_PROCESSES permission
                    // and acts only on that package's background processes; the entry is recorded
                    // as killed whatever the outcome.
                    activityManager.killBackgroundProcesses(info.getPackName());
                    killedProcessInfos.add(info);
                }
            }
            //计算释放内存的总量
            killtotalsize = 0;
            for (ProcessInfo info : killedProcessInfos) {
                // Sum in bytes of the killed entries, e.g. 120 MB and 80 MB give 200 MB.
                killtotalsize += info.getMemSize();
            }
        }
    }

    /**
     * 显示清理按钮上"清理(xxM)"
     */
    public void initFreeableSize() {
        // Reset first, because the sum is rebuilt from scratch on every call.
        mFreeableMem = 0;
        if (infos != null && infos.size() > 0) {
            for (ProcessInfo info : infos) {
                if (info.isChecked()) {//判断是否被选中
                    mFreeableMem += info.getMemSize();//内存的大小
                }
            }
            // Bytes become whole megabytes by integer division, e.g. 157,286,400 bytes shows as
            // "(150M)", and anything under 1 MB shows as "(0M)".
            mTvCleanUp.setText(getResources().getString(R.string.release_button) + " (" + mFreeableMem / (1024 * 1024) + "M)");
        } else {
            // An empty or missing list shows the plain label without a size.
            mTvCleanUp.setText(getResources().getString(R.string.release_button));
        }
    }

    /**
     * 视图高度 的 属性动画
     *
     * @param mVTop 视图
     * @param time  时间长度
     */
    public void changeViewTopHeight(final View mVTop, long time) {
        // Height is read once at the start; if the view has not been laid out yet it is 0, and no
        // height change shows.
        final int height = mVTop.getHeight();
        System.out.println("height = " + height);
        // Animates from 0 to the full height, and each update sets height to full minus the
        // animated value, e.g. 400 px with 100 animated gives 300 px, reaching 0 at the end.
        final ValueAnimator mValueAnimator = ValueAnimator.ofFloat(0, height);
        // Fades the view out over 500 ms, independently of the height duration.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mVTop, "alpha", 1.0F, 0.0F).setDuration(500L);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  //动画监听
            public void onAnimationUpdate(ValueAnimator animation) {
                float h = (Float) mValueAnimator.getAnimatedValue();  //获取当前动画的进度值，0到视图原高度之间
                mVTop.getLayoutParams().height = (int) (height - h);  //计算当前高度
                System.out.println("change--height------------->" + mVTop.getLayoutParams().height);
                // Assigning the layout params field alone does not re-lay the view; requestLayout
                // applies the new height.
                mVTop.requestLayout();//设置高度
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        alpha.start();
        //高度收缩动画时长
        mValueAnimator.setDuration(time);
        mValueAnimator.start();
    }

    @Override
    public void onBackPressed() {
        // Logs whether the full-screen ad was ready on exit, then performs the default back
        // navigation.
        if(AdAppHelper.getInstance(getApplicationContext()).isFullAdLoaded()){
            AdAppHelper.getInstance(getApplicationContext()).getFireBase()
                    .logEvent("广告_BOOST清理结束", "show", "BOOST_full");
        }else {
            AdAppHelper.getInstance(getApplicationContext()).getFireBase()
                    .logEvent("广告_BOOST清理结束", "广告没准备好", "BOOST_full");
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mAdView.setVisibility(View.VISIBLE);
        View v = getView(NativeAdType.CLEAN);
        if (v != null) {
            cdBoostShowAdv.setVisibility(View.VISIBLE);
            // The ad view is fetched again on every resume, and clearing the container first keeps
            // earlier ad views from piling up.
            mAdView.removeAllViews();
            mAdView.addView(v, params);
        } else {
            // Without an ad view, the whole ad card is hidden.
            cdBoostShowAdv.setVisibility(View.GONE);
        }

    }
    /**
     * List adapter over infos; getCount expects infos to be assigned, which fillData does before
     * creating the adapter.
     */
    private class ProcessInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            final ProcessInfo info = infos.get(position);
            if (convertView != null) {//布局转换View,减少控件文件渲染的过程
                view = convertView;
                holder = (ViewHolder) view.getTag();//获取内部的布局文件视图
            } else {
                view = View.inflate(getApplicationContext(), R.layout.item_process_freeable, null);
                holder = new ViewHolder();
                holder.iv_process_icon = (ImageView) view.findViewById(R.id.iv_process_icon);
                holder.tv_item_process_name = (TextView) view.findViewById(R.id.tv_item_process_name);
                holder.tv_item_process_size = (TextView) view.findViewById(R.id.tv_item_process_size);
                holder.cb_process = (CheckBox) view.findViewById(R.id.cb_process);
                view.setTag(holder);
            }
            holder.iv_process_icon.setImageDrawable(info.getAppIcon());
            // 名称过长时截断为16个字符
            String newname = info.getAppName();
            // E.g. a 20-character name keeps only its first 16 characters.
            if (newname.length() > 16)
                newname = info.getAppName().substring(0, 16);
            holder.tv_item_process_name.setText(newname);
            holder.tv_item_process_size.setText("" + Formatter.formatFileSize(BoostActivityNew.this.getApplicationContext(), info.getMemSize()));
            // Set explicitly on every bind, because a recycled row may still show the previous
            // item's checked state.
            if (info.isChecked()) {
                holder.cb_process.setChecked(true);
            } else {
                holder.cb_process.setChecked(false);
            }
            final ViewHolder holder1 = holder;
            // Replaced on every bind so the listener refers to this position's info, not the one a
            // recycled row last showed; each tap flips the flag and relabels the button with the
            // new total.
            holder.cb_process.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.isChecked()) {
                        holder1.cb_process.setChecked(false);
                        info.setChecked(false);
                        initFreeableSize(); // 显示清理按钮上文字 "清理(xxM)"
                    } else {
                        holder1.cb_process.setChecked(true);
                        info.setChecked(true);
                        initFreeableSize(); // 显示清理按钮上文字 "清理(xxM)"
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

    private void isShowCpu() {
        // Shows the CPU card only when more than 30 minutes (1,800,000 ms) have passed since the
        // stored CPU time; exactly 30 minutes still hides it.
        if (System.currentTimeMillis() - PreferUtils.getLastCpuTime(this) > AlarmManager.INTERVAL_HALF_HOUR) {//30分钟
            mCdCpuCool.setVisibility(View.VISIBLE);
        } else {
            mCdCpuCool.setVisibility(View.GONE);
        }
    }


}
