/*
 * Holds banner data: an image URL, an action URL and the local path of a downloaded image. A
 * banner can be stored as JSON in SharedPreferences and read back, parsed from a JSON string, or
 * fetched as JSON over HTTP GET. downloadImage fetches the image and writes its path into
 * image_file in memory only, so the banner must be saved again after the download to keep that
 * path.
 */
package com.drabenix.wearminilauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.drabenix.wearminilauncher.core.ResourceDownloader;
import com.drabenix.wearminilauncher.utils.Utils;

import java.io.File;

public class Banner {
    public String image_url;
    public String action_url;

    public String image_file;

    /**
     * Nothing is written if serialization yields null; apply() commits the whole editor, so other
     * edits pending on it are committed too.
     */
    public void saveToSharedPreference(@NonNull SharedPreferences.Editor editor, @NonNull String key){
        String jsonStr = Utils.converObjectToJsonString(this);
        if (jsonStr == null)
            return;

        editor.putString(key,jsonStr).apply();
    }

    public void saveByContext(@NonNull Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.saveToSharedPreference(sp.edit(), DEFAULT_BANNER_KEY);
    }

    public static final String DEFAULT_BANNER_KEY = "DEFAULT_BANNER_KEY";

    @Nullable
    public static Banner newFromJsonString(@NonNull String jsonStr){
        // The anonymous TypeToken subclass carries the target type to the JSON parser.
        return Utils.convertJsonToObject(jsonStr, new TypeToken<Banner>(){});
    }

    @Nullable
    public static Banner newFromSharedPreference(@NonNull SharedPreferences sp, @NonNull String key){
        // A missing key returns null without trying to parse anything.
        String jsonStr = sp.getString(key, null);
        return jsonStr != null ? Banner.newFromJsonString(jsonStr) : null;
    }

    @Nullable
    public static Banner newFromContext(@NonNull Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return Banner.newFromSharedPreference(sp, DEFAULT_BANNER_KEY);
    }

    @Nullable
    public static Banner newFromHttpGet(@NonNull String url){
        String jsonStr = Utils.httpGetString(url);
        return newFromJsonString(jsonStr);
    }

    public void downloadImage(@NonNull Context context, @Nullable final OnImageDownloadListener listener ){
        // Without an image URL no download starts and the listener is never called.
        if (this.image_url == null)
            return;

        ResourceDownloader resourceDownloader = new ResourceDownloader(context, new ResourceDownloader.DownloadCallback() {
            @Override
            public void onProgressUpdated(long loaded, long total) {
            }

            @Override
            public void onCompleted(boolean success, File savedFile) {
                // On failure nothing happens: image_file keeps its old value and the listener is
                // not told.
                if (success){
                    image_file = savedFile.getAbsolutePath();
                    if (listener != null)
                        listener.onImageDownloadSuccess(Banner.this, savedFile);
                }
            }
        });
        resourceDownloader.start(this.image_url);
    }

    /**
     * Called only after a successful download, when image_file already holds the saved file's
     * path.
     */
    public interface OnImageDownloadListener{
        void onImageDownloadSuccess(@NonNull Banner banner,@NonNull File imageFile);
    }
}
