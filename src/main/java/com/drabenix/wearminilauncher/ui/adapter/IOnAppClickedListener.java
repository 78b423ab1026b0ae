/*
 * Callbacks for single, double and long taps on an app row, each receiving the tapped app.
 */
package com.drabenix.wearminilauncher.ui.adapter;

import com.drabenix.wearminilauncher.common.entity.AppEntity;

public interface IOnAppClickedListener {
    void onAppClicked(AppEntity entity);
    void onAppDoubleClicked(AppEntity entity);
    void onAppLongClicked(AppEntity entity);
}
