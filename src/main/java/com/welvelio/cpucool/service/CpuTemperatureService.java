/*
 * A started service that listens for battery-changed broadcasts while it runs. It registers its
 * receiver in onStartCommand and unregisters it in onDestroy. The receiver checks the action and
 * takes no further step. A separate method posts a notification that opens CpuCoolActivity when
 * tapped.
 */
package com.welvelio.cpucool.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.cleaner.R;
import com.welvelio.cpucool.activity.CpuCoolActivity;

public class CpuTemperatureService extends Service {
    public CpuTemperatureService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so it runs only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast that reaches only receivers registered in
        // code, not ones declared in the manifest.
        registerReceiver(BatteryChangeReciver, intentFilter);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onStartCommand. unregisterReceiver throws
        // IllegalArgumentException if the receiver was never registered.
        unregisterReceiver(BatteryChangeReciver);
        super.onDestroy();
    }

    private void showNotifi_38() {
        AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("温度_38_通知栏", "弹出");
        // The click intent below uses FLAG_CANCEL_CURRENT, so an earlier PendingIntent with the
        // same activity and request code 0 is cancelled and replaced.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        //PendingIntent是一个将要发生的意图，即点击通知后执行的意图
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, CpuCoolActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentTitle(getResources().getString(R.string.noti38_title))//设置通知的标题
                .setContentText(getResources().getString(R.string.noti38_msg))//设置通知的内容
                .setContentIntent(pendingIntent)//设置点击后的意图
                .setTicker(getResources().getString(R.string.noti38_ticker))//通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
                .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                .setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
                .setOngoing(false)//设置他不是一个正在进行的通知
                .setSmallIcon(R.mipmap.ic_launcher);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1101 makes repeat posts replace the shown notification instead of stacking.
        notificationManager.notify(1101, builder.build());
    }

    BroadcastReceiver BatteryChangeReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only this action, so this check matches every delivered intent.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            }
        }
    };

}
