/*
 * Runs in the background and reacts to each screen-on broadcast, as long as clean dialogs are
 * enabled in preferences. It checks memory use and storage space, then picks a path for each
 * check: open an alert activity, take the notification path, or reset its counter. Each check
 * keeps a count and a timestamp in PreferUtils, so its dialog limits survive restarts. onCreate
 * starts the Daemon and registers the receiver, and onDestroy unregisters it.
 */
package com.welvelio.cleaner.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welvelio.adsplugin.daemon.Daemon;
import com.welvelio.cleaner.activity.MemoryAlertActivity;
import com.welvelio.cleaner.activity.StorageAlertActivity;
import com.welvelio.cleaner.utils.CleanUtils;
import com.welvelio.cleaner.utils.PreferUtils;
import com.welvelio.cleaner.utils.SDCardUtil;

import java.util.List;

public class LightDetectService extends Service {
    /**
     * Percent threshold: a used value of 70 or more marks memory as low.
     */
    private static  final int MAX_ROM = 70;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (!PreferUtils.getCleanDialogEnable(context))
                    return;
                //获取rom使用情况
                int romPercent = CleanUtils.getUsedPercentValue(LightDetectService.this);
                long memCount = PreferUtils.getLastMemoryDialogCount(LightDetectService.this);
                long memTime = PreferUtils.getLastMemoryDialogTime(LightDetectService.this);
                boolean isMemPop = romPercent >= MAX_ROM;

                long storageCount = PreferUtils.getLastStorageDialogCount(LightDetectService.this);
                long storageTime = PreferUtils.getLastStorageDialogTime(LightDetectService.this);
                //存储检测
                boolean isStoragePop = false;

                long availableSize = 0;
                // Starting at 1 keeps the division below from dividing by zero when no stats are
                // returned. In that case free space stays 0 and storage is flagged as low.
                long totalSize = 1; //预防除0
                List<SDCardUtil.SDCardStat> statList = SDCardUtil.getSDCardStats(LightDetectService.this);
                for(SDCardUtil.SDCardStat item : statList) {
                    totalSize += item.totalSize;
                    availableSize += item.freeSize;
                }
                // Storage is low under 200 MB free or under 10% free. For example, 150 MB free
                // gives 157286400/1024/1024 = 150, which is below 200. 5 GB free of 64 GB gives
                // 500/64 = 7 percent, which is below 10.
                if(availableSize / 1024 / 1024 < 200 || (availableSize * 100) / totalSize < 10) {
                    isStoragePop = true;
                }

                boolean bothNeedShow = false;

                // When both are low, only storage keeps the dialog path. Memory is sent to the
                // notification path at the bottom, so two alert activities never open on one
                // screen-on.
                if(isMemPop && isStoragePop) {
                    Log.e("两者检测", "同时满足");
                    isMemPop = false;
                    bothNeedShow = true;
                }

                // Less than an hour after the stored time, none of the three branches match, and
                // nothing is shown or saved.
                if (isMemPop) {
                    //内存检测
                    Log.e("内存检测 count = ", memCount + "");
                    // A dialog is shown while the count is 0 or 1, each at least an hour after the
                    // last, so at most two dialogs appear before switching to notifications. After a
                    // day the count starts again below.
                    if (System.currentTimeMillis() - memTime > AlarmManager.INTERVAL_HOUR && memCount <= 1 && System.currentTimeMillis() - memTime <= AlarmManager.INTERVAL_DAY) {
                        //执行弹窗
                        Log.e("内存检测", "need 弹窗");
                        memCount++;
                        PreferUtils.setLastMemoryDialogCount(LightDetectService.this, memCount);
                        PreferUtils.setLastMemoryDialogTime(LightDetectService.this, System.currentTimeMillis());

                        Intent alertIntent = new Intent(LightDetectService.this, MemoryAlertActivity.class);
                        alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(alertIntent);

                    } else if (System.currentTimeMillis() - memTime > AlarmManager.INTERVAL_HOUR && memCount > 1 && System.currentTimeMillis() - memTime <= AlarmManager.INTERVAL_DAY) {
                        Log.e("内存检测", "need 通知");
                        // The count stays above 1, so later matches keep taking this branch.
                        // Refreshing the time means the day-long reset happens only after a full
                        // day with no dialog or notification.
                        PreferUtils.setLastMemoryDialogTime(LightDetectService.this, System.currentTimeMillis());
                        popMemoryNotifi();
                    } else if (System.currentTimeMillis() - memTime > AlarmManager.INTERVAL_DAY) {
                        Log.e("内存检测", "间隔过长 reset");
                        // The count is written as 0 before this match counts as the first dialog
                        // of a new round.
                        memCount = 0;
                        PreferUtils.setLastMemoryDialogCount(LightDetectService.this, memCount);
                        if (isMemPop) {
                            memCount++;
                            PreferUtils.setLastMemoryDialogTime(LightDetectService.this, System.currentTimeMillis());
                            PreferUtils.setLastMemoryDialogCount(LightDetectService.this, memCount);

                            Intent alertIntent = new Intent(LightDetectService.this, MemoryAlertActivity.class);
                            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(alertIntent);
                        }
                    }
                }

                if(bothNeedShow) {
                    Log.e("内存检测 t", "need 通知");
                    // Unlike the branches above, this path has no hour or count check, so it runs
                    // on every screen-on where both are low.
                    PreferUtils.setLastMemoryDialogTime(LightDetectService.this, System.currentTimeMillis());
                    popMemoryNotifi();
                }


                // Storage follows the same dialog, notification and reset scheme as memory, with
                // its own count and time.
                if(isStoragePop) {
                    Log.e("存储检测", "need 提醒");

                    Log.e("存储检测 _count = ", storageCount + "");

                    if (System.currentTimeMillis() - storageTime > AlarmManager.INTERVAL_HOUR && storageCount <= 1 && System.currentTimeMillis() - storageTime <= AlarmManager.INTERVAL_DAY) {
                        //执行弹窗
                        Log.e("存储检测", "need 弹窗");
                        storageCount++;
                        PreferUtils.setLastStorageDialogCount(LightDetectService.this, storageCount);
                        PreferUtils.setLastStorageDialogTime(LightDetectService.this, System.currentTimeMillis());

                        Intent alertIntent = new Intent(LightDetectService.this, StorageAlertActivity.class);
                        alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(alertIntent);

                    }else if(System.currentTimeMillis() - storageTime > AlarmManager.INTERVAL_HOUR && storageCount > 1 && System.currentTimeMillis() - storageTime <= AlarmManager.INTERVAL_DAY) {
                        Log.e("存储检测", "need 通知");
                        PreferUtils.setLastStorageDialogTime(LightDetectService.this, System.currentTimeMillis());
                        popStorageNotifi();
                    } else if(System.currentTimeMillis() - storageTime > AlarmManager.INTERVAL_DAY) {
                        Log.e("存储检测", "间隔过长 reset");
                        storageCount = 0;
                        PreferUtils.setLastStorageDialogCount(LightDetectService.this, storageCount);
                        if (isStoragePop) {
                            storageCount++;
                            PreferUtils.setLastStorageDialogTime(LightDetectService.this, System.currentTimeMillis());
                            PreferUtils.setLastStorageDialogCount(LightDetectService.this, storageCount);

                            Intent alertIntent = new Intent(LightDetectService.this, StorageAlertActivity.class);
                            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(alertIntent);
                        }
                    }

                }
            }
        }
    };

    public LightDetectService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported; the service is only used as a started service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //开启进程守护
        Daemon.run(getApplicationContext(), LightDetectService.class, 10);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen-on broadcasts reach only receivers registered at runtime, so the service must
        // stay alive for checks to happen.
        registerReceiver(mReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void popMemoryNotifi() {
        //TODO 创建内存不足通知
    }

    private void popStorageNotifi() {
        //TODO 创建存储不足通知
    }

}
