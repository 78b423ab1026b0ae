/*
 * Runs the phone-side main screen. On a first launch it shows a synchronizing state until an
 * EventBus WatchConnectedEvent reports a connected watch, then reveals the tutorial animation and
 * social links and records that the first launch is done. Alongside, it sets up in-app billing,
 * queries three donation SKUs and, once their details arrive, wires the donation button to a
 * picker dialog that starts each purchase and consumes it. A hidden debug mode, toggled by taps on
 * the welcome text, shows a button that asks the watch for its debug data and mails it with the
 * application's in-memory log, using either the receiver's broadcast or a 3 second fallback,
 * whichever comes first.
 */
package com.drabenix.wearminilauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenix.wearminilauncher.common.CommonUtils;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.WatchConnectedEvent;
import com.drabenix.wearminilauncher.util.IAPUtils;
import com.drabenix.wearminilauncher.util.IabHelper;
import com.drabenix.wearminilauncher.util.IabResult;
import com.drabenix.wearminilauncher.util.Inventory;
import com.drabenix.wearminilauncher.util.Purchase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private static final String TAG = MainActivity.class.getSimpleName();
    private GifMovieView mTutoGif;
    private ImageView gplus;
    private ImageView twitter;
    private TextView welcome;
    private TextView version;
    private SharedPreferences sharedPreferences;
    private IabHelper mHelper;
    public static final String SMALL_DONATION = "small_donation";
    public static final String MEDIUM_DONATION = "medium_donation";
    public static final String HUGE_DONATION = "huge_donation";
    private Button donation;
    private Button sendDebug;
    /**
     * Read and written only on the main thread: the receiver, the click listener and the posted
     * Runnable all run there, so no locking is needed.
     */
    private boolean isSent;

    /**
     * Registered only between onResume and onPause, so a debug broadcast sent while the screen is
     * paused is not received and the delayed fallback mails without watch data.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.drabenix.wearminilauncher.ACTION_WEAR_DEBUG")) {
                // The "data" extra defaults to an empty string, which leaves the Wear section of
                // the mail blank.
                sendMail(intent.getExtras().getString("data", ""));
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Window features must be requested before setContentView or the framework throws; this
        // one enables the title-bar spinner shown while a first launch synchronizes.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTutoGif = (GifMovieView) findViewById(R.id.tuto_gif);
        gplus = (ImageView) findViewById(R.id.google_plus);
        twitter = (ImageView) findViewById(R.id.twitter);
        welcome = (TextView) findViewById(R.id.welcome);
        version = (TextView) findViewById(R.id.version);
        donation = (Button) findViewById(R.id.donation);
        sendDebug = (Button) findViewById(R.id.send_debug);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Restores the button for a debug mode turned on in an earlier session; otherwise it keeps
        // its layout visibility.
        if(sharedPreferences.getBoolean("debug_mode", false)) {
            sendDebug.setVisibility(View.VISIBLE);
        }

        sendDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap may send one more mail.
                isSent = false;
                // Asks the watch for its debug data; whatever arrives as ACTION_WEAR_DEBUG while
                // resumed is mailed by the receiver.
                WearApiHelper.getInstance(v.getContext()).sendMessageToCurrentNode("/GET_DEBUG_DATA");
                // Fallback after 3000 ms: sends the mail with an empty Wear section, unless the
                // broadcast already sent one and set isSent, in which case this call does nothing.
                sendDebug.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMail("");
                    }
                }, 3000);
            }
        });

        // If the package lookup fails these defaults stay, and the label reads " (0)".
        int versionCode = 0;
        String versionName = "";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
        }

        version.setText(versionName + " (" + versionCode + ")");

        // Until firstLaunchSucceeded runs, only the synchronizing text and the title-bar spinner
        // are visible; the flag it persists makes later launches skip this state.
        if(!sharedPreferences.getBoolean("is_not_first_launch", false)) {
            welcome.setText(getString(R.string.synchronizing));
            mTutoGif.setVisibility(View.GONE);
            gplus.setVisibility(View.GONE);
            twitter.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(true);
        }

        gplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.example/developer"));
                startActivity(browserIntent);
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://microblog.example/developer"));
                startActivity(browserIntent);
            }
        });

        // The animation loads from a remote resource; on a first launch it stays hidden until the
        // watch connects.
        mTutoGif.setRemoteResource("https://cdn.example/phone/tuto.gif");
        mTutoGif.setPaused(false);

        // Billing setup finishes asynchronously, so the donation button has no listener until the
        // inventory query succeeds.
        manageIAP();
        // Delivers WatchConnectedEvent to onEventMainThread until onDestroy.
        EventBus.getDefault().register(this);

        // Seven taps on the welcome text toggle the debug mode
        welcome.setOnClickListener(new View.OnClickListener() {

            // Lives in this listener only, so it restarts at 0 for each new activity instance.
            public int count = 0;

            @Override
            public void onClick(View v) {
                // Fires when a tap finds count at 6: from a fresh start that is the seventh tap.
                // The branch resets count to 0 and the increment below makes it 1, so each later
                // toggle needs six more taps.
                if(count == 6) {
                    // Reading the flag right after apply() sees the new value, because apply()
                    // updates the in-memory preferences at once and writes to disk later.
                    sharedPreferences.edit().putBoolean("debug_mode", !sharedPreferences.getBoolean("debug_mode", false)).apply();

                    if(sharedPreferences.getBoolean("debug_mode", false)) {
                        Toast.makeText(MainActivity.this, "Debug mode enabled. Tap again 7 times to disable.",
                                Toast.LENGTH_LONG).show();
                        count = 0;

                        sendDebug.setVisibility(View.VISIBLE);
                        // Tells the watch the new mode as the bytes of "true" or "false".
                        WearApiHelper.getInstance(v.getContext()).sendMessageToCurrentNode("/ENABLE_DEBUG",
                                "true".getBytes());
                    } else {
                        Toast.makeText(MainActivity.this, "Debug mode disabled.",
                                Toast.LENGTH_LONG).show();
                        count = 0;

                        sendDebug.setVisibility(View.GONE);
                        WearApiHelper.getInstance(v.getContext()).sendMessageToCurrentNode("/ENABLE_DEBUG",
                                "false".getBytes());
                    }
                }

                count++;

            }
        });
    }

    /**
     * Sets up billing with the key from IAPUtils, then asks for details of the three donation
     * SKUs. A setup or query failure is logged, printed or swallowed, and in each case the
     * donation button keeps no listener.
     */
    private void manageIAP() {
        try {
            mHelper = new IabHelper(this, IAPUtils.getKey());

            mHelper.startSetup(new
                    IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            if (!result.isSuccess()) {
                                // Oh noes, there was a problem.
                                Log.d(TAG, "Problem setting up In-app Billing: " + result);
                            } else {
                                List<String> additionalSkuList = new ArrayList<>();
                                additionalSkuList.add(SMALL_DONATION);
                                additionalSkuList.add(MEDIUM_DONATION);
                                additionalSkuList.add(HUGE_DONATION);

                                try {
                                    // The true flag asks the helper to fetch SKU details as well
                                    // as owned purchases, for the SKUs in the extra list.
                                    mHelper.queryInventoryAsync(true, additionalSkuList,
                                            new IabHelper.QueryInventoryFinishedListener() {
                                                public void onQueryInventoryFinished(IabResult result,
                                                                                     final Inventory inventory) {
                                                    try {
                                                        // Only the small SKU's details are checked here; if
                                                        // the medium or huge details are missing, the
                                                        // lookups below throw, the catch prints the trace,
                                                        // and the button stays unwired.
                                                        if (inventory != null && inventory.getSkuDetails(SMALL_DONATION) != null && !result.isFailure()) {

                                                            // Each label is built as "title - price" from the
                                                            // store's SKU details.
                                                            String smallPrice = inventory.getSkuDetails(SMALL_DONATION).getTitle() +
                                                                    " - " + inventory.getSkuDetails(SMALL_DONATION).getPrice();

                                                            String mediumPrice = inventory.getSkuDetails(MEDIUM_DONATION).getTitle() +
                                                                    " - " + inventory.getSkuDetails(MEDIUM_DONATION).getPrice();

                                                            String hugePrice = inventory.getSkuDetails(HUGE_DONATION).getTitle() +
                                                                    " - " + inventory.getSkuDetails(HUGE_DONATION).getPrice();

                                                            // Kept in SMALL, MEDIUM, HUGE order, because the
                                                            // dialog's list position indexes straight into this
                                                            // list.
                                                            final List<ItemDonation> content = new ArrayList<>();

                                                            content.add(new ItemDonation(SMALL_DONATION, smallPrice));
                                                            content.add(new ItemDonation(MEDIUM_DONATION, mediumPrice));
                                                            content.add(new ItemDonation(HUGE_DONATION, hugePrice));

                                                            donation.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    launchDonateDialog(content, inventory);
                                                                }
                                                            });
                                                        } else {
                                                            Log.e(TAG, "Problem querying In-app Billing: " + result);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });
        } catch(NullPointerException e) {
        }
    }

    /**
     * Undoes the first-launch state set in onCreate and persists is_not_first_launch. A later
     * connected event only sets the same state again.
     */
    private void firstLaunchSucceeded() {
        mTutoGif.setVisibility(View.VISIBLE);
        gplus.setVisibility(View.VISIBLE);
        twitter.setVisibility(View.VISIBLE);
        welcome.setText(getString(R.string.welcome));
        setProgressBarIndeterminateVisibility(false);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean("is_not_first_launch", true).apply();
    }


    @Override
    protected void onResume() {
        // Paired with unregisterReceiver in onPause, so the receiver is registered exactly while
        // the activity is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drabenix.wearminilauncher.ACTION_WEAR_DEBUG");
        registerReceiver(broadcastReceiver, intentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this destroyed activity, then releases the billing helper.
        // Nulling mHelper lets later code test whether it is still available.
        EventBus.getDefault().unregister(this);
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * EventBus calls this by its name on the main thread, so views can be touched directly; an
     * event reporting a disconnected watch changes nothing.
     */
    public void onEventMainThread(WatchConnectedEvent event) {
        if(event.mIsConnected) {
            firstLaunchSucceeded();
        }
    }

    /**
     * Shows the donation labels in a list dialog; tapping row n buys items.get(n), so row order
     * matches the list built after the inventory query.
     */
    private void launchDonateDialog(final List<ItemDonation> items, final Inventory inventory) {


        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                this);
        builderSingle.setIcon(R.drawable.ic_launcher);
        builderSingle.setTitle(getString(R.string.donation_title));

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.select_dialog_item);

        for(ItemDonation item : items) {
            arrayAdapter.add(item.getName());
        }

        builderSingle.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Request code 10001 routes the purchase result back through
                        // onActivityResult to handleActivityResult; the last argument is passed as
                        // the purchase's developer payload.
                        mHelper.launchPurchaseFlow(MainActivity.this, items.get(position).getId(), 10001,
                                new IabHelper.OnIabPurchaseFinishedListener() {
                                    @Override
                                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                        if(result.isFailure()) {
                                            Log.d(TAG, "Error purchasing: " + result);
                                        } else {
                                            // Each donation is consumed right after a successful
                                            // purchase so the same SKU can be bought again; the
                                            // consume results are not used.
                                            if(purchase.getSku().equals(SMALL_DONATION)) {
                                                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                                    @Override
                                                    public void onConsumeFinished(Purchase purchase, IabResult result) {

                                                    }
                                                });
                                            } else if(purchase.getSku().equals(MEDIUM_DONATION)) {
                                                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                                    @Override
                                                    public void onConsumeFinished(Purchase purchase, IabResult result) {

                                                    }
                                                });
                                            } else if(purchase.getSku().equals(HUGE_DONATION)) {
                                                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                                    @Override
                                                    public void onConsumeFinished(Purchase purchase, IabResult result) {

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ"
                        );
                    }
                });
        builderSingle.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so let the activity handle it
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Pairs a SKU id, used to launch the purchase, with the "title - price" label shown in the
     * dialog.
     */
    private class ItemDonation {
        private final String id;
        private final String name;

        public ItemDonation(final String id, final String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Sends at most one debug mail per tap on send debug, because only that tap resets isSent.
     * Later calls, whether from the broadcast or the 3 s fallback, do nothing.
     */
    private void sendMail(String wearData) {
        if(!isSent) {
            isSent = true;
            int versionCode = 0;
            String versionName = "";
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionCode = pinfo.versionCode;
                versionName = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
            }

            // The mail goes to one fixed developer address with a fixed subject.
            String[] recipients = new String[]{"developer@mail.example"};
            String emailTitle = "Logs from application (WML)";
            String text = "Here are my logs for WML. Version : " + versionName + "(" + versionCode + ")";

            // The body holds the version line, then a Device section with the application's
            // in-memory debug log, then a Wear section with the watch data, which may be empty.
            text += "\n\n=====\nDevice\n=====\n\n";
            text += WearMiniLauncherApplication.getDebugInfo();

            text += "\n\n=====\nWear\n=====\n\n";
            text += wearData;

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            if (recipients != null) {
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
            }
            if (emailTitle != null) {
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTitle);
            }
            if (text != null) {
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            }
            // Starts the mail app in its own task.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            final Intent intent = Intent.createChooser(emailIntent, emailTitle);
            // Wraps the mail in a chooser so the user picks the mail app; onActivityResult passes
            // its result on to the framework.
            startActivityForResult(intent, 12629);
        }
    }
}
