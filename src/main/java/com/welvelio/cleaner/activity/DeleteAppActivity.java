/*
 * Prompts the user to clean junk. The confirm button opens JunkActivityNew and closes the prompt,
 * and the close icon just closes it. Showing, confirming and cancelling each log their own
 * analytics event.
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

public class DeleteAppActivity extends Activity {

    Button mBtClean;
    ImageView mIvClose;
    private String labelString="unKnow";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_app);
        mBtClean = (Button) findViewById(R.id.bt_clean);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdAppHelper.getInstance(getApplication()).getFireBase().logEvent("垃圾清理弹窗", "取消");
                finish();
            }
        });
        mBtClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeleteAppActivity.this, JunkActivityNew.class);
                startActivity(intent);
                AdAppHelper.getInstance(getApplication()).getFireBase().logEvent("垃圾清理弹窗", "确定");
                // Finishing after startActivity removes the prompt from the back stack, so going
                // back from the junk screen does not return to it.
                finish();
            }
        });
        AdAppHelper.getInstance(getApplication()).getFireBase().logEvent("垃圾清理弹窗", "显示");
    }
}
