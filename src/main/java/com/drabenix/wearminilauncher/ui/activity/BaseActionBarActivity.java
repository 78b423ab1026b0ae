package com.drabenix.wearminilauncher.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the phone's secondary screens: an AppCompat activity whose toolbar each subclass sets as
 * its action bar.
 */
public class BaseActionBarActivity extends AppCompatActivity {
}
