/*
 * Drives the About tab of the phone settings through Robolectric. Each test starts the settings
 * activity with PhoneRun, reaches the AboutFragment on tab index 3 and taps real views. It then
 * checks what follows: a dialog, a toast, a stored preference flag with its message to the watch,
 * a started chooser, or the donation dialog. Tests share the default shared preferences and the
 * main looper, so steps that post work idle the looper before asserting.
 */
package com.drabenix.wearminilauncher.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenix.wearminilauncher.MainActivity;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.bus.WatchConnectedEvent;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.drabenix.wearminilauncher.ui.fragment.AboutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P11: the About tab from the phone's start — licences, contact, debug mode, debug mail, donation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AboutTabTest {

    /**
     * Returns the AboutFragment's root view from tab index 3, the position PhoneRun.tab is asked
     * for; every test finds the views it taps here.
     */
    private static View about(WSettingsActivity activity) {
        return PhoneRun.tab(activity, 3, AboutFragment.class).getView();
    }

    @Test
    public void licencesContactAndDebugModeByTaps() throws Exception {
        WSettingsActivity activity = PhoneRun.start();
        View about = about(activity);

        about.findViewById(R.id.licenses).performClick();
        PhoneRun.idle();
        // The licences dialog only appears after the looper runs, so the latest dialog is read
        // after PhoneRun.idle.
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences != null && licences.isShowing());
        licences.dismiss();

        // checkActivities(true) makes startActivity fail when no activity matches the intent, so
        // the mail tap ends in the no-email-client toast instead of a recorded start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.gmail).performClick();
        assertEquals(activity.getString(R.string.no_email_client), ShadowToast.getTextOfLatestToast());

        View sendDebug = about.findViewById(R.id.send_debug);
        // Seven taps on the welcome text turn debug mode on: debug_mode is stored true, the
        // send-debug view becomes visible and a true payload is sent on /ENABLE_DEBUG.
        for (int i = 0; i < 7; i++) about.findViewById(R.id.welcome).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("debug_mode", false));
        assertEquals(View.VISIBLE, sendDebug.getVisibility());
        assertEquals("true", new String(PhoneRun.last(false, "/ENABLE_DEBUG").getData()));
        PhoneRun.mark();
        // Seven more taps turn it back off; after PhoneRun.mark the same /ENABLE_DEBUG lookup must
        // now read false.
        for (int i = 0; i < 7; i++) about.findViewById(R.id.welcome).performClick();
        assertEquals(View.GONE, sendDebug.getVisibility());
        assertEquals("false", new String(PhoneRun.last(false, "/ENABLE_DEBUG").getData()));
    }

    @Test
    public void debugMailCarriesTheWatchDataOnce() throws Exception {
        // debug_mode is committed before the activity starts, so the send-debug button is usable
        // from the first layout.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("debug_mode", true).commit();
        WSettingsActivity activity = PhoneRun.start();
        // The tap must ask the watch on /GET_DEBUG_DATA; the ACTION_WEAR_DEBUG broadcast below
        // plays the watch's reply, carrying "watch log" as data.
        about(activity).findViewById(R.id.send_debug).performClick();
        assertNotNull(PhoneRun.last(false, "/GET_DEBUG_DATA"));
        activity.sendBroadcast(new Intent("com.drabenix.wearminilauncher.ACTION_WEAR_DEBUG").putExtra("data", "watch log"));
        PhoneRun.idle();
        // The reply must start a chooser whose wrapped mail intent has the watch log in its text.
        Intent chooser = PhoneRun.started(activity, Intent.ACTION_CHOOSER);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("watch log"));
        // the 3 s fallback finds the mail already sent
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(PhoneRun.started(activity, Intent.ACTION_CHOOSER));
    }

    @Test
    public void debugMailFallbackAfterLeavingSendsNothing() {
        // The activity is torn down through PhoneTestSupport.lastController before the fallback
        // delay runs out, so the fallback fires with no screen left.
        WSettingsActivity activity = PhoneTestSupport.startSettings(false);
        about(activity).findViewById(R.id.send_debug).performClick();
        PhoneTestSupport.lastController.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(PhoneRun.started(activity, Intent.ACTION_CHOOSER));
    }

    @Test
    public void olderAboutScreenEndsFirstLaunchWhenAWatchConnects() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // is_not_first_launch is reset so MainActivity opens in its first-launch state.
        prefs.edit().putBoolean("is_not_first_launch", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A connected-watch event posted on the default EventBus must show R.string.welcome and
        // record that the first launch is over.
        de.greenrobot.event.EventBus.getDefault().post(new WatchConnectedEvent(true, PhoneTestSupport.WATCH));
        assertEquals(main.getString(R.string.welcome), ((TextView) main.findViewById(R.id.welcome)).getText().toString());
        assertTrue(prefs.getBoolean("is_not_first_launch", false));
    }

    @Test
    public void donateListsTheSkusAndThePurchaseIsAnsweredUnpaid() throws Exception {
        WSettingsActivity activity = PhoneRun.start();
        View about = about(activity);
        for (int i = 0; i < 20; i++) { // billing setup and the inventory query run on threads
            PhoneRun.idle();
            // Twenty rounds of idle plus a 25 ms sleep give the threads about half a second to
            // post their results to the main looper.
            Thread.sleep(25);
        }
        about.findViewById(R.id.donation).performClick();
        PhoneRun.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Three SKUs are listed, and the first row's label is checked exactly.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Small donation - $0.99", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        PhoneRun.idle();
        // unpaid: the store shows no purchase screen and nothing is consumed
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        // No purchase token may be consumed by the test's billing object.
        assertTrue(PhoneRun.billing.getConsumedTokens().isEmpty());
    }
}
