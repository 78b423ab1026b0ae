/*
 * Defines the quick-settings entries as enum constants, each holding a numeric id, an R string id
 * for its title and an array of R drawable ids. It also turns a JSON array of ids into a list of
 * those entries.
 */
package com.drabenix.wearminilauncher.common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public enum QuickSettingsEntry {

    WIFI(0, R.string.handheld_wifi, new int[] { R.drawable.ic_wifi_on,
            R.drawable.ic_wifi_off }), RINGER(1, R.string.volume_phone,
            new int[] { R.drawable.ic_volume_50, R.drawable.ic_volume_100,
                    R.drawable.ic_volume_vibrate, R.drawable.ic_volume_mute }), FIND_PHONE(
            2, R.string.ring_phone, new int[] { R.drawable.ic_find_phone }), HOTSPOT(
            3, R.string.tethering, new int[] { R.drawable.ic_tethering_off,
                    R.drawable.ic_tethering_on }), MEDIA_VOLUME(4,
            R.string.media_volume, new int[] { R.drawable.ic_media_volume }), LOCKSCREEN(
                    5, R.string.always_on, new int[] { R.drawable.ic_screen_unlocked,
                    R.drawable.ic_screen_locked }), MUSIC_PLAY_PAUSE(6,
                    R.string.music_play_pause, new int[] { R.drawable.ic_play_pause }),
    MUSIC_PREVIOUS(7, R.string.music_previous, new int[] { R.drawable.ic_previous }), MUSIC_NEXT(8, R.string.music_next, new int[] { R.drawable.ic_next }),
    /**
     * Ids jump from 8 to 10, so no entry has id 9, and getById(9) falls back to WIFI.
     */
    FLASHLIGHT(10, R.string.flashlight, new int[] { R.drawable.ic_flashlight }),
    CHANGE_WATCHFACE(11, R.string.change_watchface, new int[] { R.drawable.ic_changewatch_face1});


    /**
     * getDrawables returns this same array, so a caller that writes into it changes it for every
     * later reader.
     */
    private final int[] drawables;

    private final int id;

    private final int title;

    public final static String QUICK_SETTINGS_ENTRIES_DEFAULT = "[0,1,2,3,4,5]";

    QuickSettingsEntry(int id, int title, int[] drawables) {
        this.id = id;
        this.drawables = drawables;
        this.title = title;
    }

    /**
     * Scans values() in declaration order and returns the first match; any unknown id, e.g. -1 or
     * 9, yields WIFI rather than null.
     */
    public static QuickSettingsEntry getById(int id) {
        for (QuickSettingsEntry quickSettingsEntry : values()) {
            if (id == quickSettingsEntry.getId()) {
                return quickSettingsEntry;
            }
        }
        return WIFI;
    }

    public int getId() {
        return id;
    }

    public int[] getDrawables() {
        return drawables;
    }

    public int getTitle() {
        return title;
    }

    /**
     * For example, "[0,2,99]" gives WIFI, FIND_PHONE, WIFI, keeping order and duplicates.
     * Malformed text or a non-numeric element throws JSONException, and the result becomes the six
     * default entries; the default string parses, so the retry ends there.
     */
    public static List<QuickSettingsEntry> getListWithString(String entries) {
        try {
            JSONArray jsonEntries = new JSONArray(entries);
            List<QuickSettingsEntry> list = new ArrayList<>();
            for (int i = 0; i < jsonEntries.length(); i++) {
                list.add(getById(jsonEntries.getInt(i)));
            }
            return list;
        } catch (JSONException e) {
            return getListWithString(QUICK_SETTINGS_ENTRIES_DEFAULT);
        }
    }
}
