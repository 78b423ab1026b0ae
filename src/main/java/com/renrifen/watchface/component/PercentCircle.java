/*
 * Draws its texture clipped to a pie slice that starts at twelve o'clock and grows clockwise with
 * a 0 to 100 percentage.
 */
package com.renrifen.watchface.component;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCRect;

public class PercentCircle extends Sprite {

	// from 0 - 100
	public float volume = 100;
	public static PercentCircle node(String filename) {
		return new PercentCircle(TextureManager.sharedTextureManager().addImage(filename));
	}

	protected PercentCircle(Texture2D tex) {
		super(tex); 
	}
	
	
	/**
	 * Values outside 0 to 100 become 0 rather than being clamped, and so does NaN because both
	 * comparisons fail; for example, 120 gives an empty slice.
	 */
	public void setPercent(float volume) {
		if(volume >= 0 && volume <= 100) {
			this.volume = volume;
		} else {
			this.volume = 0;
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		CCRect rect = this.getBoundingBox();
		rect.origin.x = 0;
		rect.origin.y = 0;
		
		
		// Each percent is 3.6 degrees, so 25 gives a 90-degree quarter slice that ends at three
		// o'clock.
		float sweep = volume / 100.0f * 360.0f;
		 
		// clip to a pie slice starting at twelve o'clock
		RectF oval = new RectF(rect.origin.x, rect.origin.y, rect.origin.x + rect.size.width, rect.origin.y + rect.size.height);
		Path path = new Path();
		path.reset();
		// The path goes from the centre up to the top edge, along the arc and back to the centre,
		// which closes the wedge used as the clip.
		path.moveTo(rect.origin.x + rect.size.width / 2, rect.origin.y + rect.size.height / 2);
		path.lineTo(rect.origin.x + rect.size.width / 2, rect.origin.y);
		path.arcTo(oval, -90, sweep);
		path.lineTo(rect.origin.x + rect.size.width / 2, rect.origin.y + rect.size.height / 2);
		// arcTo takes the sweep mod 360, so a full circle is drawn unclipped.
		if(sweep != 360)
			canvas.clipPath(path);
		
		super.draw(canvas);
	}
	
	
}
