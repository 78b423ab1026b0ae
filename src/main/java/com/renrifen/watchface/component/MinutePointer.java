/*
 * A sprite that turns to the current minute every time it is visited.
 */
package com.renrifen.watchface.component;

import android.graphics.Canvas;
import android.text.format.Time;

import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCMacros;

public class MinutePointer extends Sprite {
	
	public static MinutePointer node(String filename) {
		return new MinutePointer(TextureManager.sharedTextureManager().addImage(filename));
	}

	protected MinutePointer(Texture2D tex) {
		super(tex);
	}
	
	@Override
	public void visit(Canvas canvas) {
		
		Time now = Director.sharedDirector().getCurrentTime();
		int min = now.minute + 0;
		
		// Turning min / 30 × π radians into degrees gives 6 degrees per minute, so 15 minutes
		// gives 90; the angle is negated and set on every visit before super.visit draws.
		float minRot = CCMacros.CC_RADIANS_TO_DEGREES((min / 30.0f * 3.1415927f));
		setRotation(-minRot);
		
		super.visit(canvas);
	}
}
