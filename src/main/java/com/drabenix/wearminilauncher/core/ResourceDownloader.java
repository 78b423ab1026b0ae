/*
 * Downloads a URL on a background thread into a ".part" file and renames it to the final cache
 * name only after the whole body has been read. As a result, start treats any file under the final
 * name as finished. Progress and the result reach the optional callback through a Handler on the
 * main looper. A cache hit also completes through that Handler rather than directly.
 */
package com.drabenix.wearminilauncher.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drabenix.wearminilauncher.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a remote file once into the cache folder (file name from the URL). A file already
 * there counts as done. The callback, if any, runs on the main thread.
 */
public class ResourceDownloader {

    public interface DownloadCallback {
        void onProgressUpdated(long current, long total);

        void onCompleted(boolean success, File file);
    }

    private final Context mContext;
    private final DownloadCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ResourceDownloader(Context context, DownloadCallback callback) {
        // The application context is kept instead of the caller's, so the worker thread does not
        // hold an Activity. The given context is the fallback if the application context is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCallback = callback;
    }

    /** The cache file a URL is stored in. */
    public static File getCacheFile(Context context, String url) {
        // Example: ".../x/anim.gif" gives the name "anim.gif" and the file "<hex
        // hashCode>_anim.gif". The hash prefix keeps equal file names from different URLs apart. A
        // URL ending in "/" leaves only the prefix and "_".
        String name = url.substring(url.lastIndexOf('/') + 1);
        return new File(context.getCacheDir(), Integer.toHexString(url.hashCode()) + "_" + name);
    }

    public void start(final String url) {
        final File file = getCacheFile(mContext, url);
        if (file.exists()) {
            // Even a cache hit is posted, so the callback never runs inside start itself.
            complete(true, file);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getPath() + ".part");
                HttpURLConnection connection = null;
                try {
                    // The connection goes to Utils.toRemoteUrl(url), while the cache name comes
                    // from the url as given.
                    connection = (HttpURLConnection) new URL(Utils.toRemoteUrl(url)).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(20000);
                    // Any status other than 200 fails before a ".part" file is created.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        complete(false, file);
                        return;
                    }
                    // getContentLength gives -1 when the server sends no length, and progress
                    // passes that -1 on unchanged.
                    final long total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        current += n;
                        progress(current, total);
                    }
                    out.close();
                    in.close();
                    // The rename result is the success flag. If the rename fails, the ".part" file
                    // stays and the final name stays absent.
                    complete(part.renameTo(file), file);
                } catch (Exception e) {
                    // Any exception, such as a timeout or an I/O error, deletes the partial file
                    // and reports failure with the intended file.
                    part.delete();
                    complete(false, file);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }

    private void progress(final long current, final long total) {
        if (mCallback == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onProgressUpdated(current, total);
            }
        });
    }

    private void complete(final boolean success, final File file) {
        if (mCallback == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(success, file);
            }
        });
    }
}
