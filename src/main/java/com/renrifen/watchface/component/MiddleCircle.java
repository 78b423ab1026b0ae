/*
 * Shows a middle ring built from three stacked sprites: a base image, a tintable overlay and a
 * SecondCircle whose visible wedge follows the seconds. updateConfig picks one texture set by the
 * "border" preference and the WatchFace.isRound flag, and recolors the overlay and the seconds
 * sprite from "marker_color". Each style is an Item that holds the three asset paths.
 */
package com.renrifen.watchface.component;

import android.content.SharedPreferences;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.miniwatchface.WatchFace;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;

public class MiddleCircle extends Layer {
	
	private Item[] squareItems = { 
		new Item(  "middle_circle/square/1.png",   "middle_circle/square/1_c.png", "ic_default_weather.png" ),
		new Item(  "middle_circle/square/2.png", "ic_default_weather.png",   "middle_circle/square/2_s.png" ),
		
	};
	 
	private Item[] circleItems = { 
		new Item(  "middle_circle/circle/1.png",   "middle_circle/circle/1_c.png", "ic_default_weather.png" ),
		new Item(  "middle_circle/circle/2.png", "ic_default_weather.png",   "middle_circle/circle/2_s.png" ),
		
	};
	
	
	private Item[] squareItems1 = { 
			new Item(  "middle_circle/no_dial/square/1.png",   "ic_default_weather.png", "ic_default_weather.png" ),
			new Item(  "middle_circle/no_dial/square/2.png", "ic_default_weather.png",   "middle_circle/no_dial/square/2_s.png" ),
			
		};
		 
		private Item[] circleItems1 = { 
			new Item(  "middle_circle/no_dial/circle/1.png",   "middle_circle/no_dial/circle/1_c.png", "ic_default_weather.png" ),
			new Item(  "middle_circle/no_dial/circle/2.png", "ic_default_weather.png",   "middle_circle/no_dial/circle/2_s.png" ),
			
		};
	 
	/**
	 * The sprite fields are declared further down, but Java runs all field initializers before
	 * this body, so they already exist when they are added here.
	 */
	protected MiddleCircle() {
		addChild(background);
		addChild(background_c);
		addChild(second);
	}
	 
	public static MiddleCircle node() {
		return new MiddleCircle();
	}
	
	public void updateConfig(SharedPreferences sp, String key) {
		if(key.equals("border") || key.equals("show_outer_dial")) {
			String bg = sp.getString("border", "1");
			boolean show = false;
			// The preference holds a 1-based style number as text, so "2" gives index 1; a
			// non-numeric value makes parseInt throw NumberFormatException.
			int index = Integer.parseInt(bg) - 1;
			Item[] items ;
			if(show){
				if(WatchFace.isRound){
					items = circleItems;
				}else{
					items = squareItems;
				}
			}else{
				if(WatchFace.isRound){
					items = circleItems1;
				}else{
					items = squareItems1;
				}
			}
			// An out-of-range style leaves all three textures as they were; otherwise all three
			// change together, so the base, the overlay and the seconds image come from the same
			// style.
			if(index >= 0 && index < items.length) {
				background.setTexture(TextureManager.sharedTextureManager().addImage(items[index].bg));
				background_c.setTexture(TextureManager.sharedTextureManager().addImage(items[index].color));
				second.setTexture(TextureManager.sharedTextureManager().addImage(items[index].second));
			}
				
		} else if(key.equals("marker_color")) {
			int color = sp.getInt("marker_color", 0xFFFF0000);
			background_c.setColor(new CCColor3B(color));
			// Opacity is the color's alpha byte: the mask keeps the top byte and the unsigned
			// shift moves it down, so 0x80FF0000 gives 128 and the default 0xFFFF0000 gives 255; a
			// signed shift would make alphas of 0x80 and above negative.
			background_c.setOpacity((0xFF000000 & color) >>> 24);
			second.setColor(new CCColor3B(color));
			second.setOpacity((0xFF000000 & color) >>> 24);
		}
	}
	     
	private class Item {
		public String bg;
		public String color;
		public String second;
		
		public Item(String bg, String color, String second) {
			this.bg = bg;
			this.color = color;
			this.second = second;
		}
	}
	
	
	
	/**
	 * Initializers run in textual order, so these three must stay below the Item arrays they
	 * index; moved above them, they would read null arrays.
	 */
	private Sprite background = Sprite.sprite(squareItems1[1].bg);
	private Sprite background_c = Sprite.sprite(squareItems[1].color);
	private SecondCircle second = SecondCircle.node(squareItems1[1].second);
}
