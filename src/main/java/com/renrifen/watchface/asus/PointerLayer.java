/*
 * Draws analog hands centered at (200, 200), and each frame visit recomputes their rotations from
 * the director's current time and a Calendar. Two hand sets exist: the items[0] hour, minute and
 * second hands for interactive mode, and the items[1] hour and minute hands shown only in ambient
 * mode, which onAmbientModeChanged swaps in and out. updateConfig with key "bg" retextures only
 * the interactive set.
 */
package com.renrifen.watchface.asus;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.text.format.Time;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCMacros;

import java.util.Calendar;

public class PointerLayer extends Layer
{
	public static PointerLayer node()
	{
		return new PointerLayer();
	}

	/**
	 * An index into this array is the "bg" preference value minus 1.
	 */
	private Item[] items = { new Item("asus/pointer/1_h.png", "asus/pointer/1_m.png", "asus/pointer/1_s.png"),
			new Item("asus/pointer/2_h.png", "asus/pointer/2_m.png", "asus/pointer/2_s.png"), };
	private Sprite hour;
	private Sprite minute;
	private Sprite second;
	/**
	 * The ambient hands keep the items[1] textures, since updateConfig never changes them.
	 */
	private Sprite hour1;
	private Sprite minute1;

	protected PointerLayer()
	{
		second = Sprite.sprite(items[0].second);
		hour = Sprite.sprite(items[0].hour);
		minute = Sprite.sprite(items[0].minute);

		hour1 = Sprite.sprite(items[1].hour);
		minute1 = Sprite.sprite(items[1].minute);
		hour1.setVisible(false);
		minute1.setVisible(false);

		hour.setPosition(200, 200);
		minute.setPosition(200, 200);
		hour1.setPosition(200, 200);
		minute1.setPosition(200, 200);
		second.setPosition(200, 200);

		this.addChild(hour);
		this.addChild(minute);
		this.addChild(hour1);
		this.addChild(minute1);
		this.addChild(second);
	}

	@Override
	public void visit(Canvas canvas)
	{
		// Each minute is 6° and each hour 30°, with minutes added to the hour hand. Example: at
		// 3:30 the minute angle is 30 / 30 × π = π (180°), and the hour angle is 3.5 / 6 × π
		// (105°).
		Time time = Director.sharedDirector().getCurrentTime();
		// compute angle (in radians) for minute hand
		float minbrad = time.minute / 30.0f * (float) Math.PI;
		// compute angle (in radians) for hour hand, fold in effect of minutes
		float hourrad = (time.hour + time.minute / 60.0f) / 6.0f * (float) Math.PI;

		// numbers are in degrees
		float minbdeg = CCMacros.CC_RADIANS_TO_DEGREES(minbrad);
		float hourdeg = CCMacros.CC_RADIANS_TO_DEGREES(hourrad);

		// The second hand uses the wall clock from Calendar, not the director's time, and reads
		// milliseconds so it can move between whole seconds.
		Calendar calendar = Calendar.getInstance();

		float secAngle = calendar.get(Calendar.SECOND) / 30.0f * (float) Math.PI;

		// angle of the second hand for whole seconds, in degrees
		secAngle = CCMacros.CC_RADIANS_TO_DEGREES(secAngle);

		// add the millisecond part so the second hand sweeps smoothly
		float msec = calendar.get(Calendar.MILLISECOND) / 1000f;
		// Example: 15 s and 500 ms gives 15 / 30 × π = 90°, plus 0.5 × 6 = 3°, for 93°.
		float sdeg = msec * 6.0f + secAngle;

		// All five angles are negated before they are applied.
		hour.setRotation(-hourdeg);
		minute.setRotation(-minbdeg);
		hour1.setRotation(-hourdeg);
		minute1.setRotation(-minbdeg);
		second.setRotation(-sdeg);

		// time to draw hands
		super.visit(canvas);
	}

	/**
	 * Ambient mode hides the second hand and swaps in the items[1] hour and minute hands.
	 */
	public void onAmbientModeChanged(boolean isAmbient)
	{
		if (isAmbient)
		{
			second.setVisible(false);
			hour.setVisible(false);
			minute.setVisible(false);
			hour1.setVisible(true);
			minute1.setVisible(true);
		}
		else
		{
			second.setVisible(true);
			hour.setVisible(true);
			minute.setVisible(true);
			hour1.setVisible(false);
			minute1.setVisible(false);
		}
	}

	public void updateConfig(SharedPreferences sp, String key)
	{
		if (key.equals("bg"))
		{
			String val = sp.getString("bg", "1");
			// Example: "2" selects index 1; a non-numeric value makes parseInt throw, and an index
			// outside the array is ignored.
			int x = Integer.parseInt(val) - 1;
			if (x >= 0 && x < items.length)
			{
				second.setTexture(TextureManager.sharedTextureManager().addImage(items[x].second));
				hour.setTexture(TextureManager.sharedTextureManager().addImage(items[x].hour));
				minute.setTexture(TextureManager.sharedTextureManager().addImage(items[x].minute));
			}
		}
	}

	private class Item
	{
		public String second;
		public String hour;
		public String minute;

		/**
		 * Parameters run hour, minute, second, which differs from the field order, so the array
		 * entries above are listed in that order.
		 */
		public Item(String hour, String minute, String second)
		{
			this.hour = hour;
			this.minute = minute;
			this.second = second;
		}
	}
}
