/*
 * Shows a low-storage alert screen and logs each outcome through the ads plugin's Firebase logger
 * under one event name. onCreate binds the close and clean controls and logs the shown action.
 * Closing logs cancel and finishes. Cleaning starts JunkActivityNew, logs confirm and finishes, so
 * the junk scan screen replaces the alert.
 */
package com.welvelio.cleaner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.cleaner.R;

public class StorageAlertActivity extends Activity {

    Button mBtClean;
    ImageView mIvClose;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_storage);
        mBtClean = (Button) findViewById(R.id.bt_clean);
        mIvClose = (ImageView) findViewById(R.id.iv_close);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdAppHelper.getInstance(getApplication()).getFireBase().logEvent("存储不足弹窗", "取消");
                finish();
            }
        });

        mBtClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The junk screen is started before finish() so that the user moves straight to
                // it.
                Intent intent = new Intent(StorageAlertActivity.this, JunkActivityNew.class);
                startActivity(intent);
                AdAppHelper.getInstance(getApplication()).getFireBase().logEvent("存储不足弹窗", "确定");
                finish();
            }
        });

        // Logged once per onCreate, separately from the click events.
        AdAppHelper.getInstance(getApplication()).getFireBase().logEvent("存储不足弹窗", "显示");
    }


}
