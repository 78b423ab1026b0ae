/*
 * Controls the active music player. Play-pause always sends a broadcast command to the music
 * service. The other actions send that broadcast only below KitKat. From KitKat on they send a
 * media key press, a down event then an up event, through AudioManager.
 */
package com.drabenix.wearminilauncher.common;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

public class MediaUtils {
    /**
     * Uses the broadcast on every API level, unlike the other methods here.
     */
    public static void musicPlayPause(Context context) {
        Intent i = new Intent("com.android.music.musicservicecommand.togglepause");
        i.putExtra("command", "togglepause");
        context.sendBroadcast(i);
    }

    /**
     * Below KitKat this broadcasts the "play" command. From KitKat on it sends a
     * KEYCODE_MEDIA_PLAY down and up pair.
     */
    public static void musicPlay(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "play");
            context.sendBroadcast(i);
        } else {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The down event is stamped one millisecond before now and the up event one later, so
            // the pair reads as a press and release ending at the current uptime.
            long eventtime = SystemClock.uptimeMillis() - 1;
            KeyEvent keyDownEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0);
            am.dispatchMediaKeyEvent(keyDownEvent);
            eventtime++;
            KeyEvent keyUpEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY, 0);
            am.dispatchMediaKeyEvent(keyUpEvent);
        }
    }

    /**
     * Same pattern as musicPlay with "pause" and KEYCODE_MEDIA_PAUSE.
     */
    public static void musicPause(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            context.sendBroadcast(i);
        } else {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            long eventtime = SystemClock.uptimeMillis() - 1;
            KeyEvent keyDownEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
            am.dispatchMediaKeyEvent(keyDownEvent);
            eventtime++;
            KeyEvent keyUpEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
            am.dispatchMediaKeyEvent(keyUpEvent);
        }
    }

    /**
     * Same pattern as musicPlay with "stop" and KEYCODE_MEDIA_STOP.
     */
    public static void musicStop(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "stop");
            context.sendBroadcast(i);
        } else {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            long eventtime = SystemClock.uptimeMillis() - 1;
            KeyEvent keyDownEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 0);
            am.dispatchMediaKeyEvent(keyDownEvent);
            eventtime++;
            KeyEvent keyUpEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP, 0);
            am.dispatchMediaKeyEvent(keyUpEvent);
        }
    }

    /**
     * Same pattern as musicPlay with "next" and KEYCODE_MEDIA_NEXT.
     */
    public static void musicNext(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "next");
            context.sendBroadcast(i);
        } else {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            long eventtime = SystemClock.uptimeMillis() - 1;
            KeyEvent keyDownEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
            am.dispatchMediaKeyEvent(keyDownEvent);
            eventtime++;
            KeyEvent keyUpEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
            am.dispatchMediaKeyEvent(keyUpEvent);
        }
    }

    /**
     * Same pattern as musicPlay with "previous" and KEYCODE_MEDIA_PREVIOUS.
     */
    public static void musicPrevious(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "previous");
            context.sendBroadcast(i);
        } else {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            long eventtime = SystemClock.uptimeMillis() - 1;
            KeyEvent keyDownEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
            am.dispatchMediaKeyEvent(keyDownEvent);
            eventtime++;
            KeyEvent keyUpEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
            am.dispatchMediaKeyEvent(keyUpEvent);
        }
    }
}
