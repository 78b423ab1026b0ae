/*
 * Singleton that turns asset paths into textures and caches them in one map, keyed by path for
 * originals and by path plus size for scaled copies. A scaled copy is made from the cached
 * original, so both stay loaded.
 */
package com.renrifen.watchface.nodes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads textures from the APK assets (relative paths such as "icons/wifi_on.png") through
 * Director.mContext and caches them by path (and size). A missing file gives null.
 */
public class TextureManager {
    private static TextureManager sInstance;
    private final Map<String, Texture2D> mCache = new HashMap<>();

    public static synchronized TextureManager sharedTextureManager() {
        if (sInstance == null) {
            sInstance = new TextureManager();
        }
        return sInstance;
    }

    public Texture2D addImage(String path) {
        Texture2D tex = mCache.get(path);
        if (tex == null) {
            Bitmap bmp = load(path);
            // Failed loads are not cached, so a missing path is read again on every call.
            if (bmp == null) {
                return null;
            }
            tex = new Texture2D(bmp);
            mCache.put(path, tex);
        }
        return tex;
    }

    /** The image scaled to w x h pixels. */
    public Texture2D addImage(String path, int w, int h) {
        // For example "icons/a.png@48x48"; each size is a separate entry.
        String key = path + "@" + w + "x" + h;
        Texture2D tex = mCache.get(key);
        if (tex == null) {
            Texture2D src = addImage(path);
            if (src == null) {
                return null;
            }
            tex = new Texture2D(Bitmap.createScaledBitmap(src.getBitmap(), w, h, true));
            mCache.put(key, tex);
        }
        return tex;
    }

    /** Wraps a bitmap made at run time (not cached). */
    public Texture2D addImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new Texture2D(bitmap);
    }

    private Bitmap load(String path) {
        Context context = Director.mContext;
        if (context == null || path == null) {
            return null;
        }
        // try-with-resources closes the stream; decodeStream returns null for data it cannot
        // decode, which addImage treats like a missing file.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
