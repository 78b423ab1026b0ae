package com.drabenix.wearminilauncher.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenix.wearminilauncher.service.WearableMessageListenerService;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.google.android.gms.wearable.WearableStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Phone companion start: the manifest's application (WearMiniLauncherApplication), a watch
 * connected in the Wearable stand-in, WSettingsActivity started; saves target/phone.png and prints
 * the texts on screen. Run alone: mvn -q -o test -Dtest=PhoneStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class PhoneStart {

    @Test
    public void start() throws Exception {
        WearableStandIn.connectNode("watch-1", "Moto 360", true);
        // Not the first launch, so the main screen is what shows (the guide is covered by a test).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(WSettingsActivity.IS_NOT_FIRST_LAUNCH, true).commit();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        ActivityController<WSettingsActivity> controller = Robolectric.buildActivity(WSettingsActivity.class).setup();
        // Five rounds of idle plus a 100 ms real sleep give work started on other threads the time
        // to post its results back to the main looper.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // the watch answers the settings screen's ping, through the phone's listener service
        Robolectric.buildService(WearableMessageListenerService.class).create().get()
                .onMessageReceived(WearableStandIn.messageEvent("/PONG", new byte[0], "watch-1"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("watch connected: " + WSettingsActivity.isConnected());
        View decor = controller.get().getWindow().getDecorView();
        // The qualifiers give 411x731 dp at xxhdpi, where 2.625 x 411 ≈ 1079 and 2.625 x 731 ≈
        // 1919. The decor is measured and laid out exactly at 1080x1920 so that it fills the
        // bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File out = new File("target/phone.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        printTexts(decor);
        System.out.println("sent to the watch: " + WearableStandIn.sentMessages());
    }

    /**
     * Skips any subtree that is not VISIBLE and prints non-empty TextView texts in depth-first
     * order, which matches the order in the view tree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
