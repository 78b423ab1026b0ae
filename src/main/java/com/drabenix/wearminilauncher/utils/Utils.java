/*
 * Holds Gson conversions that turn every failure into null, and a GET helper that first moves each
 * URL onto one configurable base and then fetches it as text.
 */
package com.drabenix.wearminilauncher.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON and HTTP helpers of the phone program.
 */
public class Utils {

    /**
     * Base address every remote URL of the program is sent to instead of its own host (scheme and
     * host replaced, path kept). Set by the system property "wml.remote.base"; by default this
     * machine, where nothing answers, so the callers' failure paths run.
     */
    public static String remoteBase() {
        return System.getProperty("wml.remote.base", "http://127.0.0.1:9");
    }

    /** Rewrites an http(s) URL onto remoteBase(), e.g. https://host/a/b.gif → base/a/b.gif. */
    public static String toRemoteUrl(@NonNull String url) {
        int scheme = url.indexOf("://");
        // A string without "://" comes back unchanged.
        if (scheme < 0) return url;
        int path = url.indexOf('/', scheme + 3);
        return remoteBase() + (path < 0 ? "" : url.substring(path));
    }

    @Nullable
    public static <T> T convertJsonToObject(@Nullable String json, @NonNull TypeToken<T> type) {
        // Null input and malformed JSON both give null, so a caller cannot tell the two apart.
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, type.getType());
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static String converObjectToJsonString(@Nullable Object object) {
        // Null input gives null, and a serialization exception also gives null.
        if (object == null) return null;
        try {
            return new Gson().toJson(object);
        } catch (Exception e) {
            return null;
        }
    }

    /** Body of a GET of url (through toRemoteUrl), or null on any failure. */
    @Nullable
    public static String httpGetString(@NonNull String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(toRemoteUrl(url)).openConnection();
            // Connecting is capped at 5 s and reading at 10 s, so a silent server ends in null
            // instead of blocking.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // Any final status other than 200 returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // The connection is released on every path, whether the fetch succeeds or fails.
            if (connection != null) connection.disconnect();
        }
    }
}
