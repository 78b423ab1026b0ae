/*
 * Builds a watch-face background layer from sprites and a day-of-month label, and switches which
 * sprites show between interactive and ambient modes. It reloads textures when the background or
 * launcher-background preferences change. draw refreshes the label from the shared director's
 * current time before drawing the children. A configuration change also posts the launcher
 * background bitmap on the default event bus.
 */
package com.renrifen.watchface.asus;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.text.format.Time;

import com.drabenix.wearminilauncher.core.bus.ApplyLauncherBackgroundEvent;
import com.renrifen.watchface.layers.ColorLayer;
import com.renrifen.watchface.miniwatchface.WatchFace;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Label;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;

import de.greenrobot.event.EventBus;

public class Background extends ColorLayer {
    private Sprite scale;
    private Sprite bg;
    private Sprite launcherBG;
    private Sprite bg1;
    private Label date;

    public static Background node() {
        return new Background();
    }

    protected Background() {
        this.bg = Sprite.sprite("asus/background/square/1.png");
        this.bg.setPosition(200.0F, 200.0F);
        addChild(this.bg);

        this.bg1 = Sprite.sprite("asus/ambient_square.png");
        this.bg1.setPosition(200.0F, 200.0F);
        this.bg1.setVisible(false);
        addChild(this.bg1);

        // Never added as a child, so it is not drawn here; it only supplies the bitmap sent in
        // ApplyLauncherBackgroundEvent.
        this.launcherBG = Sprite.sprite("asus/background/2.jpg");

        this.scale = Sprite.sprite("asus/circle/1.png");
        this.scale.setPosition(200.0F, 200.0F);
        addChild(this.scale);

        // Starts blank; draw replaces the text with the day of the month before every frame, e.g.
        // "7" on the 7th.
        this.date = Label.label(" ", "", 32.0F);
        this.date.setPosition(202.0F, 303.0F);
        this.date.setColor(new CCColor3B(0, 0, 0));
        addChild(this.date);
    }

    public void draw(Canvas canvas) {
        Time time = Director.sharedDirector().getCurrentTime();
        this.date.setString("" + time.monthDay);
        super.draw(canvas);
    }

    /**
     * Ambient mode hides the background, scale and date and shows only the ambient image; leaving
     * it reverses each visibility.
     */
    public void onAmbientModeChanged(boolean ambientMode) {
        if (ambientMode) {
            this.bg.setVisible(false);
            this.date.setVisible(false);
            this.scale.setVisible(false);
            this.bg1.setVisible(true);
        } else {
            this.bg.setVisible(true);
            this.date.setVisible(true);
            this.scale.setVisible(true);
            this.bg1.setVisible(false);
        }
    }

    public void updateConfig(SharedPreferences prefs, String key) {
        // Other keys are ignored; either key triggers the same full reload, since both preferences
        // are read together.
        if ((key.equals("bg")) || (key.equals("launcher_background"))) {
            String bgName = prefs.getString("bg", "1");
            boolean launcherBackground = prefs.getBoolean("launcher_background", false);

            // The stored name picks matching files. For example, "3" on a round screen loads
            // asus/circle/3.png and asus/background/circular/3.png. With no stored value, "1" is
            // used.
            this.scale.setTexture(TextureManager.sharedTextureManager().addImage(String.format("asus/circle/%s.png", bgName)));

            if (WatchFace.isRound) {
                this.bg1.setTexture(TextureManager.sharedTextureManager().addImage("asus/ambient_circular.png"));
                this.bg.setTexture(TextureManager.sharedTextureManager().addImage(String.format("asus/background/circular/%s.png", bgName)));
            } else {
                this.bg1.setTexture(TextureManager.sharedTextureManager().addImage("asus/ambient_square.png"));
                this.bg.setTexture(TextureManager.sharedTextureManager().addImage(String.format("asus/background/square/%s.png", bgName)));
            }
            // The event carries the flag even when it is false, so listeners can turn the launcher
            // image off.
            if (this.launcherBG.getTexture() != null) {
                EventBus.getDefault().post(new ApplyLauncherBackgroundEvent(launcherBackground, this.launcherBG.getTexture().getBitmap()));
            }
        }
    }
}
