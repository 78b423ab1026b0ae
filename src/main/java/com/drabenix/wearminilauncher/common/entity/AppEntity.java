/*
 * A Sugar ORM record for one launcher entry: package, activity, display name, flags and a launch
 * count. listAllWithIcons reads every row and drops task rows and excluded rows according to the
 * caller's two switches. For rows with no icon of their own, it fills in one from the activity's
 * icon resource. The icon is held as a String and converted to and from Uri only in its getter and
 * setter.
 */
package com.drabenix.wearminilauncher.common.entity;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * One launchable activity of the watch (table APP_ENTITY). The watch sends the list as JSON to the
 * phone, which reads the same fields.
 */
public class AppEntity extends SugarRecord {

    String packageName;
    String activityName;
    String name;
    /**
     * Stored as a String; null means the row has no icon of its own.
     */
    String iconUri;
    boolean onTop;
    boolean blocked;
    boolean excluded;
    boolean task;
    int launchCount;

    public AppEntity() {
    }

    public AppEntity(String packageName, String activityName, String name) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.name = name;
    }

    /**
     * The rows of the table, tasks only when enabled and excluded apps only when asked for, each
     * with an icon Uri (the activity's icon resource unless the row has its own).
     */
    public static List<AppEntity> listAllWithIcons(Context context, boolean enableTasks, boolean withExcluded) {
        List<AppEntity> result = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (AppEntity app : listAll(AppEntity.class)) {
            // Example: a task row is skipped when enableTasks is false, and an excluded row
            // appears only when withExcluded is true.
            if ((app.task && !enableTasks) || (app.excluded && !withExcluded)) {
                continue;
            }
            // The derived Uri is set only on the in-memory object and is not saved, so every call
            // works it out again.
            if (app.iconUri == null) {
                try {
                    ActivityInfo info = pm.getActivityInfo(new ComponentName(app.packageName, app.activityName), 0);
                    int icon = info.getIconResource();
                    if (icon != 0) {
                        app.iconUri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                                .authority(app.packageName).appendPath(Integer.toString(icon)).build().toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // no icon: the row is listed without one
                }
            }
            result.add(app);
        }
        return result;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    /** Names the icon file that the phone keeps for this app. */
    public String getPackageActivityName() {
        // Example: "a.b" and "a.b.Main" give "a.b_a.b.Main".
        return packageName + "_" + activityName;
    }

    public String getName() {
        return name;
    }

    public Uri getIconUri() {
        // The Uri is parsed anew on each call; null stays null.
        return iconUri == null ? null : Uri.parse(iconUri);
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri == null ? null : iconUri.toString();
    }

    public boolean isOnTop() {
        return onTop;
    }

    public void setOnTop(boolean onTop) {
        this.onTop = onTop;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public boolean isTask() {
        return task;
    }

    public void setTask(boolean task) {
        this.task = task;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }
}
