/*
 * Carries an int show type, meant to be one of SHOW_DEFAULT, SHOW_APP_LIST or SHOW_QUICK_SETTINGS
 * (1 to 3). The constructor does not validate it, and 0 matches none.
 */
package com.drabenix.wearminilauncher.core.bus;

public class ShowDrawerEvent {
    private int showType;
    public ShowDrawerEvent(int showType) {
        this.showType = showType;
    }

    public int getShowType() {
        return showType;
    }

    public static final int SHOW_DEFAULT = 1;
    public static final int SHOW_APP_LIST = 2;
    public static final int SHOW_QUICK_SETTINGS = 3;  //open quick settings directly
}
