/*
 * Models a promotion with banner and watch face image links, mapped to and from JSON through
 * Utils. It can be parsed from a JSON string, fetched over HTTP, read from or saved to default
 * shared preferences under WATCH_FACE_PROMOTION_KEY, or built as a one-banner default that uses a
 * bundled drawable. downloadImages starts a download for each remote image url in both lists.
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

import java.util.ArrayList;
import java.util.List;

public class WatchFacePromotion {

    /**
     * Points to an image by remote url or by drawable id; the default banner uses only the
     * drawable id and leaves image_url null.
     */
    public static class ImageLink {
        public String action_url;
        public String image_url;
        public int image_resource_id;
    }

    public int id;
    public List<ImageLink> banners;
    public List<ImageLink> watchfaces;
    public boolean is_displayed;

    public static String WATCH_FACE_PROMOTION_KEY = "WATCH_FACE_PROMOTION_KEY";

    @Nullable
    public static WatchFacePromotion newFromJsonString(@NonNull String watchFacePromotionJson) {

        // The anonymous TypeToken subclass keeps the generic type at runtime, so the JSON
        // converter knows what to build.
        TypeToken<WatchFacePromotion> promotionType = new TypeToken<WatchFacePromotion>() {
        };
        return Utils.convertJsonToObject(watchFacePromotionJson, promotionType);
    }

    @Nullable
    public static WatchFacePromotion newFromSharedPreference(@NonNull SharedPreferences sharedPreferences, @NonNull String key) {
        String watchFacePromotionJson = sharedPreferences.getString(key, null);

        // Returns null when the key has no stored JSON, without calling the parser.
        return (watchFacePromotionJson != null ? newFromJsonString(watchFacePromotionJson) : null);
    }

    @Nullable
    public static WatchFacePromotion newFromContext(@NonNull Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        return newFromSharedPreference(sharedPreferences, WATCH_FACE_PROMOTION_KEY);
    }

    @Nullable
    public static WatchFacePromotion newFromHttpGet(@NonNull String url) {
        return newFromJsonString(Utils.httpGetString(url));
    }

    @NonNull
    public static WatchFacePromotion loadDefaultWatchFacePromotion() {

        ImageLink defaultBannerImageLink = new ImageLink();
        defaultBannerImageLink.image_resource_id = R.drawable.default_banner;
        defaultBannerImageLink.action_url = "https://play.google.com/store/apps/details?id=com.renrifen.watchface.lightsense";

        List<WatchFacePromotion.ImageLink> banners = new ArrayList<>();
        banners.add(defaultBannerImageLink);

        // Only banners is set, so watchfaces stays null, id is 0 and is_displayed is false.
        WatchFacePromotion promotion = new WatchFacePromotion();
        promotion.banners = banners;

        return promotion;
    }

    public void saveToSharedPreference(@NonNull SharedPreferences.Editor editor, @NonNull String key) {
        String string = Utils.converObjectToJsonString(this);
        // Writes only when serialization gives a non-null string; apply() saves to disk in the
        // background.
        if (string != null)
            editor.putString(key, string).apply();
    }

    public void saveByContext(@NonNull Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        saveToSharedPreference(sharedPreferences.edit(), WATCH_FACE_PROMOTION_KEY);
    }

    /**
     * Skips null lists and links without image_url, so the default promotion downloads nothing.
     * Each url gets its own ResourceDownloader with a null second argument.
     */
    public void downloadImages(@NonNull Context context) {

        if (banners != null) {
            for (ImageLink link : banners) {
                if (link.image_url != null) {
                    new ResourceDownloader(context, null).start(link.image_url);
                }
            }
        }

        if (watchfaces != null) {
            for (ImageLink link : watchfaces) {
                if (link.image_url != null) {
                    new ResourceDownloader(context, null).start(link.image_url);
                }
            }
        }
    }
}
