/*
 * Keeps the phone states shown by the quick-settings toggles in static fields and builds one click
 * listener per QuickSettingsEntry. A click usually flips the state locally, sends the matching
 * message path to the current node, and retints the icon to show the new state. Other entries post
 * EventBus events, start or stop the lock-screen service, open the flashlight or watch-face
 * picker, or play music on the watch itself when a preference asks for it. Every listener and
 * setter shares the same static state, so an icon always reflects whichever side set it last.
 * Icons are tinted with the colour last passed to setForegroundQuickSettingsColor, which is 0
 * before any call.
 */
package com.drabenix.wearminilauncher.core;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.drabenix.wearminilauncher.common.DrawableUtils;
import com.drabenix.wearminilauncher.common.MediaUtils;
import com.drabenix.wearminilauncher.common.QuickSettingsEntry;
import com.drabenix.wearminilauncher.core.bus.CloseDrawerEvent;
import com.drabenix.wearminilauncher.core.bus.DoubleTappedAppEvent;
import com.drabenix.wearminilauncher.core.bus.MediaVolumeScreenEvent;
import com.drabenix.wearminilauncher.service.LockScreenService;
import com.drabenix.wearminilauncher.ui.activity.FlashlightActivity;

import de.greenrobot.event.EventBus;

/**
 * The actions of the quick-settings toggles and the phone state they show (Wi-Fi, ringer,
 * hotspot), as last reported by the phone or changed from the watch.
 */
public class QuickSettingsEntryActions {

    /**
     * Starts as true until setWifiState records the phone's report.
     */
    private static boolean wifiState = true;
    /** 0 = 50 %, 1 = 100 %, 2 = vibrate, 3 = silent (the RINGER drawables' order). */
    private static int volumeState = 0;
    /**
     * Drawable index for the hotspot is 0 when off and 1 when on, the reverse of Wi-Fi, where on
     * uses index 0.
     */
    private static boolean isTetherOn = false;
    private static int foregroundQuickSettingsColor;

    public static void setWifiState(boolean state) {
        wifiState = state;
    }

    public static boolean getWifiState() {
        return wifiState;
    }

    public static void setVolumeState(int state) {
        volumeState = state;
    }

    public static int getVolumeState() {
        return volumeState;
    }

    public static void setIsTetherOn(boolean tetherOn) {
        isTetherOn = tetherOn;
    }

    public static boolean getIsTetherOn() {
        return isTetherOn;
    }

    public static void setForegroundQuickSettingsColor(int color) {
        foregroundQuickSettingsColor = color;
    }

    /**
     * v must be an ImageView, or the cast throws ClassCastException.
     */
    private static void setIcon(View v, int drawable) {
        ((ImageView) v).setImageDrawable(DrawableUtils.getTintedDrawable(v.getContext(), drawable, foregroundQuickSettingsColor));
    }

    private static void sendMusicCommand(Context context, String path) {
        // When "music_play_on_watch" is true, commands act on the watch's own media; otherwise the
        // path is forwarded as a message. Any path other than next or previous toggles playback:
        // pause if music is playing, play if not.
        if (context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("music_play_on_watch", false)) {
            if (path.equals("/MUSIC_NEXT")) {
                MediaUtils.musicNext(context);
            } else if (path.equals("/MUSIC_PREVIOUS")) {
                MediaUtils.musicPrevious(context);
            } else if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive()) {
                MediaUtils.musicPause(context);
            } else {
                MediaUtils.musicPlay(context);
            }
        } else {
            WearApiHelper.getInstance(context).sendMessageToCurrentNode(path);
        }
    }

    public static View.OnClickListener getClickListener(final QuickSettingsEntry entry) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                switch (entry) {
                    case WIFI:
                        // The flag flips before sending, so the message carries the new value as
                        // the text "true" or "false".
                        wifiState = !wifiState;
                        WearApiHelper.getInstance(context).sendMessageToCurrentNode("/CHANGE_WIFI_STATE", String.valueOf(wifiState).getBytes());
                        setIcon(v, entry.getDrawables()[wifiState ? 0 : 1]);
                        break;
                    case RINGER:
                        // Cycles 0→1→2→3→0. Example: from 3 (silent) a tap gives 0 (50 %) and
                        // sends "0". The drawable index equals the state.
                        volumeState = (volumeState + 1) % 4;
                        WearApiHelper.getInstance(context).sendMessageToCurrentNode("/CHANGE_RINGER_STATE", String.valueOf(volumeState).getBytes());
                        setIcon(v, entry.getDrawables()[volumeState]);
                        break;
                    case FIND_PHONE:
                        WearApiHelper.getInstance(context).sendMessageToCurrentNode("/PHONE_RING");
                        break;
                    case HOTSPOT:
                        isTetherOn = !isTetherOn;
                        // No value is sent, so the phone toggles on its own side. The local flag
                        // only mirrors the toggle, and setIsTetherOn overwrites it with what the
                        // phone reports.
                        WearApiHelper.getInstance(context).sendMessageToCurrentNode("/CHANGE_TETHERING");
                        setIcon(v, entry.getDrawables()[isTetherOn ? 1 : 0]);
                        break;
                    case MEDIA_VOLUME:
                        EventBus.getDefault().post(new MediaVolumeScreenEvent());
                        break;
                    case LOCKSCREEN:
                        Intent lockIntent = new Intent(context, LockScreenService.class);
                        // Whether the service is running decides the direction: running means stop
                        // it and show drawable 0; not running means start it and show drawable 1.
                        if (LockScreenService.isRunning()) {
                            context.stopService(lockIntent);
                            setIcon(v, entry.getDrawables()[0]);
                        } else {
                            // Lock mode: replaces the sticky app of an earlier double tap.
                            EventBus.getDefault().postSticky(new DoubleTappedAppEvent(null));
                            context.startService(lockIntent);
                            setIcon(v, entry.getDrawables()[1]);
                        }
                        break;
                    case MUSIC_PLAY_PAUSE:
                        sendMusicCommand(context, "/MUSIC_PLAY_PAUSE");
                        break;
                    case MUSIC_PREVIOUS:
                        sendMusicCommand(context, "/MUSIC_PREVIOUS");
                        break;
                    case MUSIC_NEXT:
                        sendMusicCommand(context, "/MUSIC_NEXT");
                        break;
                    case FLASHLIGHT:
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity when the view's
                        // context is not an Activity. The drawer is closed after the launch.
                        context.startActivity(new Intent(context, FlashlightActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        EventBus.getDefault().post(new CloseDrawerEvent());
                        break;
                    case CHANGE_WATCHFACE:
                        try {
                            // An explicit component on the wear home app with the live-wallpaper
                            // chooser action. Any failure to start is swallowed, and the drawer
                            // closes either way.
                            Intent intent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                            intent.setClassName("com.google.android.wearable.app", "com.google.android.clockwork.home.HomeActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // no watch-face picker on this device
                        }
                        EventBus.getDefault().post(new CloseDrawerEvent());
                        break;
                }
            }
        };
    }
}
