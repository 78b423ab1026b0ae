/*
 * Draws its texture clipped to a wedge from twelve o'clock whose angle follows the current second,
 * so the image fills in over each minute. The clip is rebuilt from the director's time on every
 * draw.
 */
package com.renrifen.watchface.component;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.format.Time;

import com.renrifen.watchface.miniwatchface.WatchFace;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCMacros;
import com.renrifen.watchface.types.CCRect;

public class SecondCircle extends Sprite {
	
	public static SecondCircle node(String filename) {
		return new SecondCircle(TextureManager.sharedTextureManager().addImage(filename));
	}

	protected SecondCircle(Texture2D tex) {
		super(tex); 
	}
	

	@Override
	public void draw(Canvas canvas) {
		
		
		// Only the size of the box is used; the origin is replaced, so the oval is laid out from
		// the sprite's own corner.
		CCRect rect = this.getBoundingBox();
		if(!WatchFace.isRound) {
			// enlarge the clip oval so it covers the square corners
			rect.origin.x = -rect.size.width / 2;
			rect.origin.y = -rect.size.height / 2;
			rect.size.width *= 2;
			rect.size.height *= 2;
		} else {
			rect.origin.x = 0;
			rect.origin.y = 0;
		}
			

		Time t = Director.sharedDirector().getCurrentTime();
		int sec = t.second;
		
		// Six degrees per second, so 45 seconds sweeps 270 degrees, three quarters of the image.
		float secRot = CCMacros.CC_RADIANS_TO_DEGREES((sec / 30.0f * 3.1415927f));
		
		RectF oval = new RectF(rect.origin.x, rect.origin.y, rect.origin.x + rect.size.width, rect.origin.y + rect.size.height);
		Path path = new Path();
		path.reset();
		path.moveTo(rect.origin.x + rect.size.width / 2, rect.origin.y + rect.size.height / 2);
		path.lineTo(rect.origin.x + rect.size.width / 2, rect.origin.y);
		path.arcTo(oval, -90, secRot);
		path.lineTo(rect.origin.x + rect.size.width / 2, rect.origin.y + rect.size.height / 2);
		// At second 0 the sweep is 0 and no clip is set, so the whole texture shows for that
		// second.
		if(secRot != 0) {
			canvas.clipPath(path);
		}
		
		super.draw(canvas);
	}
	
	
}
