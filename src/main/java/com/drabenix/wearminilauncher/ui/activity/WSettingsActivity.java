/*
 * Settings screen on the phone for a watch face on connected wearables. It lists connected watch
 * nodes in a toolbar spinner and in a drawer menu; picking one makes it the current node of the
 * shared WearApiHelper, copies that node's saved preferences into the default preferences and asks
 * the watch for fresh ones. Connection state lives in a static flag, which EventBus handlers
 * update from pong, disconnect and preference events while the screen is resumed. The screen also
 * runs donation purchases, a watch face promotion loaded on a background task, runtime permission
 * requests, and native and full-screen ads paced by remote control values.
 * initNodeConnectionListener must run in onCreate before onResume calls retrieveNodes.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.cleaner.activity.BoostActivityNew;
import com.welvelio.cleaner.activity.JunkActivityNew;
import com.welvelio.cleaner.utils.PreferUtils;
import com.welvelio.cpucool.activity.CpuCoolActivity;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.wearable.Node;
import com.joker.api.Permissions4M;
import com.joker.api.wrapper.ListenerWrapper;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WatchFacePromotion;
import com.drabenix.wearminilauncher.core.ResourceDownloader;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.LauncheSettingEvent;
import com.drabenix.wearminilauncher.core.bus.NodeNameReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.OnPreferenceChangedEvent;
import com.drabenix.wearminilauncher.core.bus.PongReceiveEvent;
import com.drabenix.wearminilauncher.core.bus.PreferenceBatchUpdateEvent;
import com.drabenix.wearminilauncher.core.bus.VersionMismatchEvent;
import com.drabenix.wearminilauncher.core.bus.WatchConnectedEvent;
import com.drabenix.wearminilauncher.core.bus.WatchFaceReceivedEvent;
import com.drabenix.wearminilauncher.service.WearableMessageListenerService;
import com.drabenix.wearminilauncher.ui.adapter.HeaderSpinnerAdapter;
import com.drabenix.wearminilauncher.ui.adapter.SettingPagerAdapter;
import com.drabenix.wearminilauncher.ui.view.SlidingTabLayout;
import com.drabenix.wearminilauncher.util.Base64;
import com.drabenix.wearminilauncher.util.Base64DecoderException;
import com.drabenix.wearminilauncher.util.Firebase;
import com.drabenix.wearminilauncher.util.GAHelper;
import com.drabenix.wearminilauncher.util.IAPUtils;
import com.drabenix.wearminilauncher.util.IabHelper;
import com.drabenix.wearminilauncher.util.IabResult;
import com.drabenix.wearminilauncher.util.Inventory;
import com.drabenix.wearminilauncher.util.Purchase;
import com.renrifen.watchface.miniwatchface.LocationService;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WSettingsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    private String TAG = WSettingsActivity.class.getSimpleName();

    /**
     * Position of the watch face tab in the pager. Selecting it asks the watch for its face and
     * hides the promotion's "new" marker on that tab.
     */
    private static final int WATCHFACE_TAB_INDEX = 2;
    /**
     * Written by the pager listener on every page change. It is static, so it is shared by all
     * instances and keeps its value when the activity is recreated.
     */
    public static int currentPageIndex = 0;
    /**
     * Static, so a recreated activity keeps the last known state. Only a pong sets it true; an
     * empty node list or a disconnect of the current node sets it false. isConnected exposes it
     * and the status icons are drawn from it.
     */
    private static boolean connected = false;

    private ViewPager viewPager;
    private ImageView mIndicator;
    private SettingPagerAdapter mTabAdapter;
    private HeaderSpinnerAdapter spinnerAdapter;
    /**
     * Fragments of display names used to guess a watch's form factor when its preference file is
     * empty. They are stored encoded and decoded in place during onCreate.
     */
    private List<String> roundWatches;
    private List<String> squareWatches;

    private SlidingTabLayout slidingTabs;
    private WearApiHelper mWearApiHelper;
    /**
     * Built once by initNodeConnectionListener and reused by every retrieveNodes call and
     * connection event.
     */
    private WearApiHelper.IWearApiConnectedNodesListener mNodeConnectionListener;
    /**
     * The watch whose settings are shown. It is set from the spinner or from a launch-setting
     * event, and cleared when the node list comes back empty.
     */
    private Node mCurrentNode;
    private MenuItem connectionStatus;
    private Spinner navigationSpinner;
    /**
     * Kept so that a later pong can dismiss the "preference not sent" message.
     */
    private SnackBar mDisconnectSnackBar;
    private volatile WatchFacePromotion mWatchFacePromotion;
    /**
     * Request code of the user guide started on first launch; onActivityResult redraws the status
     * icons when that guide returns.
     */
    private static final int USER_GUIDE_REQUEST_CODE = 1;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavView;
    private FrameLayout mFlAd;

    /**
     * Key in the default preferences recording that the user guide was already shown.
     */
    public static final String IS_NOT_FIRST_LAUNCH = "is_not_first_launch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // onCreate runs on the main thread, so runOnUiThread runs this block at once, before the
        // layout is set. The flag is written before the guide starts, so the guide appears only
        // once even if it is closed early.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!defaultSharedPreferences.getBoolean(IS_NOT_FIRST_LAUNCH, false)) {
                    defaultSharedPreferences.edit()
                            .putBoolean(IS_NOT_FIRST_LAUNCH, true)
                            .apply();
                    Intent intent = new Intent(WSettingsActivity.this, UserGuideActivity.class);
                    startActivityForResult(intent, USER_GUIDE_REQUEST_CODE);
                }
            }
        });
        setContentView(R.layout.activity_settings);
        roundWatches = new ArrayList<>();
        roundWatches.add("TW90byAzNjA=");
        roundWatches.add("SFVBV0VJIFdBVENI");
        roundWatches.add("TEcgVXJiYW5l");
        roundWatches.add("TEcgV2F0Y2ggVXJiYW5l");
        roundWatches.add("RyBXYXRjaCBS");
        roundWatches.add("TEdXMTEw");
        roundWatches.add("TmVtbw==");
        roundWatches.add("VGljd2F0Y2g=");
        squareWatches = new ArrayList<>();
        squareWatches.add("WmVuV2F0Y2g=");
        squareWatches.add("U21hcnRXYXRjaCAz");
        squareWatches.add("RyBXYXRjaA==");
        squareWatches.add("R2VhciBMaXZl");
        squareWatches.add("R2VhciAy");
        squareWatches.add("dGV0cmE=");
        // Each entry is replaced by its decoded text. If decoding fails, the entry keeps its
        // encoded form and simply never matches a device name.
        for (int i = 0; i < roundWatches.size(); i++) {
            try {
                roundWatches.set(i, new String(Base64.decode(roundWatches.get(i))));
            } catch (Base64DecoderException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < squareWatches.size(); i++) {
            try {
                squareWatches.set(i, new String(Base64.decode(squareWatches.get(i))));
            } catch (Base64DecoderException e) {
                e.printStackTrace();
            }
        }

        // One shared helper instance; the spinner, the drawer and the event handlers all go
        // through it to choose the node that messages are sent to.
        mWearApiHelper = WearApiHelper.getInstance(this);
        initNodeConnectionListener();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The home button opens the drawer (see onOptionsItemSelected) instead of navigating up,
        // hence the menu icon.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setHomeButtonEnabled(true);


        viewPager = (ViewPager) findViewById(R.id.pager);
        mTabAdapter = new SettingPagerAdapter(this, getFragmentManager());
        viewPager.setAdapter(mTabAdapter);
        // Drives the per-tab exchange with the watch. Index 2 asks the watch for its face. Any
        // other tab posts a "close" WatchFaceReceivedEvent so that receivers can drop the watch
        // face view. Every selection is sent to analytics with the tab title.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;

                // if watch face tab, request the watch face from the watch
                if (position == WATCHFACE_TAB_INDEX) {
                    WearApiHelper.getInstance(WSettingsActivity.this).sendMessageToCurrentNode("/GET_WATCH_FACE");
                } else {
                    EventBus.getDefault().post(new WatchFaceReceivedEvent("close"));
                }
                GAHelper.sendEvent(WSettingsActivity.this, "Select Setting Tab", mTabAdapter.getPageTitle(position).toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setCustomTabView(R.layout.tab_item, R.id.tab_text);

        // Every tab gets the same blue indicator and a transparent divider, whatever its position.
        SlidingTabLayout.TabColorizer tabColorizer = new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.blue);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(android.R.color.transparent);
            }

        };
        slidingTabs.setCustomTabColorizer(tabColorizer);
        slidingTabs.setViewPager(viewPager);
        // When the watch face tab is selected while a promotion is loaded, the promotion is marked
        // as seen and saved. The hidden "new" marker then stays hidden when
        // initWatchFacePromotionAsync reads the saved flag on a later launch.
        slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                setTitle(mTabAdapter.getPageTitle(position));
                // undisplay watch face promotion tab marker if it already displayed
                if (position == WATCHFACE_TAB_INDEX && mWatchFacePromotion != null) {
                    mWatchFacePromotion.is_displayed = true;
                    mWatchFacePromotion.saveByContext(WSettingsActivity.this);
                    View customTab = slidingTabs.getTab(WATCHFACE_TAB_INDEX);
                    if (customTab != null) {
                        View viewToRemove = customTab.findViewById(R.id.tab_new);
                        if (viewToRemove != null) {
                            viewToRemove.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

        });
        viewPager.setCurrentItem(0);

        // Counts every onCreate, recreations included, under launch_nb in the default preferences.
        defaultSharedPreferences.edit().putInt("launch_nb", defaultSharedPreferences.getInt("launch_nb", 0) + 1).apply();

        LayoutInflater inflator = LayoutInflater.from(WSettingsActivity.this);
        // The spinner layout is inflated with the toolbar only for its layout params, then added
        // by hand so that it fills the toolbar.
        View v = inflator.inflate(R.layout.toolbar_spinner, toolbar, false);
        toolbar.addView(v, new android.app.ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        navigationSpinner = (Spinner)v.findViewById(R.id.toolbar_spinner);

        // Selecting a node switches the whole screen to that watch. The helper's current node
        // changes, preferences are requested again, and the connection check restarts so that the
        // connected flag reflects the new watch.
        navigationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                mCurrentNode = (Node) spinnerAdapter.getItem(position);
                mWearApiHelper.setCurrentNode(mCurrentNode);

                retrievePrefs();

                // Restart connection check since user changed current watch
                WearableMessageListenerService.startConnectionCheck(WSettingsActivity.this);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(WSettingsActivity.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Each watch keeps its own preference file named by its node id. Its entries are
                // copied into the default preferences, which are the values the settings screen
                // reads.
                SharedPreferences prefs = getSharedPreferences(mCurrentNode.getId(), Context.MODE_PRIVATE);
                Map<String, ?> keys = prefs.getAll();

                // Some watch has no way to set default preferences ... Default values are setup in the watch face layout that doesn't give
                // us a clue of what the user want to setup the first time...
                // So if the form factor is unknown, hard code these values
                if (keys.isEmpty()) {
                    String deviceName = mCurrentNode.getDisplayName().toLowerCase();
                    boolean formFactor = false;
                    boolean foundMatch = false;

                    for (String rw : roundWatches) {
                        if (deviceName.contains(rw.toLowerCase())) {
                            foundMatch = true;
                            formFactor = true;
                            break;
                        }
                    }
                    if (!foundMatch) {
                        for (String sw : squareWatches) {
                            if (deviceName.contains(sw.toLowerCase())) {
                                formFactor = false;
                                break;
                            }
                        }
                    }

                    editor.putBoolean("form_factor", formFactor);
                    prefs.edit().putBoolean("form_factor", formFactor).apply();
                } else {
                    // Only Boolean, String and Integer values are copied; entries of other types
                    // stay only in the node file. Keys missing from the node file keep whatever
                    // value the default preferences held for the previously selected watch.
                    for (Map.Entry<String, ?> entry : keys.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();

                        if (value instanceof Boolean) {
                            editor.putBoolean(key, (Boolean) value);
                        } else if (value instanceof String) {
                            editor.putString(key, (String) value);
                        } else if (value instanceof Integer) {
                            editor.putInt(key, (Integer) value);
                        }
                    }
                }

                // apply writes to disk later but updates the in-memory preferences at once, so
                // anything reacting to the batch event below already sees the copied values.
                editor.apply();

                // Notify fragments
                EventBus.getDefault().post(new PreferenceBatchUpdateEvent(prefs));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // default donation items, replaced by store prices once the inventory is queried
        content.clear();
        // Field initializers run at construction, so content already exists here.
        content.add(new ItemDonation(SMALL_DONATION, "Base donation"));
        content.add(new ItemDonation(MEDIUM_DONATION, "Great donation"));
        content.add(new ItemDonation(HUGE_DONATION, "Huge donation"));

        // Billing setup runs asynchronously. Until its inventory query succeeds, the donation
        // dialog shows the default labels added above.
        manageIAP();

        GAHelper.sendScreenView(this, "Settings");

        // Started with the watch face config action, the pager opens directly on the watch face
        // tab; this changes the page, so the page listeners above also run.
        if ("com.drabenix.watchface.CONFIG_WATCHFACE".equals(getIntent().getAction())) {
            viewPager.setCurrentItem(WATCHFACE_TAB_INDEX);
        }

        // Starts the location service each time this screen is created.
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);

        // Starts two background image downloads with no listener attached.
        new ResourceDownloader(this, null).start("https://s3.amazonaws.com/wml-images/phone/tudo_round.gif");
        new ResourceDownloader(this, null).start("https://s3.amazonaws.com/wml-images/phone/tudo.gif");

        // initialize watch face promotion in an async task
        initWatchFacePromotionAsync();

        // A missing or unusable Google Play services install gets the platform's error dialog.
        // Setup continues either way, since nothing here waits on the dialog.
        int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailable, this, 0);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavView = (NavigationView) findViewById(R.id.nav_view);
        mNavView.setNavigationItemSelectedListener(this);
        // The drawer header holds the connection indicator. It is updated everywhere the toolbar
        // status icon changes.
        mIndicator = (ImageView) mNavView.getHeaderView(0).findViewById(R.id.indicator);

        mFlAd = (FrameLayout) findViewById(R.id.ad_view);

        // Ad preloading, with the same rules used for showing in onDestroy. A remote switch,
        // defaulting to "1", enables it. The count limit and minimum gap come from remote strings
        // and stay -1 when missing or not numeric.
        if ("1".equals(AdAppHelper.getInstance(this).getCustomCtrlValue("quick_full_ad", "1"))) {
            int count = PreferUtils.getQuickFullAdCount(this);
            long lastTime = PreferUtils.getQuickFullAdTime(this);
            int quickFullCount = -1;
            try {
                quickFullCount = Integer.parseInt(AdAppHelper.getInstance(this).getCustomCtrlValue("quick_full_count", "-1"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int quickFullTime = -1;
            try {
                quickFullTime = Integer.parseInt(AdAppHelper.getInstance(this).getCustomCtrlValue("quick_full_time", "-1"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A limit of 0 does nothing. A positive limit with a gap of 0 or more preloads only
            // when the gap and count allow it or when a day has passed. A negative limit, or a
            // positive limit with a negative gap, always preloads. Example: limit 3, gap 60000,
            // stored count 1, last ad two minutes ago; 120000 > 60000 and 1 < 3, so an
            // interstitial is preloaded.
            if (quickFullCount >= 0 && !(quickFullCount > 0 && quickFullTime < 0)) {
                if (quickFullCount > 0) {
                    if (System.currentTimeMillis() - lastTime > quickFullTime && count < quickFullCount) {
                        AdAppHelper.getInstance(getApplicationContext()).loadNewInterstitial(0);
                    } else if (System.currentTimeMillis() - lastTime > 1000 * 60 * 60 * 24) {
                        AdAppHelper.getInstance(getApplicationContext()).loadNewInterstitial(0);
                    }
                }
            } else {
                AdAppHelper.getInstance(getApplicationContext()).loadNewInterstitial(0);
            }
        }

        // request runtime permissions
        requestPermissions();
    }

    ////////////////// START IAP SECTION ////////////////////
    public static final String SMALL_DONATION = "small_donation";
    public static final String MEDIUM_DONATION = "medium_donation";
    public static final String HUGE_DONATION = "huge_donation";
    public static final String CRASH_OPT_OUT = "crash_opt_out";
    public static final String DEBUG_MODE = "debug_mode";
    public static final String SHOW_AD = "show_ad";
    /**
     * Filled with defaults in onCreate. The billing callback later clears and refills this same
     * list object, and launchDonateDialog reads it, so entries stay in small, medium, huge order.
     */
    private List<ItemDonation> content = new ArrayList<>();

    /**
     * Pairs an in-app product id with the label shown in the donation dialog.
     */
    private class ItemDonation {
        private final String id, name;

        public ItemDonation(String id, String name) {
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
     * Created in manageIAP. launchDonateDialog and onActivityResult call it directly, so both
     * expect onCreate to have run manageIAP first.
     */
    private IabHelper mHelper;

    /**
     * Setup and inventory query are both asynchronous and chained. A failed setup is only logged.
     * Runtime exceptions thrown while starting either step are swallowed, which leaves the default
     * donation labels in place.
     */
    private void manageIAP() {
        try {
            mHelper = new IabHelper(getApplicationContext(), IAPUtils.getKey());
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    } else {
                        List<String> additionalSkuList = new ArrayList<>();
                        additionalSkuList.add(SMALL_DONATION);
                        additionalSkuList.add(MEDIUM_DONATION);
                        additionalSkuList.add(HUGE_DONATION);

                        try {
                            mHelper.queryInventoryAsync(true, additionalSkuList, new IabHelper.QueryInventoryFinishedListener() {
                                @Override
                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    // Only a successful query that returned details for the small
                                    // donation rebuilds the list. Labels become the store title
                                    // and price joined by " - ", in the fixed order the dialog
                                    // positions rely on.
                                    if (inventory != null && inventory.getSkuDetails(SMALL_DONATION) != null && !result.isFailure()) {
                                        String name1 = inventory.getSkuDetails(SMALL_DONATION).getTitle() + " - " + inventory.getSkuDetails(SMALL_DONATION).getPrice();
                                        String name2 = inventory.getSkuDetails(MEDIUM_DONATION).getTitle() + " - " + inventory.getSkuDetails(MEDIUM_DONATION).getPrice();
                                        String name3 = inventory.getSkuDetails(HUGE_DONATION).getTitle() + " - " + inventory.getSkuDetails(HUGE_DONATION).getPrice();
                                        content.clear();
                                        content.add(new ItemDonation(SMALL_DONATION, name1));
                                        content.add(new ItemDonation(MEDIUM_DONATION, name2));
                                        content.add(new ItemDonation(HUGE_DONATION, name3));
                                    } else {
                                        Log.e(TAG, "Problem querying In-app Billing: " + result);
                                    }
                                }
                            });
                        } catch (IllegalStateException ignored) {
                        } catch (NullPointerException ignored) {
                        }
                    }
                }
            });
        } catch (NullPointerException ignored) {
        } catch (IllegalStateException ignored) {
        }
    }

    ////////////////// END IAP SECTION //////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The toolbar status item stays hidden but its icon is kept in step with the flag; the
        // drawer indicator is the one users see.
        connectionStatus = menu.findItem(R.id.action_connection_status);
        connectionStatus.setVisible(false);
        connectionStatus.setIcon(connected ? R.drawable.ic_connected : R.drawable.ic_not_connected);
        mIndicator.setImageResource(connected ? R.drawable.ic_indicator_connect : R.drawable.ic_indicator_disconnect);

        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if(menu != null){
            // Icons of overflow menu items are turned on by reflectively calling the non-public
            // setOptionalIconsVisible. A missing method is only logged; any other reflection
            // failure is rethrown as a RuntimeException.
            if(menu.getClass().getSimpleName().equals("MenuBuilder")){
                try{
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                }
                catch(NoSuchMethodException e){
                    Log.e(TAG, "onMenuOpened", e);
                }
                catch(Exception e){
                    throw new RuntimeException(e);
                }
            }

            MenuItem mItem = menu.findItem(R.id.action_switch_clean);
            // The clean toggle's title is refreshed from the stored setting each time the menu
            // opens, so it always offers the opposite of the current state.
            mItem.setTitle(PreferUtils.getCleanDialogEnable(this) ? R.string.turn_off_the_clean : R.string.turn_on_the_clean);
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sticky registration delivers the latest sticky event of each type at once, which is how
        // a LauncheSettingEvent posted while the screen was away reaches its handler. The check
        // avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        // The node fetch is asynchronous and reports to mNodeConnectionListener; preferences are
        // requested from whatever node the helper currently holds.
        retrieveNodes();
        retrievePrefs();
        // The adapter exists only after a first successful node fetch. Node names may have arrived
        // meanwhile, so the spinner and the drawer list are both refreshed.
        if (spinnerAdapter != null) {
            spinnerAdapter.refreshNodeNames();
            updateNavNodes();
        }

        if (connected && connectionStatus != null) {
            connectionStatus.setIcon(R.drawable.ic_connected);
            mIndicator.setImageResource(R.drawable.ic_indicator_connect);
        }

        // While disconnected, every resume restarts the service's connection check; the
        // PongReceiveEvent handler is what sets the flag back to true.
        if (!connected) {
            WearableMessageListenerService.startConnectionCheck(this);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        // Requests a fresh native ad and places whatever native view is available now. The frame
        // is shown only when the helper reports a loaded native ad, and each outcome is logged as
        // an analytics event.
        AdAppHelper.getInstance(getApplicationContext()).loadNewNative(0);
        View v = AdAppHelper.getInstance(getApplicationContext()).getNative(0);
        mFlAd.removeAllViews();
        if (v != null) {
            mFlAd.addView(v, lp);
        }

        Firebase.getInstance(getApplicationContext()).logEvent("广告", "show", "设置页面native_banner");
        if (AdAppHelper.getInstance(getApplication()).isNativeLoaded(0)) {
            Firebase.getInstance(getApplicationContext()).logEvent("广告", "广告准备好", "设置页面native_banner");
            mFlAd.setVisibility(View.VISIBLE);
        } else {
            Firebase.getInstance(getApplicationContext()).logEvent("广告", "广告没准备好", "设置页面native_banner");
            mFlAd.setVisibility(View.GONE);
        }
    }

    private void initNodeConnectionListener() {
        mNodeConnectionListener = new WearApiHelper.IWearApiConnectedNodesListener() {

            @Override
            public void onSucceeded(List<Node> nodes) {
                // A null or empty list means no watch. The icons switch to disconnected and the
                // current node is dropped, but the spinner keeps its last adapter.
                if (nodes == null || nodes.isEmpty()) {
                    if (connectionStatus != null) {
                        connectionStatus.setIcon(R.drawable.ic_not_connected);
                        mIndicator.setImageResource(R.drawable.ic_indicator_disconnect);
                    }
                    connected = false;
                    mCurrentNode = null;
                } else {
                    HeaderSpinnerAdapter prevoiusAdapter = spinnerAdapter;

                    // The adapter is rebuilt only when the node list differs, so an unchanged list
                    // keeps the user's spinner position and the drawer is not rebuilt.
                    if (spinnerAdapter == null || !nodes.equals(spinnerAdapter.getNodes())) {
                        spinnerAdapter = new HeaderSpinnerAdapter(WSettingsActivity.this, nodes);
                        navigationSpinner.setAdapter(spinnerAdapter);

                        updateNavNodes();
                    }

                    Object selectItem = navigationSpinner.getSelectedItem();
                    Node currNode = mWearApiHelper.getCurrentNode();

                    // Selection follows the helper's current node on the first build, or when the
                    // spinner shows another node. A changed spinner selection fires its listener,
                    // which reloads that node's preferences.
                    if (currNode != null && (prevoiusAdapter == null || !currNode.equals(selectItem))) {
                        navigationSpinner.setSelection(nodes.indexOf(currNode));
                    }
                }
            }

            @Override
            public void onFailed() {

            }

        };
    }

    private void retrieveNodes() {
        mWearApiHelper.fetchConnectedNodesAsync(mNodeConnectionListener);
    }

    /**
     * Sends three requests to the current node: a message and a data item, both under
     * /GET_PREFERENCES, and a message asking for the watch face preference.
     */
    private void retrievePrefs() {
        WearApiHelper wearApiHelper = WearApiHelper.getInstance(this);

        // Ask for preferences
        wearApiHelper.sendMessageToCurrentNode("/GET_PREFERENCES");
        wearApiHelper.putDataMapToCurrentNode("/GET_PREFERENCES");

        // Ask for Watch Face preferences
        wearApiHelper.sendMessageToCurrentNode("GET_WATCH_FACE_PREFERENCE");
    }

    /**
     * Drawer entries mirror the spinner: each item's id and order equal the node's index.
     * onNavigationItemSelected relies on this to forward a tap as a spinner selection.
     */
    private void updateNavNodes() {
        mNavView.getMenu().clear();
        if (spinnerAdapter != null) {
            List<Node> nodes = spinnerAdapter.getNodes();
            for (int i = 0; i < nodes.size(); i++) {
                mNavView.getMenu().add(Menu.NONE, i, i, spinnerAdapter.getNodeName(nodes.get(i))).setCheckable(true);
            }
        }
    }

    @Override
    public void onPause() {
        // Events posted while paused are not received here. Sticky ones are still handed over by
        // registerSticky on the next resume.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Only a real exit shows the exit ad; a rotation or another configuration change
        // recreates the activity and must not spend the pacing count.
        if (isFinishing() && "1".equals(AdAppHelper.getInstance(this).getCustomCtrlValue("quick_full_ad", "1"))) {
            // Same remote values and cases as in onCreate, but here the ad is shown. Within the
            // count and gap limits the stored count goes up by one; after a day it restarts at 0;
            // without limits it is stored as 0. Example: limit 3, stored count 3, last ad 25 hours
            // ago. 3 < 3 fails, the day test passes, and the stored count becomes 0.
            int count = PreferUtils.getQuickFullAdCount(this);
            long lastTime = PreferUtils.getQuickFullAdTime(this);
            int quickFullCount = -1;
            try {
                quickFullCount = Integer.parseInt(AdAppHelper.getInstance(this).getCustomCtrlValue("quick_full_count", "-1"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int quickFullTime = -1;
            try {
                quickFullTime = Integer.parseInt(AdAppHelper.getInstance(this).getCustomCtrlValue("quick_full_time", "-1"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (quickFullCount >= 0 && !(quickFullCount > 0 && quickFullTime < 0)) {
                if (quickFullCount > 0) {
                    if (System.currentTimeMillis() - lastTime > quickFullTime && count < quickFullCount) {
                        showQuickFullAd(count + 1);
                    } else if (System.currentTimeMillis() - lastTime > 1000 * 60 * 60 * 24) {
                        showQuickFullAd(0);
                    }
                }
            } else {
                showQuickFullAd(0);
            }
        }

        super.onDestroy();
    }

    /**
     * Count and time are stored only when a full-screen ad was loaded, so a missed ad does not use
     * up the pacing budget. Otherwise a new interstitial is requested for the next exit.
     */
    private void showQuickFullAd(final int count) {
        Firebase.getInstance(getApplicationContext()).logEvent("广告", "show", "退出全屏");
        AdAppHelper.getInstance(this).showFullAd(0);
        if (AdAppHelper.getInstance(getApplicationContext()).isFullAdLoaded(0)) {
            Firebase.getInstance(getApplicationContext()).logEvent("广告", "广告准备好", "退出全屏");
            PreferUtils.setQuickFullAdCount(this, count);
            PreferUtils.setQuickFullAdTime(this, System.currentTimeMillis());
        } else {
            AdAppHelper.getInstance(getApplicationContext()).loadNewInterstitial(0);
            Firebase.getInstance(getApplicationContext()).logEvent("广告", "广告没准备好", "退出全屏");
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only then leaves the screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only a disconnect of the shown node clears the flag. Every event, connect or disconnect,
     * fetches the node list again so the spinner and drawer follow watches that appear or go away.
     */
    public void onEventMainThread(WatchConnectedEvent event) {
        if (!event.mIsConnected) {
            if (mCurrentNode != null && event.mNodeId.equals(mCurrentNode.getId())) {
                connected = false;
                if (connectionStatus != null) {
                    connectionStatus.setIcon(R.drawable.ic_not_connected);
                    mIndicator.setImageResource(R.drawable.ic_indicator_disconnect);
                }
            }
        }

        retrieveNodes();
    }

    public void onEventMainThread(NodeNameReceivedEvent event) {
        if (spinnerAdapter != null) {
            spinnerAdapter.refreshNodeNames();
            updateNavNodes();
        }
    }

    /**
     * While disconnected, each preference change shows a message saying it was not sent. The
     * latest message is kept so that a pong can clear it.
     */
    public void onEventMainThread(OnPreferenceChangedEvent event) {
        if (!connected) {
            mDisconnectSnackBar = new SnackBar.Builder(this)
                    .withMessageId(R.string.pref_not_sent)
                    .show();
        }

    }

    /**
     * Shows an alert with a duration of 10000 that the user can tap. The tap opens the launcher
     * activity of the package named below; if that package has no launch intent, the null is
     * turned into NameNotFoundException and logged.
     */
    public void onEventMainThread(VersionMismatchEvent event) {
        new SnackBar.Builder(this)
                .withOnClickListener(new SnackBar.OnMessageClickListener() {
                    @Override
                    public void onMessageClick(Parcelable parcelable) {
                        PackageManager packageManager = getPackageManager();

                        try {
                            Intent i = packageManager.getLaunchIntentForPackage("com.google.android.wearable.app");
                            if (i == null)
                                throw new PackageManager.NameNotFoundException();
                            i.addCategory(Intent.CATEGORY_LAUNCHER);
                            startActivity(i);
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                })
                .withMessageId(R.string.version_mismatch)
                .withActionMessageId(R.string.about_ok)
                .withStyle(SnackBar.Style.ALERT)
                .withDuration((short) 10000)
                .show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean baseClick = true;
        // The home button opens the drawer and is consumed here. Every other item, handled or not,
        // is also passed to the superclass.
        switch (id) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                baseClick = false;
                break;
            case R.id.action_junk_clean:
                gotoJunkClean();
                break;
            case R.id.action_memory_clean:
                gotoMemoryClean();
                break;
            case R.id.action_cpu_cooler:
                gotoCpuCooler();
                break;
            case R.id.action_switch_clean:
                // Flips the stored clean-dialog setting; onMenuOpened shows the matching title
                // next time.
                PreferUtils.setCleanDialogEnable(this, !PreferUtils.getCleanDialogEnable(this));
                break;
            default:
                break;
        }
        if(baseClick)
        return super.onOptionsItemSelected(item);
        return true;
    }

    private void gotoJunkClean() {
        Intent i = new Intent(this, JunkActivityNew.class);
        startActivity(i);
    }

    private void gotoMemoryClean() {
        Intent i = new Intent(this, BoostActivityNew.class);
        startActivity(i);
    }

    private void gotoCpuCooler() {
        Intent i = new Intent(this, CpuCoolActivity.class);
        startActivity(i);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        mDrawerLayout.closeDrawer(GravityCompat.START);

        mNavView.setCheckedItem(menuItem.getItemId());
        // Item ids are node indices set in updateNavNodes. The spinner listener is called directly
        // with that index and null views, which switches the watch without moving the spinner's
        // displayed item.
        if (menuItem.getItemId() < spinnerAdapter.getCount()) {
            navigationSpinner.getOnItemSelectedListener().onItemSelected(null, null, menuItem.getItemId(), 0L);
        }

        return false;
    }

    /**
     * Lists the donation labels of content (store titles and prices once the inventory was
     * queried). The tapped SKU goes to the purchase flow, whose result comes back through
     * onActivityResult with request code 10001.
     */
    public void launchDonateDialog() {
        // The same list object the billing callback refills, so a tapped position is also an index
        // into content.
        final List<ItemDonation> items = content;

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
                        // The purchase result comes back only if onActivityResult passes it to
                        // mHelper. Each successful donation of a known SKU is consumed so the same
                        // donation can be bought again, and the consume results are not used.
                        mHelper.launchPurchaseFlow(WSettingsActivity.this, items.get(position).getId(), 10001,
                                new IabHelper.OnIabPurchaseFinishedListener() {
                                    @Override
                                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                        if(result.isFailure()) {
                                            Log.d(TAG, "Error purchasing: " + result);
                                        } else {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handle IAB results
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {

            // Reached only for results the billing helper did not claim. When the user guide
            // returns, both status icons are redrawn from the connected flag, which may have
            // changed while the guide was open.
            if (requestCode == USER_GUIDE_REQUEST_CODE) {
                if (connected) {
                    if (connectionStatus != null) {
                        connectionStatus.setIcon(R.drawable.ic_connected);
                        mIndicator.setImageResource(R.drawable.ic_indicator_connect);
                    }
                } else {
                    if (connectionStatus != null) {
                        connectionStatus.setIcon(R.drawable.ic_not_connected);
                        mIndicator.setImageResource(R.drawable.ic_indicator_disconnect);
                    }
                }
            }

            // The superclass receives only results the billing helper did not handle.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Static accessor for the shared connection flag, readable without an activity instance.
     */
    public static boolean isConnected() {

        return connected;
    }

    /**
     * The node list is fetched, the node with the event's id becomes the helper's current node,
     * and the spinner is moved to it; the spinner listener then loads that node's preferences. The
     * sticky event is removed right away, before the fetch returns, so the next resume does not
     * deliver it again.
     */
    public void onEventMainThread(final LauncheSettingEvent event) {
        mWearApiHelper.fetchConnectedNodesAsync(new WearApiHelper.IWearApiConnectedNodesListener() {
            @Override
            public void onSucceeded(List<Node> nodes) {
                if (nodes != null && !nodes.isEmpty()) {
                    for (Node node : nodes) {
                        // If no node has the event's id, the helper keeps its previous current
                        // node and the spinner is moved to that node instead.
                        if (event.mNodeId.equals(node.getId())) {
                            mWearApiHelper.setCurrentNode(node);
                            break;
                        }
                    }

                    mCurrentNode = mWearApiHelper.getCurrentNode();

                    for (int i = 0; i < nodes.size(); i++) {
                        if (nodes.get(i).getId().equals(mCurrentNode.getId())) {
                            WSettingsActivity.this.navigationSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailed() {

            }

        });
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void initTestNotifyButton() {
    }

    /**
     * Does an HTTP GET, so it is called from the background task. Example: saved id 4 and remote
     * id 5 returns the remote promotion; a remote id of 4, or no usable remote promotion, keeps
     * the saved one. The built-in default is used when nothing is saved.
     */
    private WatchFacePromotion loadWatchFacePromotion(@NonNull String url) {
        WatchFacePromotion localPromotion = WatchFacePromotion.newFromContext(this);
        if (localPromotion == null) {
            localPromotion = WatchFacePromotion.loadDefaultWatchFacePromotion();
        }

        WatchFacePromotion remotePromotion = WatchFacePromotion.newFromHttpGet(url);

        // If remote promotion is invalid or older, return local one
        if (remotePromotion == null || remotePromotion.id <= localPromotion.id) {
            return localPromotion;
        }
        // Else, return remote promotion with default behavior
        else {
            return remotePromotion;
        }
    }

    /**
     * The background step picks, saves and downloads images for the promotion. The main-thread
     * step then shows the "new" marker on the watch face tab unless the promotion was already
     * seen. A missing tab or marker view is skipped.
     */
    private void initWatchFacePromotionAsync() {
        (new AsyncTask<String, Void, WatchFacePromotion>() {

            @Override
            protected WatchFacePromotion doInBackground(String... params) {
                if (params.length > 0) {
                    String url = params[0];

                    WatchFacePromotion newWatchFacePromotion = loadWatchFacePromotion(url);
                    // Saved before its images download, so the chosen promotion and its seen flag
                    // are on disk for the next launch.
                    newWatchFacePromotion.saveByContext(WSettingsActivity.this);
                    newWatchFacePromotion.downloadImages(WSettingsActivity.this);
                    // This field is written on the background thread and read by the tab listener
                    // on the main thread, hence volatile.
                    mWatchFacePromotion = newWatchFacePromotion;
                } else {
                    mWatchFacePromotion = null;
                }

                return mWatchFacePromotion;
            }

            @Override
            protected void onPostExecute(WatchFacePromotion watchFacePromotion) {
                if (watchFacePromotion != null) {
                    View customTab = slidingTabs.getTab(WATCHFACE_TAB_INDEX);
                    if (customTab != null) {
                        View viewToDisplay = customTab.findViewById(R.id.tab_new);
                        if (viewToDisplay != null) {
                            if (watchFacePromotion.is_displayed) {
                                viewToDisplay.setVisibility(View.GONE);
                            } else {
                                viewToDisplay.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

        }).execute("https://s3.amazonaws.com/wml-watchface/promotion/google_play.json");
    }

    /**
     * Runtime permission request codes
     */
    private static final int GET_ACCOUNTS_CODE = 1000;
    /**
     * These request codes are paired by position with the permissions listed in
     * requestPermissions.
     */
    private static final int WRITE_STORAGE_CODE = 1001;
    private static final int ACCESS_LOCATION_CODE = 1002;

    /**
     * Requests three permissions at once, each with the code at the same position. The callbacks
     * do nothing, so nothing on this screen depends on the outcome.
     */
    private void requestPermissions() {
        Permissions4M.get(this)
                .requestPermissions(android.Manifest.permission.GET_ACCOUNTS,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                .requestCodes(GET_ACCOUNTS_CODE, WRITE_STORAGE_CODE, ACCESS_LOCATION_CODE)
                .requestListener(new ListenerWrapper.PermissionRequestListener() {
                    @Override
                    public void permissionGranted(int requestCode) {
                    }

                    @Override
                    public void permissionDenied(int requestCode) {
                    }

                    @Override
                    public void permissionRationale(int requestCode) {

                    }
                }).requestPageType(1)
                .request();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded to the permission library so it can match the code to its pending request.
        Permissions4M.onRequestPermissionsResult(this, requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * A pong is the only event that sets the connected flag to true. It also updates both icons
     * and clears any pending "not sent" message.
     */
    public void onEventMainThread(PongReceiveEvent event) {
        if (connectionStatus != null) {
            connectionStatus.setIcon(R.drawable.ic_connected);
            mIndicator.setImageResource(R.drawable.ic_indicator_connect);
        }
        connected = true;
        if (mDisconnectSnackBar != null) {
            mDisconnectSnackBar.clear();
            mDisconnectSnackBar = null;
        }
    }
}
