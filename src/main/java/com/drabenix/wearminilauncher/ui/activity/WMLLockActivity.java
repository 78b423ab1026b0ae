/*
 * Blocks the watch behind a pattern check. On each resume, unless the manual options are showing,
 * it hides its buttons and starts WearLockPatternActivity to compare against the stored
 * "lock_pattern", with 3 retries. Success finishes the activity, while failure or a forgotten
 * pattern reveals buttons to retry or to ask the phone through "/LOCK_PATTERN_FALLBACK". Between
 * onStart and onStop it is registered on the EventBus, and it posts HideDrawerEvent true on start
 * and false on stop. An UnlockPatternUnlockEvent finishes it.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.haibison.android.lockpattern.util.Settings;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.UnlockPatternUnlockEvent;

import de.greenrobot.event.EventBus;

public class WMLLockActivity extends Activity {
    private static final String TAG = WMLLockActivity.class.getSimpleName();
    private static final int REQ_ENTER_PATTERN = 2;
    private View buttonPattern;
    private View buttonPhone;
    private View background;
    private boolean preventLaunching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it; "watchface_compatibility" defaults to false.
        final SharedPreferences sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("watchface_compatibility", false)) {
            setTheme(R.style.Theme_Dark);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pattern_lock);

        buttonPattern = findViewById(R.id.unlock_with_pattern);
        buttonPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPatternActivity();
            }
        });

        buttonPhone = findViewById(R.id.unlock_with_phone);
        buttonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This message has no payload; the path alone tells the phone side to handle the
                // fallback.
                WearApiHelper.getInstance(v.getContext()).sendMessageToCurrentNode("/LOCK_PATTERN_FALLBACK");
                Intent intent = new Intent(WMLLockActivity.this, ConfirmationActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION)
                        .putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.more_on_phone));
                startActivity(intent);
            }
        });

        background = findViewById(R.id.background);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new HideDrawerEvent(false));
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Registration here pairs with the unregister in onStop, so onEvent is received only while
        // the activity is started.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new HideDrawerEvent(true));
        super.onStart();
    }

    /**
     * Clearing preventLaunching lets the next resume launch the check again, and the buttons stay
     * hidden while the pattern screen is up. A null or empty stored pattern only shows a toast.
     */
    private void launchPatternActivity() {
        // Gives the pattern screen three attempts before it reports a failure.
        Settings.Display.setMaxRetries(this, 3);
        preventLaunching = false;
        buttonPattern.setVisibility(View.GONE);
        buttonPhone.setVisibility(View.GONE);

        final Intent intent = new Intent(WearLockPatternActivity.ACTION_COMPARE_PATTERN, null, this, WearLockPatternActivity.class);
        String pattern = getSharedPreferences("settings", MODE_PRIVATE)
                .getString(
                        "lock_pattern",
                        (String) SharedPreferencesConstants.DEFAULT_VALUE.get("lock_pattern")
                );

        if (!TextUtils.isEmpty(pattern)) {
            intent.putExtra(WearLockPatternActivity.EXTRA_PATTERN, pattern.toCharArray());
            startActivityForResult(intent, REQ_ENTER_PATTERN);
            // Fade animations replace the default transition into the pattern screen.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            Toast.makeText(this, R.string.no_pattern, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Android delivers onActivityResult before onResume, so a failed or forgotten result has
        // already set preventLaunching and keeps the buttons on screen instead of relaunching.
        if (!preventLaunching) {
            launchPatternActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_ENTER_PATTERN: {
                // Result codes not listed here, such as a cancel, leave preventLaunching false, so
                // the following onResume starts the pattern check again.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        finish();
                        break;
                    // pattern failed or forgotten: offer the manual unlock options
                    case WearLockPatternActivity.RESULT_FAILED:
                    case WearLockPatternActivity.RESULT_FORGOT_PATTERN:
                        preventLaunching = true;
                        buttonPattern.setVisibility(View.VISIBLE);
                        buttonPhone.setVisibility(View.VISIBLE);
                        background.setVisibility(View.VISIBLE);
                        break;
                }
            }
            break;
        }
    }

    /**
     * EventBus calls methods named onEvent on a registered subscriber; an unlock reported
     * elsewhere closes this screen.
     */
    public void onEvent(UnlockPatternUnlockEvent event) {
        finish();
    }
}
