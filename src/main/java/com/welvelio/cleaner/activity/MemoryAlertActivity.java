/*
 * Shows a low-memory alert screen and logs what happens to it through the ads plugin's Firebase
 * logger, always under the same event name with an action label. onCreate binds the two controls
 * and logs the shown action. Each control logs its own action and then finishes the screen. The
 * clean button first starts BoostActivityNew, so the boost screen opens as the alert closes.
 */
package com.welvelio.cleaner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.cleaner.R;

public class MemoryAlertActivity extends Activity {

    Button mBtClean;
    ImageView mIvClose;
    LinearLayout mActivityDeleteApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_memory);
        mBtClean = (Button) findViewById(R.id.bt_clean);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mActivityDeleteApp = (LinearLayout) findViewById(R.id.activity_delete_app);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the cancel action before closing, so the dismissal is recorded even though
                // the screen goes away.
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("内存不足弹窗", "取消");
                finish();
            }
        });

        mBtClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MemoryAlertActivity.this, BoostActivityNew.class);
                // Starts the boost screen before finish(), so the user lands there and not on
                // whatever was behind the alert.
                startActivity(intent);
                AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("内存不足弹窗", "确定");
                finish();
            }
        });

        // Runs on every onCreate, so each creation of this screen logs one shown event, apart from
        // the click events.
        AdAppHelper.getInstance(getApplicationContext()).getFireBase().logEvent("内存不足弹窗", "显示");
    }


}
