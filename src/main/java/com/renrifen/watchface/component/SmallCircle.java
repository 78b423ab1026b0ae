/*
 * Shows a small dial made of a base sprite and a tintable overlay. updateConfig picks one of three
 * styles by the 1-based "bg_widget" preference and sets both textures and both positions from the
 * chosen Item; it also tints the overlay from "marker_color".
 */
package com.renrifen.watchface.component;

import android.content.SharedPreferences;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;

public class SmallCircle extends Layer {
	/**
	 * Each style also carries the x and y that both sprites are moved to.
	 */
	private Item[] items = {
		new Item("small_circle/1.png", "ic_default_weather.png", 161.0f, 118),
		new Item("small_circle/2.png", "small_circle/2_c.png", 161.0f, 118.5f),
		new Item("small_circle/3.png", "small_circle/3_c.png", 160.5f, 120.5f),		
	};
	
	/**
	 * These sprites read from items, so they must stay declared after it; they get a style
	 * position only when updateConfig handles bg_widget.
	 */
	private Sprite background = Sprite.sprite(items[1].bg);
	private Sprite background_c = Sprite.sprite(items[1].color);
	
	protected SmallCircle() {
		addChild(background);
		addChild(background_c);
	}
	
	public static SmallCircle node() {
		return new SmallCircle();
	}
	
	public void updateConfig(SharedPreferences sp, String key) {
		if(key.equals("bg_widget")) {
			String bg = sp.getString("bg_widget", "1");
			int index = Integer.parseInt(bg) - 1;
			// An out-of-range number changes nothing; otherwise both sprites get the same
			// position, so the overlay stays lined up on the base.
			if(index >= 0 && index < items.length) {
				background.setTexture(TextureManager.sharedTextureManager().addImage(items[index].bg));
				background_c.setTexture(TextureManager.sharedTextureManager().addImage(items[index].color));
				background.setPosition(items[index].x, items[index].y);
				background_c.setPosition(items[index].x, items[index].y);
			}
		} else if(key.equals("marker_color")) {
			int color = sp.getInt("marker_color", 0xFFFF0000);
			background_c.setColor(new CCColor3B(color));
			// The alpha byte becomes an opacity of 0 to 255 through the unsigned shift.
			background_c.setOpacity((0xFF000000 & color) >>> 24);
		}
	}
	
	private class Item {
		public String bg;
		public String color;
		
		public float x;
		public float y;
		
		public Item(String bg, String color, float x, float y) {
			this.bg = bg;
			this.color = color;
			this.x = x;
			this.y = y;
		}
	}
}
