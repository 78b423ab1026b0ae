/*
 * Supplies the default layout of assistive shortcuts as a JSON array string of widget ids, plus
 * the table of system widgets with their label and icon resources. The default is chosen from the
 * "form_factor" preference, where true (also the default) means a round watch.
 */
package com.drabenix.wearminilauncher.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.drabenix.wearminilauncher.R;

public class AssistiveOptions {
    public static String getDefaultOptions(Context context) {
        boolean roundWatch = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("form_factor", true);
        return getDefaultOptions(roundWatch);
    }

    /**
     * The square layout has one more leading empty slot than the round one, which pushes every id
     * one position later. Empty strings are slots with no widget.
     */
    public static String getDefaultOptions(boolean roundWatch) {
        String defaultOption = "[\"\",\"system.changewatchface\",\"system.wifi\",\"system.findmyphone\",\"system.ringer\",\"system.hotspot\",\"system.back2home\",\"system.cleanmemory\"]";
        if (!roundWatch) {
            defaultOption = "[\"\",\"\",\"system.changewatchface\",\"system.wifi\",\"system.findmyphone\",\"system.ringer\",\"system.hotspot\",\"system.back2home\",\"system.cleanmemory\"]";
        }
        return defaultOption;
    }

    /**
     * Each id here is what the default option strings refer to, for example "system.wifi".
     */
    public static SystemWidget[] systemWidgets = {
            new SystemWidget(R.string.handheld_wifi,
                    "system.wifi",
                    R.drawable.at_ic_wifi_on),
            new SystemWidget(R.string.volume_phone,
                    "system.ringer",
                    R.drawable.at_ic_volume_100),
            new SystemWidget(R.string.ring_phone,
                    "system.findmyphone",
                    R.drawable.at_ic_find_phone),
            new SystemWidget(R.string.tethering,
                    "system.hotspot",
                    R.drawable.at_ic_tethering_off),
            new SystemWidget(R.string.music_play_pause,
                    "system.musicplay",
                    R.drawable.at_ic_play_pause),
            new SystemWidget(R.string.music_previous,
                    "system.musicprev",
                    R.drawable.at_ic_previous),
            new SystemWidget(R.string.music_next,
                    "system.musicnext",
                    R.drawable.at_ic_next),
            new SystemWidget(R.string.phone_lock,
                    "system.phonelock",
                    R.drawable.at_ic_phone_lock),
            new SystemWidget(R.string.flashlight,
                    "system.flashlight",
                    R.drawable.at_ic_flashlight),
            new SystemWidget(R.string.back_to_home,
                    "system.back2home",
                    R.drawable.at_ic_back),
            new SystemWidget(R.string.clean_memory,
                    "system.cleanmemory",
                    R.drawable.at_ic_clean),
            new SystemWidget(R.string.change_watchface,
                    "system.changewatchface",
                    R.drawable.ic_changewatch_face),
            new SystemWidget(R.string.media_volume,
                    "system.mediavolume",
                    R.drawable.at_ic_media_volume),
            new SystemWidget(R.string.gmail,
                    "system.gmail",
                    R.drawable.ic_mail_unread_count)
    };

    /**
     * appName and appIcon hold resource ids, a string and a drawable, not text or images.
     */
    public static class SystemWidget {
        public SystemWidget(int appName, String appId, int appIcon) {
            this.appIcon = appIcon;
            this.appId = appId;
            this.appName = appName;
        }

        public int appName;
        public String appId;
        public int appIcon;
    }
}
