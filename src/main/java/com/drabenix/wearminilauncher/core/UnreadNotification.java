/*
 * Turns the assistive board's option list into a slot index for each of four unread kinds, and
 * reads those slots and the unread counts back from the Constants.PREFS_NAME preferences.
 * initUnreadNotification writes the indexes through an editor the caller passes in and applies it.
 * The getters read with defaults of -1 for slots and 0 for counts. This class only reads the
 * counts.
 */
package com.drabenix.wearminilauncher.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Unread counts of the phone's calls, messages, calendar and Gmail, and the assistive-board slot
 * (index in the option list, -1 when not on the board) where each is shown. Kept in "settings".
 */
public class UnreadNotification {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores the slot index of each unread kind found in the JSON array of option ids. */
    public static void initUnreadNotification(SharedPreferences.Editor editor, String optionString) {
        // Every kind starts at -1, so a kind missing from the array, or an unparsable string, is
        // stored as not on the board and replaces any earlier slot.
        int phoneCall = -1, instantMessage = -1, calendar = -1, gmail = -1;
        try {
            JSONArray options = new JSONArray(optionString);
            // Example: ["system.gmail","x","system.calendar"] gives gmail 0, calendar 2, and -1
            // for calls and messages. An id that appears twice keeps its last index.
            for (int i = 0; i < options.length(); i++) {
                String option = options.getString(i);
                if (option.equals("system.phonecall")) {
                    phoneCall = i;
                } else if (option.equals("system.instantmessage")) {
                    instantMessage = i;
                } else if (option.equals("system.calendar")) {
                    calendar = i;
                } else if (option.equals("system.gmail")) {
                    gmail = i;
                }
            }
        } catch (JSONException e) {
            // no options: no slot shows a count
        }
        // apply() commits the caller's editor, including any edits already queued on it, and
        // writes to disk asynchronously.
        editor.putInt(Constants.PHONE_CALL_UNREAD_INDEX, phoneCall)
                .putInt(Constants.INSTANT_MESSAGE_UNREAD_INDEX, instantMessage)
                .putInt(Constants.CALENDAR_UNREAD_INDEX, calendar)
                .putInt(Constants.GMAIL_UNREAD_INDEX, gmail)
                .apply();
    }

    public static int getPhoneCallIndex(Context context) {
        return prefs(context).getInt(Constants.PHONE_CALL_UNREAD_INDEX, -1);
    }

    public static int getInstantMessageIndex(Context context) {
        return prefs(context).getInt(Constants.INSTANT_MESSAGE_UNREAD_INDEX, -1);
    }

    public static int getCalendarIndex(Context context) {
        return prefs(context).getInt(Constants.CALENDAR_UNREAD_INDEX, -1);
    }

    public static int getGmailIndex(Context context) {
        return prefs(context).getInt(Constants.GMAIL_UNREAD_INDEX, -1);
    }

    /**
     * The count is 0 when none has been stored.
     */
    public static int getPhoneCallUnread(Context context) {
        return prefs(context).getInt(Constants.PHONE_CALL_UNREAD, 0);
    }

    public static int getInstantMessageUnread(Context context) {
        return prefs(context).getInt(Constants.INSTANT_MESSAGE_UNREAD, 0);
    }

    public static int getCalendarUnread(Context context) {
        return prefs(context).getInt(Constants.CALENDAR_UNREAD, 0);
    }

    public static int getGmailUnread(Context context) {
        return prefs(context).getInt(Constants.GMAIL_UNREAD, 0);
    }
}
