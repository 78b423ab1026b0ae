/*
 * Shows one dial-marker sprite whose image and tint come from preferences. The "marker" value goes
 * straight into the asset path, with a round or square variant chosen by WatchFace.isRound.
 */
package com.renrifen.watchface.component;

import android.content.SharedPreferences;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.miniwatchface.WatchFace;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;

public class Scale extends Layer {

	public static Scale node() {
		return new Scale();
	}
	
	protected Scale() {
		addChild(scale);
	}
	
	public void updateConfig(SharedPreferences sp, String key) {
		if(key.equals("marker") || key.equals("show_outer_dial")) {
			boolean color = false;
			// The string is used as it is with no range check, so "3" on a round face loads
			// scale/no_dial/circle/3.png.
			String m = sp.getString("marker", "1");
			if(color) {
				if(WatchFace.isRound) {
					scale.setTexture(TextureManager.sharedTextureManager().addImage(String.format("scale/circle/%s.png", m)));
				} else {
					scale.setTexture(TextureManager.sharedTextureManager().addImage(String.format("scale/square/%s.png", m)));
				}
			} else {
				if(WatchFace.isRound) {
					scale.setTexture(TextureManager.sharedTextureManager().addImage(String.format("scale/no_dial/circle/%s.png", m)));
				} else {
					scale.setTexture(TextureManager.sharedTextureManager().addImage(String.format("scale/no_dial/square/%s.png", m)));
					
				}
			}
		} else if(key.equals("marker_color")) {
			int color = sp.getInt("marker_color", 0xFFFF0000);
			scale.setColor(new CCColor3B(color));
			// Opacity is the alpha byte of the ARGB int, 0 to 255; the default 0xFFFF0000 gives
			// 255.
			scale.setOpacity((0xFF000000 & color) >>> 24);
		}
	}
 

	/**
	 * This image stays until the first "marker" or "show_outer_dial" update arrives.
	 */
	private Sprite scale = Sprite.sprite("scale/no_dial/square/1.png");
	
}
