/*
 * Draws the watch-face background and turns taps on it into click events. A tap sprite wrapped in
 * a Menu posts a ClickEvent carrying targetId, which starts from the shared defaults and is
 * replaced by the interactive_options preference. updateConfig swaps the dial and launcher
 * textures, tints the colour overlay and posts the launcher bitmap over EventBus.
 * onAmbientModeChanged hides background and background_c in ambient mode and shows them again when
 * it ends.
 */
package com.renrifen.watchface.component;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.drabenix.wearminilauncher.core.bus.ApplyLauncherBackgroundEvent;
import com.renrifen.watchface.events.TouchDispatcher;
import com.renrifen.watchface.events.TouchEventListener;
import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.menus.Menu;
import com.renrifen.watchface.menus.MenuItemSprite;
import com.renrifen.watchface.miniwatchface.ClickEvent;
import com.renrifen.watchface.miniwatchface.WatchFace;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class Background extends Layer {

    /**
     * Serves both as the tap target wrapped by the menu and as the holder of the round or square
     * ambient texture.
     */
    private Sprite bg = Sprite.sprite("ambient_circle.jpg");
    private Sprite background = Sprite.sprite("background/no_dial/1.png");
    private Sprite background_c = Sprite.sprite("bg_c.png");
    /**
     * Never added as a child; it only holds the full background texture whose bitmap updateConfig
     * sends to the launcher.
     */
    private Sprite launcherBG = Sprite.sprite("background/1.jpg");
    private Menu menu;
    private String targetId;

    public static Background node() {
        return new Background();
    }

    protected Background() {
        // The listener reads targetId at click time, so a later interactive_options change takes
        // effect without rebuilding the item.
        MenuItemSprite bgBtn = MenuItemSprite.item(bg, bg, bg, this, new TouchEventListener<Layer>(){
            @Override
            public void onClick(Layer menuItem) {
                EventBus.getDefault().post(new ClickEvent(targetId, "All other area", "wmw"));
            }
        });
        menu = Menu.menu(bgBtn);
        addChild(menu);
        menu.setPosition(0, 0);
        addChild(background_c);
        addChild(background);

        HashMap<String, Object> pairs = WatchFacePreferenceKeys.WMWDefaults.getPairs();
        targetId = (String)pairs.get("interactive_options");
    }

    @Override
    public void onEnter() {
        super.onEnter();

        // Runs on every enter, after the base class setup, so the menu's touch priority is set
        // each time the layer enters.
        TouchDispatcher.sharedDispatcher().setPriority(100, menu);
    }

    public void onShapeChanged(boolean isRound) {
        if (isRound) {
            bg.setTexture(TextureManager.sharedTextureManager().addImage("ambient_circle.jpg"));
        } else {
            bg.setTexture(TextureManager.sharedTextureManager().addImage("ambient_square.jpg"));
        }
    }

    public void onAmbientModeChanged(boolean isAmbient) {
        if (isAmbient) {
            bg.setVisible(false);
            if (WatchFace.isRound) {
                bg.setTexture(TextureManager.sharedTextureManager().addImage("ambient_circle.jpg"));
            } else {
                bg.setTexture(TextureManager.sharedTextureManager().addImage("ambient_square.jpg"));
            }
            background.setVisible(false);
            background_c.setVisible(false);
        } else {
            bg.setVisible(false);
            background.setVisible(true);
            background_c.setVisible(true);
        }
    }

    public void updateConfig(SharedPreferences sp, String key) {
        // Any of these three keys reloads both textures from the current bg id, so changing only
        // launcher_background still resends the bitmap.
        if (key.equals("bg") || key.equals("show_outer_dial") || key.equals("launcher_background")) {
            String bg = sp.getString("bg", "1");
            boolean bgLauncher = sp.getBoolean("launcher_background", false);

            boolean outerDial = false;
            if (outerDial) {
                this.background.setTexture(TextureManager.sharedTextureManager().addImage(String.format("background/%s.jpg", bg)));
            } else {
                // For bg "3" this loads "background/no_dial/3.png" for the dial and
                // "background/3.jpg" for the launcher copy; the local bg string shadows the sprite
                // field.
                this.background.setTexture(TextureManager.sharedTextureManager().addImage(String.format("background/no_dial/%s.png", bg)));
                launcherBG.setTexture(TextureManager.sharedTextureManager().addImage(String.format("background/%s.jpg", bg)));
            }

            // The event carries the launcher_background flag together with the bitmap, so the
            // receiver gets the image even when the flag is false.
            if (launcherBG.getTexture() != null) {
                EventBus.getDefault().post(new ApplyLauncherBackgroundEvent(bgLauncher, launcherBG.getTexture().getBitmap()));
            }

        } else if (key.equals("background_color")) {
            int color = sp.getInt("background_color", Color.RED);
            background_c.setColor(new CCColor3B(color));
            // The alpha byte becomes opacity: the default Color.RED (0xFFFF0000) gives 255 and
            // 0x80FF0000 gives 128; the unsigned shift keeps the result in 0–255.
            background_c.setOpacity((color & 0xFF000000) >>> 24);
        } else if (key.equals("interactive_options")) {
            targetId = sp.getString("interactive_options", "system.null");
        }
    }
}
