/*
 * A SwitchPreference whose on and off labels depend on the platform level; every constructor runs
 * init, so inflated instances and instances built in code match.
 */
package com.drabenix.wearminilauncher;

import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class WSwitchPreference extends SwitchPreference {
	public WSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init();
	}
	
	public WSwitchPreference(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}
	
	public WSwitchPreference(Context context) {
	    super(context);
	    init();
	}
	
	/**
	 * Below KITKAT_WATCH the switch reads ON/OFF; from that level on, both labels are set to empty
	 * strings.
	 */
	private void init(){
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT_WATCH) {
	    setSwitchTextOff("OFF");
	    setSwitchTextOn("ON");
		}
		else {
	    setSwitchTextOff("");
	    setSwitchTextOn("");
		}
	}
}
