/*
 * Shows one background image chosen by the little_word preference, defaulting to "1"; a value of 3
 * loads moto/little_word/3.png. When the window is wider than tall, the image's y becomes 180 −
 * (width − height − 35).
 */
package com.renrifen.watchface.moto;

import android.content.SharedPreferences;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCSize;

public class LittleWord extends Layer {
    private Sprite bg;

    public static LittleWord node() {
        return new LittleWord();
    }

    protected LittleWord() {
        bg = Sprite.sprite("moto/little_word/1.png");
        bg.setPosition(180, 180);
        this.addChild(bg);

        CCSize size = Director.sharedDirector().getActualWinSize();
        // Worked example: a 400×360 window gives an offset of 40, so y becomes 175; an offset
        // between 0 and 35 raises y above 180.
        float offset = size.width - size.height;
        if (offset > 0) {
            bg.setPosition(180, 180 - (offset - 35));
        }
    }

    public void updateConfig(SharedPreferences sp, String key) {
        if (key.equals("little_word")) {
            String bgName = sp.getString("little_word", "1");
            bg.setTexture(TextureManager.sharedTextureManager().addImage(String.format("moto/little_word/%s.png", bgName)));
        }
    }
}
