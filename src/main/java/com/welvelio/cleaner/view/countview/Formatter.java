package com.welvelio.cleaner.view.countview;

/**
 * Builds the text to display from the prefix, the suffix and the current progress value.
 */
public interface Formatter {

    /**
     *
     * @param prefix ：前缀
     * @param suffix  ：后缀
     */
    String format(String prefix, String suffix, float progress);
}
