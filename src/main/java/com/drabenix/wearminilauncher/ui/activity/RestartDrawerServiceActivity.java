package com.drabenix.wearminilauncher.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.drabenix.wearminilauncher.core.Utils;

public class RestartDrawerServiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.restartService(this);

        finish();
    }
}
