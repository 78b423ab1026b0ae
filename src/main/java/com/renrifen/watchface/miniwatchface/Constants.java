/*
 * Groups the string keys for app record fields under AppItem, with no logic, so code that reads or
 * writes those fields can share the same names.
 */
package com.renrifen.watchface.miniwatchface;

public class Constants {
    public static class AppItem {
        public static final String RECORD_ID = "recordId";
        public static final String ACTIVITY_NAME = "activityName";
        public static final String PACKAGE_NAME = "packageName";
        public static final String APP_NAME = "appName";
        public static final String ICON = "icon";
        public static final String LAUNCHER_COUNT = "launcherCount";
        public static final String INSTALL_TIME = "installTime";
    }
}
