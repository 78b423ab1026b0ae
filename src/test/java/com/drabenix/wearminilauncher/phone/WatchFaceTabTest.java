/*
 * Tests of the Watch face tab after the full phone start. Each face tile must send
 * /SWITCH_WATCH_FACE with its id, store it as watch_face and mark the tile selected. It must also
 * show a gear that opens that face's settings activity. The tab shows a single default banner,
 * hides the page indicator and opens a view intent when tapped. An unknown face reported over the
 * bus shows a prompt, and a known face removes or hides it. PhoneRun supplies the start, the tab
 * switch and the polling for sent messages.
 */
package com.drabenix.wearminilauncher.phone;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.bus.WatchFaceReceivedEvent;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.drabenix.wearminilauncher.ui.fragment.WatchFaceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P12: the Watch face tab from the phone's start — faces, gear buttons, banner, snackbar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class WatchFaceTabTest {

    @Test
    public void eachFaceIsSwitchedOnTheWatchAndItsGearOpensItsSettings() throws Exception {
        WSettingsActivity activity = PhoneRun.start();
        View tab = PhoneRun.tab(activity, 2, WatchFaceFragment.class).getView();
        // Four arrays aligned by index: face id, tile, gear and the settings class that gear must
        // open.
        String[] faces = {"wmw", "moto", "huawei", "asus"};
        int[] tiles = {R.id.wmwSetting, R.id.motoSetting, R.id.huaweiSetting, R.id.asusSetting};
        int[] gears = {R.id.wmwSettingIcon, R.id.motoSettingIcon, R.id.huaweiSettingIcon, R.id.asusSettingIcon};
        String[] screens = {"WMWSettingActivity", "MotoSettingActivity", "HuaWeiSettingActivity", "AsusSettingActivity"};
        for (int i = 0; i < faces.length; i++) {
            tab.findViewById(tiles[i]).performClick();
            assertEquals(faces[i], new String(PhoneRun.last(false, "/SWITCH_WATCH_FACE").getData()));
            assertEquals(faces[i], PreferenceManager.getDefaultSharedPreferences(activity).getString("watch_face", null));
            assertTrue(tab.findViewById(tiles[i]).isSelected());
            assertEquals(View.VISIBLE, tab.findViewById(gears[i]).getVisibility());
            tab.findViewById(gears[i]).performClick();
            Intent settings = shadowOf(activity).getNextStartedActivity();
            // The gear opens an activity in another package, which is identified here only by its
            // class name.
            assertEquals("com.renrifen.watchface.miniwatchface." + screens[i], settings.getComponent().getClassName());
        }
    }

    @Test
    public void offlineShowsTheDefaultBannerAndUnknownFaceAsksToSetIt() throws Exception {
        WSettingsActivity activity = PhoneRun.start();
        View tab = PhoneRun.tab(activity, 2, WatchFaceFragment.class).getView();
        ViewPager banners = (ViewPager) tab.findViewById(R.id.banner_pager);
        // One banner page with the page indicator gone is the default state this test expects.
        assertEquals(1, banners.getAdapter().getCount());
        ImageView banner = (ImageView) banners.getChildAt(0).findViewById(R.id.banner_image);
        assertNotNull(banner.getDrawable());
        assertEquals(View.GONE, tab.findViewById(R.id.page_indicator).getVisibility());
        banner.performClick();
        assertTrue(PhoneRun.started(activity, Intent.ACTION_VIEW).getDataString().contains("lightsense"));

        // Spelled as here, an id that matches no face, which must bring up the
        // please-set-watch-face prompt.
        EventBus.getDefault().post(new WatchFaceReceivedEvent("unkown"));
        PhoneRun.idle();
        assertNotNull(find(activity.getWindow().getDecorView(), activity.getString(R.string.please_set_watch_face)));
        EventBus.getDefault().post(new WatchFaceReceivedEvent("wmw"));
        PhoneRun.idle();
        View shown = find(activity.getWindow().getDecorView(), activity.getString(R.string.please_set_watch_face));
        // After a known face arrives, the prompt may be removed or merely hidden, so either
        // outcome passes.
        assertTrue(shown == null || !shown.isShown());
    }

    @Test
    public void previewIsLookedUpWithNoStoredWatchNames() {
        WSettingsActivity activity = PhoneRun.start();
        View tab = PhoneRun.tab(activity, 2, WatchFaceFragment.class).getView();
        ImageView preview = (ImageView) tab.findViewById(R.id.previewImg);
        android.graphics.drawable.Drawable shown = preview.getDrawable();
        tab.findViewById(R.id.motoSetting).performClick();
        // the Moto 360's row for the moto face sets its bundled preview again
        assertNotSame(shown, preview.getDrawable());
    }

    /**
     * Unlike showsText, it ignores visibility, which is why callers check isShown themselves.
     * contentEquals compares the CharSequence without building a String.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
