package com.drabenix.wearminilauncher.phone;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WearMiniLauncherApplication;
import com.drabenix.wearminilauncher.core.bus.WatchConnectedEvent;
import com.drabenix.wearminilauncher.service.WearableMessageListenerService;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.google.android.gms.wearable.WearableStandIn;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.drabenix.wearminilauncher.phone.PhoneTestSupport.*;
import static org.junit.Assert.*;

/** Rules and branches the phone jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void changeWhileWatchDisconnectedShowsNotSentUntilPong() {
        WSettingsActivity activity = startSettings(false);
        EventBus.getDefault().post(new WatchConnectedEvent(false, WATCH));
        assertFalse(WSettingsActivity.isConnected());
        PreferenceFragment behavior = page(activity, 0);
        ((TwoStatePreference) behavior.findPreference("haptic")).setChecked(false);
        idle();
        View decor = activity.getWindow().getDecorView();
        String notSent = app().getString(R.string.pref_not_sent);
        assertTrue(showsText(decor, notSent));

        Robolectric.buildService(WearableMessageListenerService.class).create().get()
                .onMessageReceived(WearableStandIn.messageEvent("/PONG", new byte[0], WATCH));
        idle();
        assertTrue(WSettingsActivity.isConnected());
    }

    @Test
    public void eachWatchKeepsItsOwnSettings() {
        WSettingsActivity activity = startSettings(false);
        PreferenceFragment behavior = page(activity, 0);
        ((TwoStatePreference) behavior.findPreference("large_handle")).setChecked(false);
        WearableStandIn.connectNode("watch-2", "Gear Live", true);
        app().getSharedPreferences("watch-2", 0).edit().putBoolean("large_handle", true).commit();
        idle();
        lastController.pause().resume();
        idle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().getItem(1));
        idle();
        assertTrue(prefs().getBoolean("large_handle", false));
        activity.onNavigationItemSelected(nav.getMenu().getItem(0));
        idle();
        assertFalse(prefs().getBoolean("large_handle", true));
    }

    @Test
    public void squareWatchGetsSquareLayouts() {
        prefs().edit().putBoolean("form_factor", false).putString("app_list_layout", "1").commit();
        WSettingsActivity activity = startSettings(false);
        PreferenceFragment custom = page(activity, 1);
        ListPreference layout = (ListPreference) custom.findPreference("app_list_layout");
        assertEquals(Arrays.asList("2", "3"), Arrays.asList((Object[]) layout.getEntryValues()).stream()
                .map(Object::toString).collect(java.util.stream.Collectors.toList()));
        assertEquals("2", layout.getValue());
        assertTrue(custom.findPreference("column_count").isEnabled());
    }

    @Test
    public void existingInstallGetsALayoutFromStockStyle() {
        WearMiniLauncherApplication application = (WearMiniLauncherApplication) app();
        prefs().edit().putBoolean("is_not_first_launch", true).putString("app_list_layout", "-1")
                .putBoolean("stock_style", true).commit();
        application.onCreate();
        assertEquals("3", prefs().getString("app_list_layout", null));
        prefs().edit().putString("app_list_layout", "-1").putBoolean("stock_style", false).commit();
        application.onCreate();
        assertEquals("2", prefs().getString("app_list_layout", null));
        // a layout already chosen stays
        application.onCreate();
        assertEquals("2", prefs().getString("app_list_layout", null));
    }
}
