package com.drabenix.wearminilauncher.ui.activity;

import com.haibison.android.lockpattern.LockPatternActivity;

/**
 * The watch's pattern screen: the lock-pattern library's activity (compare, retries, results)
 * under the app's own name.
 */
public class WearLockPatternActivity extends LockPatternActivity {
}
