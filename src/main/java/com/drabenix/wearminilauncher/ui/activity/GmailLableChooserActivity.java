/*
 * Builds the account list once in onCreate from AccountManager and shows a placeholder view when
 * it is empty. A tap writes the chosen name to the default preferences and closes the screen.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which Google account's inbox the Gmail widget of the assistive board counts (pref
 * "gmail_account"). Lists the accounts of type com.google (needs GET_ACCOUNTS).
 */
public class GmailLableChooserActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmail_label_chooser);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Final so the click listener can index it; list positions map one-to-one onto this list.
        final List<String> names = new ArrayList<>();
        try {
            // Only the account names are kept; with no Google accounts the list stays empty.
            for (Account account : AccountManager.get(this).getAccountsByType("com.google")) {
                names.add(account.name);
            }
        } catch (SecurityException ignored) {
            // GET_ACCOUNTS not granted: the list stays empty.
        }
        ListView list = (ListView) findViewById(R.id.listview);
        TextView empty = (TextView) findViewById(R.id.empty);
        // The placeholder appears both when there are no accounts and when the permission was
        // refused.
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // apply() writes to disk asynchronously, so finish() does not wait for it; the
                // in-memory value is already updated for readers in this process.
                PreferenceManager.getDefaultSharedPreferences(GmailLableChooserActivity.this).edit()
                        .putString("gmail_account", names.get(position)).apply();
                finish();
            }
        });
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
