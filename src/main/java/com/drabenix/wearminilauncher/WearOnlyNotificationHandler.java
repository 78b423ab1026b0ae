/*
 * Keeps one server-pushed notification on the device and forwards it to the watch once its start
 * time has passed. handle runs on a background thread: it first sends the stored notification if
 * it is due, then refreshes it from the server. saveRemoteNotification fetches the server JSON,
 * keeps whichever of remote and stored has the higher id, downloads its large icon and writes it
 * back. All methods share one stored JSON string under COM_RENRIFEN_NOTIFICATION; the is_notified
 * flag in it decides whether the watch is notified again.
 */
package com.drabenix.wearminilauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.gson.reflect.TypeToken;
import com.drabenix.wearminilauncher.util.GAHelper;
import com.drabenix.wearminilauncher.utils.Utils;
import com.squareup.okhttp.ResponseBody;
import com.renrifen.watchface.miniwatchface.WearableAPIHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WearOnlyNotificationHandler {

    private static final String TAG = "WearOnlyNotificationHandler";

    private static final String NOTIFICATION_URL_BASE = "https://launcher-news.example/wml_notification/index.php";

    /**
     * Storage key for the notification JSON, also used as the prefix of the downloaded icon file
     * names.
     */
    public static final String COM_RENRIFEN_NOTIFICATION = "com.renrifen.notification";

    /**
     * Builds the request URL from the package name, the telephony device id when permission
     * allows, and the URL-encoded watch model from default preferences. It then appends the stored
     * notification's state and returns the response body, or null on any failure.
     */
    public static String httpGetNotificationJson(@NonNull Context context){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(NOTIFICATION_URL_BASE)
                .append("?app_id=")
                .append(context.getPackageName());

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null){
            // Reading the device id can throw SecurityException without the phone-state
            // permission; the parameter is then left out rather than failing the request.
            try {
                String deviceId = telephonyManager.getDeviceId();
                if(deviceId != null && !deviceId.isEmpty()) {
                    stringBuilder.append("&hardware_id=").append(deviceId);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        final String WATCH_MODEL = "WATCH_MODEL";

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String watchModel = sharedPreferences.getString(WATCH_MODEL, null);
        if(watchModel != null){
            try {
                String encode = URLEncoder.encode(watchModel, "UTF-8");
                stringBuilder.append("&watch_model=").append(encode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String url = stringBuilder.toString();

        // The stored notification's id, is_notified and open_url_count go into the query, so the
        // server sees what this device already has.
        WearOnlyNotification wearOnlyNotification = loadLocalNotification(context);
        if(wearOnlyNotification != null){
            url = wearOnlyNotification.createOptionString(url);
        }

        Utils.debugLog(TAG, url);
        String jsonString = null;
        try {
            ResponseBody response = Utils.httpGet(url);
            if (response != null) {
                try {
                    jsonString = response.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch(SecurityException e){
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Runs off the main thread because it does file and network I/O. Notifying comes before the
     * refresh, so a notification fetched in this run is only sent on a later call, once its large
     * icon file exists.
     */
    public static void handle(@NonNull final Context context, @NonNull final WearableAPIHelper wearableAPIHelper){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {

                WearOnlyNotification wearOnlyNotification = loadLocalNotification(context);
                if(wearOnlyNotification != null && wearOnlyNotification.shouldNotify()){
                    DataMap dataMap = wearOnlyNotification.convertToDataMap(null);

                    // The current time is added so each send carries a value the earlier sends did
                    // not.
                    long currentTime = (new Date()).getTime();
                    dataMap.putLong("time", currentTime);

                    wearableAPIHelper.putDataMap("/NOTIFY_MESSAGE", dataMap, null);

                    // Marked as notified and saved right away, so the next call's shouldNotify
                    // returns false and the watch gets each notification once.
                    wearOnlyNotification.is_notified = true;
                    String wearOnlyNotificationJson = wearOnlyNotification.convertToJson();
                    writeNotificationJsonToData(context, wearOnlyNotificationJson);
                    GAHelper.sendEvent(context, "NOTIFY NOTIFICATION", String.valueOf(wearOnlyNotification.id), wearOnlyNotification.title);
                }
                // Runs on every call, even when nothing was sent.
                saveRemoteNotification(context);
                return null;
            }
        };
        task.execute();
    }

    @Nullable
    public static WearOnlyNotification saveRemoteNotification(@NonNull Context context) {
        String jsonString = httpGetNotificationJson(context);
        WearOnlyNotification result = null;
        if (jsonString != null) {
            result = convertJsonToObject(jsonString);
        }
        WearOnlyNotification localNotification = loadLocalNotification(context);
        if (isRemoteNewerThanLocal(result, localNotification)) {
            writeNotificationJsonToData(context, jsonString);
        }

        result = chooseLatestNotification(result, localNotification);
        Utils.debugLog(TAG, Utils.converObjectToJsonString(result));
        if (result != null) {
            if (result.shouldDownloadIcon()) {
                Bitmap iconBitmap = Utils.downloadBitmap(result.icon_url);
                if (iconBitmap != null) {
                    String iconPath = result.createIconPath(COM_RENRIFEN_NOTIFICATION);
                    String iconFile = Utils.saveBitmapToData(context, iconPath, iconBitmap);
                    result.icon_file = iconFile;
                }
            }
            // True until a download succeeds, since the file path is only set on success.
            if (result.shouldDownloadLargIcon()) {
                Bitmap largeIconBitmap = Utils.downloadBitmap(result.large_icon_url);
                if (largeIconBitmap != null) {
                    String largeIconPath = result.createLargeIconPath(COM_RENRIFEN_NOTIFICATION);
                    String largeIconFile = Utils.saveBitmapToData(context, largeIconPath, largeIconBitmap);
                    result.large_icon_file = largeIconFile;
                }
            }
            // Persists the icon file path; shouldNotify needs large_icon_file to be non-null
            // before it sends.
            writeNotificationJsonToData(context, result.convertToJson());
        }
        return result;
    }

    @Nullable
    public static WearOnlyNotification loadLocalNotification(@NonNull Context context) {
        WearOnlyNotification result = null;
        String localJsonString = readNotificationJsonFromData(context);
        if (localJsonString != null) {
            result = convertJsonToObject(localJsonString);
        }
        return result;
    }

    @Nullable
    private static WearOnlyNotification convertJsonToObject(@NonNull String jsonString) {
        TypeToken<WearOnlyNotification> typeToken = new TypeToken<WearOnlyNotification>() {};
        return Utils.convertJsonToObject(jsonString, typeToken);
    }

    @Nullable
    private static String readNotificationJsonFromData(@NonNull Context context) {
        return Utils.readStringFromData(context, COM_RENRIFEN_NOTIFICATION);
    }

    public static void writeNotificationJsonToData(@NonNull Context context, @NonNull String json) {
        Utils.writeStringToData(context, COM_RENRIFEN_NOTIFICATION, json);
    }

    /**
     * A missing stored notification counts as older, so any parsed remote one wins; a null remote
     * never wins.
     */
    private static boolean isRemoteNewerThanLocal(@Nullable WearOnlyNotification remoteNotification, @Nullable WearOnlyNotification localNotification) {
        return remoteNotification != null && (localNotification == null || remoteNotification.isNewerThan(localNotification));
    }

    @Nullable
    private static WearOnlyNotification chooseLatestNotification(@Nullable WearOnlyNotification remoteNotification, @Nullable WearOnlyNotification localNotification) {
        WearOnlyNotification result;
        if (isRemoteNewerThanLocal(remoteNotification, localNotification)) {
            result = remoteNotification;
        } else {
            result = localNotification;
        }
        return result;
    }

    /**
     * Gson-mapped model of the notification, so field names must match the JSON keys the server
     * sends and that are stored.
     */
    public static class WearOnlyNotification {

        public long id;
        public String title;
        public String content;
        public String action_url;
        public String icon_url;
        public String large_icon_url;
        public String icon_file;
        public String large_icon_file;
        public boolean is_notified;
        public int open_url_count;
        public String start_time;
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String ACTION_URL = "action_url";
        public static final String ICON = "icon";
        public static final String LARGE_ICON = "large_icon";
        public static final String IS_NOTIFIED = "is_notified";
        public static final String OPEN_URL_COUNT = "open_url_count";

        /**
         * Compares by id alone: a higher id is newer.
         */
        public boolean isNewerThan(@Nullable WearOnlyNotification another) {
            return id > another.id;
        }

        public boolean isOlderThan(@Nullable WearOnlyNotification another) {
            return !isNewerThan(another);
        }

        public boolean shouldDownloadIcon() {
            //Do not support it.
            return false;
        }

        public boolean shouldDownloadLargIcon() {
            return large_icon_file == null;
        }

        @NonNull
        public String createIconPath(@NonNull String parentDirPath) {
            return parentDirPath + "_icon_file.png";
        }

        /**
         * Keeps the URL's extension when the last dot comes after the last slash. For example
         * "img/a.jpg" gives the parent path plus "_large_icon_file.jpg". A URL like "cdn.host/img"
         * has its only dot before the slash, so it gets ".png".
         */
        @NonNull
        public String createLargeIconPath(@NonNull String parentDirPath) {
            String result;
            if (large_icon_url != null) {
                int i = large_icon_url.lastIndexOf(".");
                // Only a dot in the last path segment starts an extension.
                if (i > 0 && i > large_icon_url.lastIndexOf("/")) {
                    result = parentDirPath + "_large_icon_file" + large_icon_url.substring(i);
                } else {
                    result = parentDirPath + "_large_icon_file.png";
                }
            } else {
                result = parentDirPath + "_large_icon_file.png";
            }
            return result;
        }

        /**
         * True only when not yet sent, the large icon has been saved, and start_time, read as
         * "yyyy-MM-dd HH:mm:ss" in the device's time zone, is before now. A start_time that does
         * not parse yields false.
         */
        public boolean shouldNotify() {
            boolean result = false;
            if (!is_notified && large_icon_file != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date startTime = simpleDateFormat.parse(start_time);
                    Date now = new Date();
                    result = startTime.before(now);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @NonNull
        public DataMap convertToDataMap(@Nullable DataMap in) {
            DataMap out;
            if (in != null) {
                out = in;
            } else {
                out = new DataMap();
            }
            out.putLong(ID, id);
            out.putString(TITLE, title);
            out.putString(CONTENT, content);
            out.putString(ACTION_URL, action_url);

            if(icon_file != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(icon_file);
                if(bitmap != null) {
                    Asset iconAsset = Utils.convertBitmapToAsset(bitmap);
                    if(iconAsset != null){
                        out.putAsset(ICON, iconAsset);
                    }
                }
            }

            if(large_icon_file != null) {
                Bitmap largeIcon = BitmapFactory.decodeFile(large_icon_file);
                if(largeIcon != null) {
                    Asset largeIconAsset = Utils.convertBitmapToAsset(largeIcon);
                    if(largeIconAsset != null){
                        out.putAsset(LARGE_ICON, largeIconAsset);
                    }
                }
            }
            return out;
        }

        @NonNull
        public String convertToJson(){
            return Utils.converObjectToJsonString(this);
        }

        @NonNull
        public String createOptionString(@NonNull String baseUrl){
            StringBuffer stringBuffer = new StringBuffer(baseUrl);
            stringBuffer.append(baseUrl.contains("?")?"&":"?");
            stringBuffer.append(ID).append("=").append(id).append("&");
            stringBuffer.append(IS_NOTIFIED).append("=").append(is_notified).append("&");
            stringBuffer.append(OPEN_URL_COUNT).append("=").append(open_url_count);
            return stringBuffer.toString();
        }
    }

}
