/*
 * Groups one data slot's icon, value label, unit label and PercentCircle under a single layer, so
 * the owner can position and toggle one node. Each add method keeps a reference for its getter and
 * attaches the node as a child; a part that was never added reads back as null.
 */
package com.renrifen.watchface.component;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.nodes.Label;
import com.renrifen.watchface.nodes.Sprite;

public class FitnessItem extends Layer {
    private Sprite mIcon;
    private Label mUnit, mValue;
    private PercentCircle mCircle;
    /**
     * Starts empty, so no data id matches until the owner assigns one.
     */
    private String appId = "";

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void addIcon(Sprite icon) {
        mIcon = icon;
        addChild(mIcon);
    }

    public Sprite getIcon() {
        return mIcon;
    }

    public void addUnit(Label unit) {
        mUnit = unit;
        addChild(mUnit);
    }

    public Label getUnit() {
        return mUnit;
    }

    public void addValue(Label value) {
        mValue = value;
        addChild(mValue);
    }

    public Label getValue() {
        return mValue;
    }

    public void addCircle(PercentCircle circle) {
        mCircle = circle;
        addChild(mCircle);
    }

    public PercentCircle getCircle() {
        return mCircle;
    }
}
