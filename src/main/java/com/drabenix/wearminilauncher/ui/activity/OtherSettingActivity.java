/*
 * Shows the "others" settings by placing OthersSettingFragment into the shared fragment-host
 * layout, with an Up arrow that just finishes the screen.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.ui.fragment.OthersSettingFragment;

/**
 * "Others" screen: hosts OthersSettingFragment (crash reports, privacy).
 */
public class OtherSettingActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.others_pref);
        // Added only on a fresh start; after recreation the restored fragment is kept instead of
        // stacking a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content, OthersSettingFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
