/*
 * Runs a junk-file scan and clean screen, with CacheCleanUtils doing the file work and four
 * scan-item rows showing per-category results. Scan callbacks only post messages to mHandler, so
 * row, label and water-level updates run on the main thread, and the finish message clears any
 * queued ones first. onCreate must bind views and build mScanData and mCacheCleanUtils before
 * startScan registers the observer. Pressing clean deletes files on a worker thread while a
 * counter, the wave and the rows animate away; when the counter ends, the finish panel shows the
 * cleaned size, stored per day in preferences, above a native ad that is reloaded on every resume.
 */
package com.welvelio.cleaner.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.cleaner.R;
import com.welvelio.cleaner.ads.NativeAdType;
import com.welvelio.cleaner.entity.ApkScanItem;
import com.welvelio.cleaner.entity.BaseCleanJunScanItem;
import com.welvelio.cleaner.entity.CacheScanItem;
import com.welvelio.cleaner.entity.ResidualScanItem;
import com.welvelio.cleaner.entity.ThumbnailScanItem;
import com.welvelio.cleaner.utils.CacheCleanUtils;
import com.welvelio.cleaner.utils.FileUtil;
import com.welvelio.cleaner.utils.PreferUtils;
import com.welvelio.cleaner.utils.TimeUntil;
import com.welvelio.cleaner.view.DrawHookView;
import com.welvelio.cleaner.view.WaveHelper;
import com.welvelio.cleaner.view.WaveView;
import com.welvelio.cleaner.view.countview.CounterView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class JunkActivityNew extends AppCompatActivity implements View.OnClickListener {



    private WaveView mWv;
    private RelativeLayout mToolbar;

    private RelativeLayout mRlCleanableSize;
    private RelativeLayout mRlCleanJunkHeader;//包含头部背景
    private CounterView mTvCleanSize;
    private TextView mTvCleanSizeType;
    private TextView mTvScanDir;
    private FrameLayout mFlJunckContentPart;

    private ScrollView mSvCleanItem;

    private LinearLayout mLlCleanItem;

    private RelativeLayout mRlBtnBg;
    private Button mBtJunkClean;
    private Button mBtJunkCleanComp;
    private Button mBtJunkScanStop;

    private LinearLayout mLLContent;//包含正文
    private RelativeLayout mRlContent;
    private LinearLayout mLLJunkFinish;//包括所有finsh界面的元素

    private CacheCleanUtils mCacheCleanUtils;
    private List<BaseCleanJunScanItem> mScanData;

    private TextView mTvJunkSize;
    private TextView mTvJunkFinish;
/**
 *广告
 */

    public CardView cdJunkShowAdv;
    private FrameLayout mAdView;
    private TextView mTvjunkShow;

    private DecimalFormat mDf;//保留两位小数
    private boolean mIsNeedShowLockScreenView;

    private WaveHelper mWaveHelper;

    /**
     * Message codes handled by mHandler; scan callbacks post them so that widget updates happen on
     * the thread that owns the handler.
     */
    private final int MSG_SCANNING = 0;
    private final int MSG_SCAN_FINISH = 1;
    private  final  int MSG_CHANGE_WAVE_LEVEL = 2;
    /**
     * Threshold in bytes that the scanned total must pass before the water rises again; it starts
     * at 1 MiB and is tripled after each rise.
     */
    private long mCurrentCacheSize = 1048576L;//默认有1m的文件自动增长
    /**
     * Set by scanningFileChange and cleared by scanProcess, so at most one scanning-file message
     * is queued while the previous one is still unhandled.
     */
    private boolean mIsHandlerMsg = false;//是否处理了主线程的message
    /**
     * Sum of getCleanJunkSize over all rows, added when clean is pressed and later used for the
     * finish text and the stored daily size.
     */
    private long mCleanSize;//清理的文件总大小
    //缩放图片
    public static int junkscreenWidth;
    /**
     * Screen size and density, kept static so they can be read without an activity instance;
     * filled in by getWindowWidthHeight at the start of onCreate.
     */
    public static int junkscreenHeight;
    public static float junkdensity;
    private ViewGroup.LayoutParams junkmframlayout;
    private LinearLayout mFlJunkFinish;
    /**
     * 对号验证
     */
    public DrawHookView dhv;
    /**
     * 赠送随机生成的随机数
     */
    public String size_in;

   /**
    * Created with no Looper during activity construction, so it uses the main thread's looper and
    * every case below may touch views.
    */
   private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SCANNING:
                    scanProcess();
                    break;
                case MSG_SCAN_FINISH:
                    scanFinish();
                    break;
                case MSG_CHANGE_WAVE_LEVEL:
                    //这里的效果是跟着文件的增长，水位线上涨到一定程度，否则水位线不升高
                    changWaveLevel(msg);
                    break;
                default:
                    break;
            }
        }
    };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activty_junknew);

    // Order matters: initScanData needs mScanData from initData, and startScan uses
    // mCacheCleanUtils and the scan rows, so it runs last.
    getWindowWidthHeight();
    bindView();
    initData();
    initListener();
    initScanData();
    startScan();

    AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("垃圾清理界面","显示");
   }

       /**
        * Returns the native ad for the given id when it exists and reports as loaded, and
        * otherwise the helper's recommend view; each outcome is logged as its own event.
        */
       public View getView(int id) {
           View recomed = AdAppHelper.getInstance(getApplicationContext()).getNative(id);
           AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent( "广告", "SHOW", "JUNK_CLEAN页面");
           if (recomed != null && AdAppHelper.getInstance(getApplicationContext()).isNativeLoaded(id)) {
               AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("广告", "广告准备好", "JUNK_CLEAN页面");
           } else {
               AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent( "广告", "广告没准备好", "JUNK_CLEAN页面");
               recomed = AdAppHelper.getInstance(getApplicationContext()).getRecommendNativeView();
           }
           return recomed;

       }

   @Override
   protected void onResume() {
    super.onResume();
    // Runs on every resume: old children are removed before the new ad view is added, so the
    // container never holds two, and the card is hidden when no view is returned.
    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    mAdView.setVisibility(View.VISIBLE);
    mAdView.removeAllViews();
    View nativeView = getView(NativeAdType.CLEAN);
           if (nativeView != null) {
               cdJunkShowAdv.setVisibility(View.VISIBLE);
               mAdView.addView(nativeView, adParams);
           } else {
               cdJunkShowAdv.setVisibility(View.GONE);
           }
       }

   @Override
   protected void onPause() {
    super.onPause();

   }

    /**
     * 扫描结果改变，或者有新的扫描项目
     */
    private void scanProcess(){
        // Reached from either scan callback; it refreshes the label and all rows, then clears
        // mIsHandlerMsg so the next scanning-file callback may post again.
        String ScanDir = mCacheCleanUtils.getScanningFile();//扫描的过程
        mTvScanDir.setText(getResources().getString(R.string.scanning_file)+ScanDir);
        updateScanData();//更新左边数据
        mIsHandlerMsg = false;
        //每次搜索到一个缓存文件更新一次大小
        updateScannedSize();//更新右边已扫描到的文件大小
    }

    /**
     * 扫描完成后
     */

    private void scanFinish(){
        //更新扫描结果
        mBtJunkScanStop.setVisibility(View.GONE);
        mTvScanDir.setText(R.string.junk_scan_comp);
        // Each row is switched to its final result before updateScanData redraws it.
        for(BaseCleanJunScanItem junScanItem : mScanData){
            //更新右边为检测结果
            junScanItem.scanFinish();
        }
        updateScanData();//pending scan messages were dropped, so the rows take the final sizes here
        updateScannedSize();//更新右边已扫描到的文件大小
        //如果没有垃圾文件
        if(mCacheCleanUtils.getCurrentCacheSize()==0){
            //如果没有可用缓存，垃圾清理完成页面广告ID为1
            if(!AdAppHelper.getInstance(getApplicationContext()).isNativeLoaded(NativeAdType.CLEAN)){
                AdAppHelper.getInstance(getApplicationContext()).loadNewNative(NativeAdType.CLEAN);
            }

            startHeaderAnima();
            mBtJunkClean.setVisibility(View.GONE);
            mBtJunkCleanComp.setVisibility(View.VISIBLE);
        }else {
            //有缓存文件
            mBtJunkClean.setVisibility(View.VISIBLE);
            mBtJunkClean.setBackgroundResource(R.drawable.button_shape);

        }
    }

    /**
     * Swaps the content area for the finish panel and records the cleaned size for today in
     * preferences.
     */
    private void startHeaderAnima() {
        mRlContent.setVisibility(View.GONE);
        mFlJunkFinish.setVisibility(View.VISIBLE);
        String lasttime = TimeUntil.getTimeyyyyMMdd(PreferUtils.getJunkSizeLastTime(getApplicationContext()));
        String sysTime = TimeUntil.getTimeyyyyMMdd(System.currentTimeMillis());
        // Stored size 0 means nothing recorded yet; otherwise the yyyyMMdd strings decide whether
        // the record is from today (size replaced with this run's) or an older day (both keys
        // removed and rewritten with now and mCleanSize).
        if (PreferUtils.getJunkFileSize(getApplicationContext()) == 0) {
            PreferUtils.setJunkSizeLastTime(getApplication(), System.currentTimeMillis());
            PreferUtils.setJunkFileSize(getApplication(), mCleanSize);
        } else {
            if (lasttime.equals(sysTime)) {
                PreferUtils.setJunkFileSize(getApplicationContext(), mCleanSize);
            } else {
                PreferUtils.removeJunkFileSize(getApplicationContext());
                PreferUtils.removeJunkTime(getApplication());
                PreferUtils.setJunkSizeLastTime(getApplication(), System.currentTimeMillis());
                PreferUtils.setJunkFileSize(getApplicationContext(), mCleanSize);
            }

        }

        // The same text goes to mTvjunkShow in both branches so that view always matches the panel
        // headline.
        if (mCleanSize == 0) {
            mTvJunkSize.setVisibility(View.GONE);
            mTvJunkFinish.setText(R.string.phone_boost_second_in);
            mTvJunkFinish.setVisibility(View.VISIBLE);
            mTvjunkShow.setText(R.string.phone_boost_second_in);

        } else {
            mTvJunkSize.setVisibility(View.VISIBLE);
            String unit = FileUtil.formatFileSize(mCleanSize);
            String cleaned = String.format(getApplicationContext().getResources().getString(R.string.junk_clean_comp), unit);
            mTvJunkSize.setText(cleaned);
            mTvJunkFinish.setText(R.string.cleaned);
            mTvJunkFinish.setVisibility(View.GONE);
            mTvjunkShow.setText(cleaned);
        }


    }

    /**
     * Collapses the view from its current height to 0 over time ms while its alpha fades 1 to 0
     * over a fixed 500 ms. Example: height 300, time 1000; at 500 ms h is 150 and the view is 150
     * px tall. The height is read once at the start, so a view not yet laid out gives 0.
     */
    public  void changeViewTopHeight(final View mVTop, long time) {

        final int height = mVTop.getHeight();
        System.out.println("height = " + height);
        final ValueAnimator mValueAnimator = ValueAnimator.ofFloat(
                0, height);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mVTop, "alpha", 1f, 0f).setDuration(500);

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float h = (Float) mValueAnimator.getAnimatedValue();

                mVTop.getLayoutParams().height = (int) (height - h);
                System.out.println("change--height------------->"
                        + mVTop.getLayoutParams().height);
                mVTop.requestLayout();
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        alpha.start();
        mValueAnimator.setDuration(time);
        mValueAnimator.start();
    }
    /**
     * 点击开始清理按钮触发事件
     */
    private void onBtnCleanClicked() {
        //防止重复点击
        mBtJunkClean.setEnabled(false);
        mBtJunkClean.setBackgroundResource(R.drawable.release_complete_bg);

        // Expanded detail lists are closed first so that the row slide-out animation moves whole
        // collapsed rows.
        for (BaseCleanJunScanItem junScanItem : mScanData) {
            if (junScanItem.exlyt.isOpened()) {
                junScanItem.exlyt.hide();//关闭详细列表
                junScanItem.ivCleanJunkDetailIcon.setImageResource(R.drawable.junk_details_open);
            }
        }
        //更新要删除的文件大小
        for (BaseCleanJunScanItem junScanItem : mScanData) {
            // Totals are read on the main thread before the deletion thread starts, from each
            // row's getCleanJunkSize.
            mCleanSize +=  junScanItem.getCleanJunkSize();

        }
        //删除文件
        Thread thread = new Thread() {
            @Override
            public void run() {

                super.run();
               // currentThreadTimeMillis counts this thread's CPU time, not wall-clock time, so
               // the logged duration leaves out time spent blocked.
               long l = SystemClock.currentThreadTimeMillis();
                Log.w("MyFotoLog", "开始删除文件");
                for (BaseCleanJunScanItem junScanItem : mScanData) {
                    junScanItem.cleanJunk();


                    }
                Log.w("MyFotoLog", "删除文件耗时" + (SystemClock.currentThreadTimeMillis()-l));

                    }

        };
        thread.start();

        startCleanAnima();

            }

    /**
     * 开始清理动画
     **/
    private void startCleanAnima() {
        //清理的大小改变动画
        startScoreAnima();

        //水位降为0 动画
        declineWaveLevel();

        //项目列表
        startCleanItemAnima();

    }

    /**
     * 从下往上开始一个一个向左平移消失的动画
     */
    private void startCleanItemAnima() {
        //开启每一个条目左移消失的动画
        for (int i = mLlCleanItem.getChildCount() - 1; i >= 0; i--) {
            View child = mLlCleanItem.getChildAt(i);
            startItemAnima(child, i);
        }
    }

    /**
     * 条目动画左移消失
     */
    private void startItemAnima(View child, int postion) {
        int width = child.getWidth();
        ObjectAnimator tranX = ObjectAnimator.ofFloat(child, "translationX", 0, -width);
        tranX.setDuration(500);
        // Delay grows as the position falls: with four rows, index 3 starts after 250 ms and index
        // 0 after 1000 ms, each then sliding left by its own width over 500 ms.
        tranX.setStartDelay((mLlCleanItem.getChildCount() - postion) * 250);
        tranX.start();
    }

    /**
     * 水位线降为0
     */
    private void declineWaveLevel() {
        // Starts from the last target ratio so the drop continues from where the rise stopped,
        // reaching 0 over 1250 ms; the wave is hidden when it ends.
        float currLevel = mWaveHelper.getEndWaterLevelRatio();
        mWaveHelper.setStartWaterLevelRatio(currLevel);
        mWaveHelper.setEndWaterLevelRatio(0f);
        mWaveHelper.setDuration(1250);
        mWaveHelper.setWaveAnimaListener(new WaveHelper.WaveAnimaListener() {
            @Override
            public void startAnima() {

            }

            @Override
            public void endAnima() {
                //隐藏水波
                mWv.setShowWave(false);
            }
        });
        mWaveHelper.startAnimation();
    }

    /**
     * 文件大小一直减小的动画
     */
    private void startScoreAnima() {
        // Counts the size label down from the scanned total to 0; the finish callback recolours
        // the header, preloads the ad if needed and opens the finish panel.
        long currentCacheSize = mCacheCleanUtils.getCurrentCacheSize();
        mTvCleanSize.setAutoStart(false);//关闭自动开始动画，打开停止监听器
        mTvCleanSize.setOnTextFinishChange(new CounterView.OnTextFinishChange() {
            @Override
            public void finishChange() {

                //文件清理完成后将头部背景换色
                Drawable bg = new ColorDrawable(getResources().getColor(R.color.junk_clean_bg));
                changeBackground(mRlCleanJunkHeader, bg);
                if (!AdAppHelper.getInstance(getApplicationContext()).isNativeLoaded(NativeAdType.CLEAN)) {
                    AdAppHelper.getInstance(getApplicationContext()).loadNewNative(NativeAdType.CLEAN);
                }
                startHeaderAnima();
            }
        });
        float startValue = FileUtil.formatFileLength(currentCacheSize);
        mTvCleanSize.setStartValue(startValue);
        mTvCleanSize.setEndValue(0);
        // Step is one 27th of the start value, rounded half-up to two places, with one step every
        // 50 ms, so the countdown lasts about 1.35 s. Example: start 12.5 gives 0.46296, rounded
        // to 0.46, applied as -0.46 per tick.
        float step = startValue / 27f;
        BigDecimal bigDecimal = new BigDecimal(step);
        BigDecimal bigDecimal1 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        float floatDecimal = bigDecimal1.floatValue();
        mTvCleanSize.setIncrement(-floatDecimal);//设置每次的增量
        mTvCleanSize.setTimeInterval(50);//设置每次时间间隔
        mTvCleanSize.start();//开始动画

    }

    /**
     * 修改背景视图
     */
    private void changeBackground(View view, Drawable newDrawable) {

        // Cross-fades from the current background to the new drawable over 500 ms; a view with no
        // background is left unchanged.
        Drawable oldBackground = view.getBackground();
        if (oldBackground != null) {
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{oldBackground, newDrawable});
            view.setBackgroundDrawable(td);
            td.startTransition(500);
        }

    }

    /**
     * arg1 is a percentage set in cacheChange; starting from the previous target keeps the water
     * rising smoothly from its current level over 1000 ms.
     */
    private void changWaveLevel(Message msg) {
        float currLevel = mWaveHelper.getEndWaterLevelRatio();//起始水位是目前的水位
        mWaveHelper.setStartWaterLevelRatio(currLevel);
        mWaveHelper.setEndWaterLevelRatio(msg.arg1 * 0.01f);//    变为[10 ~ 70]
        mWaveHelper.setDuration(1000);
        mWaveHelper.startAnimation();
    }

    /**
     * 循环遍历自己的bean的方法，更新控件
     */
    private void updateScanData() {
        for (int i = 0; i < mScanData.size(); i++) {
            mScanData.get(i).update();
        }
    }

    /**
     * 更新已扫描的文件大小
     */
    private void updateScannedSize() {
        // Splits the formatted size into unit and number. Example: "12.34MB" puts "MB" in the unit
        // view and "12.34" in the counter; only letters are removed, so other characters such as
        // spaces stay in the number.
        long currentCacheSize = mCacheCleanUtils.getCurrentCacheSize();
        String formatFileSize = FileUtil.formatFileSize(currentCacheSize);
        char[] chars = formatFileSize.toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        for (char target : chars) {
            boolean isAppearCharter = (('a' <= target && target <= 'z') || ('A' <= target && target <= 'Z'));
            if (isAppearCharter) {
                stringBuilder.append(target);
            }
        }

        String result = "";
        if (stringBuilder != null) {
            result = stringBuilder.toString();
        }
        mTvCleanSizeType.setText(result);
        String size = formatFileSize.replaceAll("[a-zA-Z]", "");//去除字母
        mTvCleanSize.setText(size);
    }

    private void startScan() {
        mSvCleanItem.setVisibility(View.VISIBLE);
        // The wave helper is created here and then used inside the observer, which also reads the
        // scan rows built earlier.
        mCacheCleanUtils.getAllRubbishFile();
        //绑定控件（类）
        mWaveHelper = new WaveHelper(mWv);
        //监听扫描的进度，回调给主线程
        mCacheCleanUtils.setCacheChangeObservor(new CacheCleanUtils.CacheChangeObservor() {
            @Override
            public void cacheChange() {
                //还需要判断主线程的handler是否处理完了上一个message

                if (!mIsHandlerMsg) {
                    //如果波浪的上一次动画还没有结束，这次就不新增加波浪值
                    //如果上一次动画结束了，那就向handler中添加
                    if (mWaveHelper.mIsAnimaFinish) {
                        mWaveHelper.setAnimaStstus(false);
                        long currentCacheSize = mCacheCleanUtils.getCurrentCacheSize();
                        Message message = Message.obtain(mHandler, MSG_CHANGE_WAVE_LEVEL);
                        //当前扫描的大小超过阈值时水位上涨
                        if (currentCacheSize > mCurrentCacheSize) {
                            // Trace from the 1 MiB start: 1 MiB and 3 MiB give multiple 1 (level
                            // 0.10), 9 MiB gives 2 (0.20), 27 MiB gives 3 (0.30), and from 2187
                            // MiB up the cap holds it at 7 (0.70).
                            int multiple = getMultiple(mCurrentCacheSize / 1024 / 1024);
                            if (multiple > 7) {
                                multiple = 7;
                            }
                            message.arg1 = multiple * 10;
                            mCurrentCacheSize = mCurrentCacheSize * 3;//成3倍增长
                            message.sendToTarget();
                        } else {
                            // Below the threshold no message is sent, so the flag is restored
                            // here; otherwise the next callbacks would never post a level change.
                            mWaveHelper.setAnimaStstus(true);//允许下一次动画执行，不使水位停滞
                        }

                    }

                    // This path does not set mIsHandlerMsg, so several of these messages may be
                    // queued at once.
                    Message.obtain(mHandler, MSG_SCANNING).sendToTarget();
                }
            }

            @Override
            public void scanningFileChange() {
                //正在扫描中的文件回调
                //如果是true，表示主线程正处理消息，不再发送msg
                if (!mIsHandlerMsg) {
                    mIsHandlerMsg = true;
                    //如果主线程没有处理消息，就将这个扫描过的文件显示出来
                    Message.obtain(mHandler, MSG_SCANNING).sendToTarget();
                }
            }

            @Override
            public void scanFinish() {
                //清除未处理的消息，再发送扫描结束的消息
                mHandler.removeCallbacksAndMessages(null);
                Message.obtain(mHandler, MSG_SCAN_FINISH).sendToTarget();

            }
        });


    }

    /**
     * 根据扫描到的文件大小动态计算应该增加多少个水位
     */
    private int getMultiple(long currentCacheSize) {
        int count = 0;
        while (currentCacheSize/3 > 1) {
            count = count + 1;
            currentCacheSize = currentCacheSize/3;
        }
        return count+1;
    }

    private void initScanData() {
        // Each row's root view is added in list order, so the index of a child in mLlCleanItem
        // matches its index in mScanData.
        for (int i = 0; i < mScanData.size(); i++) {
            //将条目加入列表
            mLlCleanItem.addView(mScanData.get(i).mRootView);
        }
    }

    /**
     * 按钮监听事件
     */
    private void initListener() {
        mBtJunkClean.setOnClickListener(this);
        mBtJunkCleanComp.setOnClickListener(this);
        mBtJunkScanStop.setOnClickListener(this);
        mToolbar.setOnClickListener(this);
    }

    /**
     * 数据初始化，包括要清理的东西
     */
    private void initData() {
        // The four items share one CacheCleanUtils, so their sizes and the overall total come from
        // the same scan.
        mCacheCleanUtils = new CacheCleanUtils(this);
        mScanData = new ArrayList<>();
        mScanData.add(new CacheScanItem(getBaseContext(), mCacheCleanUtils));
        mScanData.add(new ThumbnailScanItem(getBaseContext(), mCacheCleanUtils));
        mScanData.add(new ResidualScanItem(getBaseContext(), mCacheCleanUtils));
        mScanData.add(new ApkScanItem(getBaseContext(),mCacheCleanUtils));

        mDf = new DecimalFormat();
        mDf.applyPattern("0.00");

    }

    /**
     * 绑定控件初始化
     */
    private void bindView() {
        cdJunkShowAdv = (CardView)findViewById(R.id.cd_junk_showadv);
        dhv = (DrawHookView) findViewById(R.id.dhv);
        mToolbar = (RelativeLayout) this.findViewById(R.id.rl_tool);
        mRlCleanJunkHeader = (RelativeLayout) this.findViewById(R.id.rlyt_clean_junk_header);
        mWv = (WaveView) this.findViewById(R.id.wv);
        mRlCleanableSize = (RelativeLayout) this.findViewById(R.id.flyt_cleanable_size);
        mTvCleanSize = (CounterView) this.findViewById(R.id.tv_clean_size);
        mTvCleanSizeType = (TextView) this.findViewById(R.id.tv_clean_size_type);
        mTvScanDir = (TextView) this.findViewById(R.id.tv_scan_dir);

        mFlJunckContentPart = (FrameLayout) this.findViewById(R.id.fl_junk_content_part);
        mSvCleanItem = (ScrollView) this.findViewById(R.id.sv_clean_item);
        mLlCleanItem = (LinearLayout) this.findViewById(R.id.llyt_clean_item);

        mRlBtnBg = (RelativeLayout) findViewById(R.id.rlBtnBg);
        mBtJunkClean = (Button) this.findViewById(R.id.btn_junk_clean);
        mBtJunkCleanComp = (Button) this.findViewById(R.id.btn_junk_clean_comp);
        mBtJunkScanStop = (Button) this.findViewById(R.id.btn_junk_scan_stop);

        mLLContent = (LinearLayout) this.findViewById(R.id.ll_content);
        mRlContent = (RelativeLayout) this.findViewById(R.id.rl_content);
        mLLJunkFinish = (LinearLayout) this.findViewById(R.id.ll_junk_finish);
        mTvJunkSize = (TextView) this.findViewById(R.id.tv_junk_size);
        mTvJunkFinish = (TextView) this.findViewById(R.id.tv_junk_finish);
        mFlJunkFinish = (LinearLayout) this.findViewById(R.id.fl_junk_finish);
        mAdView = (FrameLayout) this.findViewById(R.id.ad_view);
        mTvjunkShow = (TextView) this.findViewById(R.id.tv_junk_show);
        //回调接口
        dhv.setMycheckListener(new DrawHookView.MyCheckListener() {
            @Override
            public void Check(boolean ischeck) {
                changeViewTopHeight(mLLJunkFinish, 1000);
            }
        });

        //赠送随机数,1.00---2.00
        Random r = new Random();
        // nextDouble is in [0, 1), so d is in [1.00, 2.00) and "#.00" gives two decimals, for
        // example 1.5 becomes "1.50".
        double d = r.nextDouble()*1.00+1.00;
        DecimalFormat df = new DecimalFormat("#.00");
        size_in = df.format(d);

    }

    private void getWindowWidthHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        junkscreenWidth = dm.widthPixels;
        junkscreenHeight = dm.heightPixels;
        junkdensity = dm.density;
    }

    private void onBtnStopClicked() {

        //停止扫描
        mCacheCleanUtils.stopScan();
    }

    @Override
    public void onClick(View v) {
        // The complete button and the toolbar both leave the screen through onBackPressed.
        switch (v.getId()) {
            case R.id.btn_junk_clean:
                onBtnCleanClicked();
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("垃圾文件清理界面","清理");
                break;
            case R.id.btn_junk_clean_comp:
                onBackPressed();
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("垃圾文件清理界面","返回");
                break;
            case R.id.btn_junk_scan_stop:
                onBtnStopClicked();
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("垃圾文件清理界面","停止扫描");
                break;
            case R.id.rl_tool:
                onBackPressed();
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("垃圾文件清理界面","返回");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan when the screen is destroyed, so a scan in progress does not keep posting
        // callbacks to it.
        mCacheCleanUtils.stopScan();
        // Sets the exit animation of this screen: the new screen holds still while this one fades
        // out.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }
}
