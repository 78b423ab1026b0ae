/*
 * Phone-side about screen: version, contact links, a tutorial gif, a licenses dialog, and a hidden
 * debug mode that mails logs. onCreate builds the node listener, onCreateView wires the views and
 * reads the default preferences, and onResume registers a broadcast receiver, EventBus and a
 * preference listener, all undone in onPause. onResume also picks the welcome text: on first
 * launch it fetches connected nodes asynchronously, otherwise it checks the current node. Watch
 * connection events, form_factor preference changes and FormFactorReceivedEvent all end in
 * firstLaunchSucceeded, which picks the round or square text and gif. The debug button mails logs
 * once per tap, either when the debug broadcast arrives or after a 3 s timer.
 */
package com.drabenix.wearminilauncher.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.wearable.Node;
import com.drabenix.wearminilauncher.GifMovieView;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WearMiniLauncherApplication;
import com.drabenix.wearminilauncher.common.CommonUtils;
import com.drabenix.wearminilauncher.common.SharedPreferencesConstants;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.FormFactorReceivedEvent;
import com.drabenix.wearminilauncher.core.bus.WatchConnectedEvent;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;

import de.greenrobot.event.EventBus;
import de.psdev.licensesdialog.LicensesDialog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = AboutFragment.class.getSimpleName();

    public static final String CRASH_KEY = "crash_key";

    private ImageView gplus;
    private ImageView gmail;
    private ImageView twitter;

    private GifMovieView mTutoGif;
    private TextView welcome;
    private TextView version;
    private Button donation;
    private Button sendDebug;

    /**
     * Set in onCreateView; onResume, the click listeners and the preference callback all rely on
     * it being set first.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Active only between onResume and onPause. It mails the broadcast's "data" extra, or an empty
     * string when the key is absent; because sendMail checks isSent, the first of this broadcast
     * and the 3 s timer wins.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.drabenix.wearminilauncher.ACTION_WEAR_DEBUG")) {
                sendMail(getActivity(), intent.getExtras().getString("data", ""));
            }
        }
    };

    /**
     * Built in onCreate so it exists before onResume hands it to fetchConnectedNodesAsync.
     */
    private WearApiHelper.IWearApiConnectedNodesListener mNodeConnectionListener;

    public static AboutFragment newInstance() {
        AboutFragment aboutFragment = new AboutFragment();
        return aboutFragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNodeConnectionListener = new WearApiHelper.IWearApiConnectedNodesListener() {

            @Override
            public void onSucceeded(List<Node> nodes) {
                if (nodes == null || nodes.isEmpty()) {
                    // The callback can arrive after the fragment is detached, when getString would
                    // throw; isAdded guards that.
                    if (isAdded()) {
                        welcome.setText(getString(R.string.no_device));
                    }
                } else {
                    // With nodes present but WSettingsActivity.isConnected() false, the
                    // "synchronizing" text stays until a WatchConnectedEvent or form_factor change
                    // updates it.
                    if (WSettingsActivity.isConnected()) {
                        firstLaunchSucceeded();
                    }
                }
            }

            @Override
            public void onFailed() {
                if (isAdded()) {
                    welcome.setText(getString(R.string.no_device));
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout's parameters from XML are not applied.
        View rootview = inflater.inflate(R.layout.activity_main, null);

        rootview.findViewById(R.id.licenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LicensesDialog licensesDialog = new LicensesDialog(
                        getActivity(),
                        R.string.licenses,
                        R.raw.notices,
                        R.string.notices_close,
                        false, true);
                licensesDialog.show();
            }
        });

        mTutoGif = (GifMovieView) rootview.findViewById(R.id.tuto_gif);
        gplus = (ImageView) rootview.findViewById(R.id.google_plus);
        twitter = (ImageView) rootview.findViewById(R.id.twitter);
        gmail = (ImageView) rootview.findViewById(R.id.gmail);
        welcome = (TextView) rootview.findViewById(R.id.welcome);
        version = (TextView) rootview.findViewById(R.id.version);
        donation = (Button) rootview.findViewById(R.id.donation);
        sendDebug = (Button) rootview.findViewById(R.id.send_debug);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The debug button appears only while debug_mode is true; otherwise it keeps the
        // visibility from the layout.
        if (sharedPreferences.getBoolean("debug_mode", false)) {
            sendDebug.setVisibility(View.VISIBLE);
        }

        sendDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each tap may send one more mail
                isSent = false;
                // If the debug broadcast arrives within 3 s, the mail carries the watch data; the
                // timer then finds isSent set and does nothing.
                WearApiHelper.getInstance(v.getContext()).sendMessageToCurrentNode("/GET_DEBUG_DATA");

                // Give the watch some time to answer before sending the mail; nothing is sent once
                // the fragment has left its activity
                sendDebug.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            sendMail(getActivity(), "");
                        }
                    }
                }, 3 * 1000);

            }
        });

        try {
            // Reads the version name of this app's own package for the version label.
            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version.setText(pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // can't be fired
            WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
        }

        gplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/launcher"));
                startActivity(browserIntent);
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/launcher"));
                startActivity(browserIntent);
            }
        });

        gmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:support@app-contact.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, R.string.no_email_client, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The round gif is loaded by default; changeTodoTextAndImageByWatchShape replaces it once
        // the form factor is known.
        mTutoGif.setRemoteResource("https://images.example/phone/tudo_round.gif");
        mTutoGif.setPaused(false);

        // Tapping the welcome text several times toggles the debug mode
        welcome.setOnClickListener(new View.OnClickListener() {

            // Counter per listener, so it restarts at 0 each time the view is rebuilt.
            public int count = 0;

            @Override
            public void onClick(View v) {

                // Trace: the first toggle happens on the seventh tap (count 0..6). count is reset
                // to 0 and then incremented to 1, so each later toggle takes six taps, as the
                // toast says.
                if (count == 6) {
                    // apply updates the in-memory value at once, so the read just below sees the
                    // flipped value.
                    sharedPreferences.edit().putBoolean("debug_mode", !sharedPreferences.getBoolean("debug_mode", false)).apply();

                    if (sharedPreferences.getBoolean("debug_mode", false)) {
                        Toast.makeText(getActivity(), "Debug mode enabled. Tap again 6 times to disable.", Toast.LENGTH_LONG).show();
                        count = 0;
                        sendDebug.setVisibility(View.VISIBLE);
                        // The watch receives the new mode as the bytes of "true" or "false".
                        WearApiHelper.getInstance(v.getContext()).sendMessageToCurrentNode("/ENABLE_DEBUG", "true".getBytes());
                    } else {
                        Toast.makeText(getActivity(), "Debug mode disabled.", Toast.LENGTH_LONG).show();
                        count = 0;
                        sendDebug.setVisibility(View.GONE);
                        WearApiHelper.getInstance(v.getContext()).sendMessageToCurrentNode("/ENABLE_DEBUG", "false".getBytes());
                    }
                }
                count++;
            }
        });

        donation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WSettingsActivity) getActivity()).launchDonateDialog();
            }
        });

        return rootview;
    }

    public void setWelcomeFroRoundWatch() {
        String welcomeString = getString(R.string.welcome);
        // Plain text substitution: if the welcome string does not contain exactly "upper-left
        // corner", it is shown unchanged.
        welcomeString = welcomeString.replace("upper-left corner", "middle-left edge");
        welcome.setText(welcomeString);
    }

    private void firstLaunchSucceeded() {
        // Reached from async callbacks, events and preference changes; isAdded keeps it from
        // touching resources when the fragment is detached.
        if (isAdded()) {
            changeTodoTextAndImageByWatchShape();
        }
    }

    private void changeTodoTextAndImageByWatchShape() {
        mTutoGif.setVisibility(View.VISIBLE);
        boolean isRound = SharedPreferencesConstants.getPreferenceBooleanValue(sharedPreferences, "form_factor");
        // A stored form_factor read as true selects the round text and gif; anything else selects
        // the square ones.
        if (isRound) {
            setWelcomeFroRoundWatch();
            mTutoGif.setRemoteResource("https://images.example/phone/tudo_round.gif");
            mTutoGif.setVisibility(View.VISIBLE);
        } else {
            welcome.setText(R.string.welcome);
            mTutoGif.setRemoteResource("https://images.example/phone/tuto.gif");
            mTutoGif.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.drabenix.wearminilauncher.ACTION_WEAR_DEBUG");
        // Each registration here is matched by unregisterReceiver in onPause; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        WearApiHelper wearApiHelper = WearApiHelper.getInstance(getActivity());
        // This fragment only reads is_not_first_launch. While it is false, the screen shows
        // "synchronizing" and waits for the async node lookup.
        boolean isNotFirstLaunch = sharedPreferences.getBoolean("is_not_first_launch", false);
        if (!isNotFirstLaunch) {
            welcome.setText(getString(R.string.synchronizing));
            mTutoGif.setVisibility(View.GONE);
            wearApiHelper.fetchConnectedNodesAsync(mNodeConnectionListener);
        } else {
            // A missing current node, or one whose id is "nodevice", is treated as no watch.
            if (wearApiHelper.getCurrentNode() == null || wearApiHelper.getCurrentNode().getId().equals("nodevice")) {
                welcome.setText(getString(R.string.no_device));
                mTutoGif.setVisibility(View.GONE);
            } else {
                firstLaunchSucceeded();
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(broadcastReceiver);
        EventBus.getDefault().unregister(this);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Shared by the send-debug tap, the timer and the broadcast: each tap clears it and the first
     * sendMail call sets it.
     */
    private boolean isSent = false;

    // Converts the SharedPreferences to JSON
    private String prefToJson(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        Map<String, ?> all = sp.getAll();
        JSONObject result = new JSONObject();

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            try {
                result.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    private void sendMail(Context context, String wearData) {
        // Once set, later calls do nothing until the next tap on the send-debug button clears it.
        if (!isSent) {
            isSent = true;
            // Defaults stay 0 and "" when the fragment has no activity.
            int versionCode = 0;
            String versionName = "";
            try {
                Activity activity = getActivity();
                if (activity != null) {
                    PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    versionCode = pinfo.versionCode;
                    versionName = pinfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // can't be fired
                WearMiniLauncherApplication.debug(CommonUtils.getStackTrace(e));
            }

            final String[] recipients = {"support@app-contact.example"};
            final String emailTitle = "Logs from application (WML)";
            // For version name 1.2 and code 12 the first line ends "1.2(12)". Then come the device
            // section, the wear section (empty when the timer fired first) and the preferences
            // JSON.
            String text = "Here are my logs for WML. Version : " + versionName + "(" + versionCode + ")";
            text += "\n\n=====\nDevice\n=====\n\n";
            text += WearMiniLauncherApplication.getDebugInfo();
            text += "\n\n=====\nWear\n=====\n\n";
            text += wearData;
            text += "\n\n";
            text += prefToJson(context);

            // Create the message
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The rfc822 type narrows the chooser to apps that handle mail messages.
            emailIntent.setType("message/rfc822");

            // Set the recipients
            if (recipients != null) {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            }

            // Set the email title
            if (emailTitle != null) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
            }

            // Set the email message
            if (text != null) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
            }

            // The chooser starts from a fragment whose activity may be leaving, so the mail app is
            // started in a new task.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooserIntent = Intent.createChooser(emailIntent, emailTitle);
            startActivityForResult(chooserIntent, 12629);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(WatchConnectedEvent response) {
        if (response.mIsConnected) {
            firstLaunchSucceeded();
        } else {
            mTutoGif.setVisibility(View.GONE);
            welcome.setText(R.string.no_device);
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a form_factor change redraws the text and gif; firstLaunchSucceeded rereads the new
        // value.
        if (key.equals("form_factor")) {
            firstLaunchSucceeded();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FormFactorReceivedEvent response) {
        firstLaunchSucceeded();
    }
}
