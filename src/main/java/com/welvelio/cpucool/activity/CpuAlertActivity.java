/*
 * Shows a popup prompt whose message carries a random figure and offers two choices: close it, or
 * open CpuCoolActivity. The display and each choice are logged as analytics events through
 * AdAppHelper's Firebase helper, under one event name with a different value each time, and both
 * choices finish this activity.
 */
package com.welvelio.cpucool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.cleaner.R;

import java.util.Random;

/**
 * 降温弹窗
 */

public class CpuAlertActivity extends Activity {
    LinearLayout mActivityDeleteApp;
    Button mBtClean;
    TextView mTvMessage;
    ImageView mIvClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_cpu);
        mBtClean = (Button) findViewById(R.id.bt_clean);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mActivityDeleteApp = (LinearLayout) findViewById(R.id.activity_delete_app);
        mTvMessage = (TextView) findViewById(R.id.tv_msg);
        // nextInt(20) returns 0 to 19, and adding 10 to values below 10 keeps the figure between
        // 10 and 19; for example, 3 becomes 13 while 15 stays 15.
        int cps = new Random().nextInt(20);
        if (cps < 10) {
            cps += 10;
        }
        String formats = getResources().getString(R.string.cpu_card_msg, "" + cps);
        // Html.fromHtml lets markup in the string resource style the inserted number.
        mTvMessage.setText(Html.fromHtml(formats));
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("CPU降温弹窗", "取消");
                finish();
            }
        });
        mBtClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cooling screen is started before this prompt finishes, so closing the prompt
                // leaves the user on that screen.
                Intent intent = new Intent(CpuAlertActivity.this,
                        CpuCoolActivity.class);
                startActivity(intent);
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("CPU降温弹窗", "确定");
                finish();
            }
        });
        AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("CPU降温弹窗", "显示");
    }

}
