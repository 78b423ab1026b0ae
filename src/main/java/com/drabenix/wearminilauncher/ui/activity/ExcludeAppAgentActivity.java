/*
 * Works as a one-shot trampoline whose whole state is the launched flag. The first onResume starts
 * the target app, and the next one, after the user returns, ends the cycle.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launches a blocked app (extras package_name, activity_name) while the drawer overlay is
 * removed: APPLAUNCHED is broadcast on launch and APPCLOSED when the user comes back here, which
 * makes the drawer add its overlay again.
 */
public class ExcludeAppAgentActivity extends Activity {

    private String packageName;
    private String activityName;
    /**
     * False until the first resume, so the second resume can be told apart as a return from the
     * launched app.
     */
    private boolean launched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and used only on the first resume, to build the ComponentName.
        packageName = getIntent().getStringExtra("package_name");
        activityName = getIntent().getStringExtra("activity_name");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the second resume the launched app has left the foreground, so closure is reported
        // and this activity finishes without relaunching.
        if (launched) {
            sendBroadcast(new Intent("com.drabenix.wearminilauncher.APPCLOSED"));
            finish();
            return;
        }
        launched = true;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(packageName, activityName));
        startActivity(intent);
        // Sent after startActivity, carrying the package and activity so receivers know which app
        // was started.
        sendBroadcast(new Intent("com.drabenix.wearminilauncher.APPLAUNCHED")
                .putExtra("package", packageName).putExtra("activity", activityName));
    }
}
