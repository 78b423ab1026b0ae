/*
 * Draws analog hour and minute hands, each as a plain sprite plus a tintable overlay, with a
 * centre cap above them. Every visit sets both hand pairs from the director's current time before
 * the children are drawn, so the hands follow the clock without a separate timer. updateConfig
 * switches all five textures to one needle style, tints the overlays, and shows or hides the
 * hands, depending on which preference changed.
 */
package com.renrifen.watchface.component;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.text.format.Time;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;
import com.renrifen.watchface.types.CCMacros;

public class PointerLayer extends Layer {
	/**
	 * Each row is one needle style, chosen by the 1-based "needle" preference.
	 */
	private Item[] items = {
		new Item("pointer/1_h.png", "pointer/1_m.png", "ic_default_weather.png", "ic_default_weather.png", "ic_default_weather.png"),
		new Item("ic_default_weather.png", "ic_default_weather.png", "pointer/2_p.png", "pointer/2_h.png", "pointer/2_m.png"),
		new Item("pointer/3_h.png", "pointer/3_m.png", "ic_default_weather.png", "pointer/3_h_c.png", "pointer/3_m_c.png"),
		new Item("ic_default_weather.png", "ic_default_weather.png", "pointer/4_p.png", "pointer/4_h.png", "pointer/4_m.png"),
	};
	
	/**
	 * These sprites start with style 1 and read from items, so they must stay declared after it.
	 */
	private Sprite point = Sprite.sprite(items[0].point);
	private Sprite hour = Sprite.sprite(items[0].hour);
	private Sprite minute = Sprite.sprite(items[0].minute);
	private Sprite hour_c = Sprite.sprite(items[0].hour_c);
	private Sprite minute_c = Sprite.sprite(items[0].minute_c);
	
	protected PointerLayer() {
		addChild(hour);
		addChild(minute);
		addChild(hour_c);
		addChild(minute_c);
		addChild(point);
	}
	
	public static PointerLayer node() {
		return new PointerLayer();
	}
		
	@Override
	public void visit(Canvas canvas) {
		Time now = Director.sharedDirector().getCurrentTime();
		int min = now.minute + 0;
		// The hour plus fractional minutes, times 30 degrees: at 14:30 that is 14.5 × 30 = 435,
		// which points the same way as 75 degrees, so afternoon hours need no modulo.
		float hrRot = CCMacros.CC_RADIANS_TO_DEGREES(((now.hour + min / 60.0f) / 6.0f * 3.1415927f));
		float minRot = CCMacros.CC_RADIANS_TO_DEGREES((min / 30.0f * 3.1415927f));
		
		// Each overlay gets the same angle as its plain hand so the tint stays over it; the centre
		// cap is never rotated.
		hour.setRotation(-hrRot);
		minute.setRotation(-minRot);
		hour_c.setRotation(-hrRot);
		minute_c.setRotation(-minRot);
		super.visit(canvas);
	}
	
	public void updateConfig(SharedPreferences sp, String key) {
		if(key.equals("needle")) {
			String bg = sp.getString("needle", "1");
			int index = Integer.parseInt(bg) - 1;
			// An out-of-range number leaves the textures unchanged; non-numeric text makes
			// parseInt throw.
			if(index >= 0 && index < items.length) {
				point.setTexture(TextureManager.sharedTextureManager().addImage(items[index].point));
				hour.setTexture(TextureManager.sharedTextureManager().addImage(items[index].hour));
				minute.setTexture(TextureManager.sharedTextureManager().addImage(items[index].minute));
				hour_c.setTexture(TextureManager.sharedTextureManager().addImage(items[index].hour_c));
				minute_c.setTexture(TextureManager.sharedTextureManager().addImage(items[index].minute_c));
			}
		} else if(key.equals("needle_color")) {
			int color = sp.getInt("needle_color", 0xFFFF0000);
			hour_c.setColor(new CCColor3B(color));
			// The alpha byte becomes an opacity of 0 to 255 through the unsigned shift, so an
			// alpha of 0x80 gives 128.
			hour_c.setOpacity((0xFF000000 & color) >>> 24);
			minute_c.setColor(new CCColor3B(color));
			minute_c.setOpacity((0xFF000000 & color) >>> 24);
		} else if(key.equals("show_analog_time")) {
			// The default is false, so until this preference is set the hands and the cap stay
			// hidden.
			boolean show = sp.getBoolean("show_analog_time", false);
			hour.setVisible(show);
			minute.setVisible(show);
			point.setVisible(show);
			
			hour_c.setVisible(show);
			minute_c.setVisible(show);
		}
	}
	
	private class Item {
		public String hour;
		public String minute;
		public String point;
		public String hour_c;
		public String minute_c;
		
		public Item(String hour, String minute, String point, String hour_c, String minute_c) {
			this.hour = hour;
			this.minute = minute;
			this.point = point;
			this.hour_c = hour_c;
			this.minute_c = minute_c;
		}
	}
}
