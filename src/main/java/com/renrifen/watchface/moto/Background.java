/*
 * Builds the watch face's full-screen background: one sprite wrapped in a menu item, so a tap
 * anywhere posts a ClickEvent carrying the current targetId. updateConfig reacts to preference
 * changes. It swaps and tints the sprite, then redraws a reused 360x360 bitmap (black fill,
 * background image, small word overlay) and posts it on the event bus for the launcher. Ambient
 * mode hides the sprite and menu, and targetId is shared between the tap handler and updateConfig.
 */
package com.renrifen.watchface.moto;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.drabenix.wearminilauncher.core.bus.ApplyLauncherBackgroundEvent;
import com.renrifen.watchface.events.TouchDispatcher;
import com.renrifen.watchface.events.TouchEventListener;
import com.renrifen.watchface.layers.ColorLayer;
import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.menus.Menu;
import com.renrifen.watchface.menus.MenuItemSprite;
import com.renrifen.watchface.miniwatchface.ClickEvent;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;
import com.renrifen.watchface.types.CCSize;

import de.greenrobot.event.EventBus;

public class Background extends ColorLayer {

    private Sprite bg;
    private int color;
    private Menu menu;

    private Canvas canvas;
    private Bitmap launcherBG;

    private String targetId;

    public static Background node() {
        return new Background();
    }

    protected Background() {

        bg = Sprite.sprite("moto/background/1.png");

        // The same sprite fills all three sprite slots. The listener reads targetId only when a
        // tap happens, so later updateConfig changes apply without rebuilding the menu.
        MenuItemSprite bgBtn = MenuItemSprite.item(bg, bg, bg, this, new TouchEventListener<Layer>() {
            @Override
            public void onClick(Layer node) {
                EventBus.getDefault().post(new ClickEvent(targetId, "All other area", "moto"));
            }
        });

        menu = Menu.menu(bgBtn);
        addChild(menu);

        // Create our image to display the launcher background
        launcherBG = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        // The canvas draws into launcherBG, and this bitmap is reused by every updateConfig call
        // rather than being recreated.
        canvas = new Canvas(launcherBG);

        // Load the default click target
        targetId = (String) WatchFacePreferenceKeys.MotoDefaults.getPairs().get("interactive_options");
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Sets the menu's touch priority to 100 each time the layer enters.
        TouchDispatcher.sharedDispatcher().setPriority(100, menu);
    }

    public void onAmbientModeChanged(boolean inAmbientMode) {
        if (inAmbientMode) {
            bg.setVisible(false);
            menu.setVisible(false);
        } else {
            bg.setVisible(true);
            menu.setVisible(true);
        }
    }

    public void updateConfig(SharedPreferences sharedPreferences, String prefs_key) {
        // A change to any of these four keys rebuilds the whole launcher bitmap, because each one
        // affects the final composite.
        if (prefs_key.equals("bg") || prefs_key.equals("launcher_background") || prefs_key.equals("little_word") || prefs_key.equals("background_color")) {

            String bgString = sharedPreferences.getString("bg", "1");
            boolean setBackground = sharedPreferences.getBoolean("launcher_background", false);

            // The default background "1" is stored as a PNG; every other choice is loaded as a
            // JPG.
            if(bgString.equals("1")) {
                bg.setTexture(TextureManager.sharedTextureManager().addImage(String.format("moto/background/%s.png", bgString)));
            } else {
                bg.setTexture(TextureManager.sharedTextureManager().addImage(String.format("moto/background/%s.jpg", bgString)));
            }

            // Run all the background processing on our new bitmap
            Paint p = new Paint();
            p.setColor(Color.BLACK);
            p.setStyle(Paint.Style.FILL);
            // The black fill wipes the previous composite, since launcherBG is shared across
            // updates.
            canvas.drawRect(0, 0, 360, 360, p);

            if(!bgString.equals("1")) {
                bg.setColor(new CCColor3B(255, 255, 255));
                bg.setOpacity(255);
                if(bg.getTexture() != null)
                    canvas.drawBitmap(bg.getTexture().getBitmap(), 0.0f, 0.0f, null);
            } else {
                color = sharedPreferences.getInt("background_color", Color.BLACK);
                bg.setColor(new CCColor3B(color));
                // Opacity comes from the color's top byte. For example, 0x80FF0000 gives 128.
                bg.setOpacity((color & 0xff000000) >>> 24);

                // Tint the default background with the selected background color
                CCColor3B c = new CCColor3B(color);
                p.setColor(Color.rgb(c.r, c.g, c.b));
                p.setAlpha((color & 0xff000000) >>> 24);
                // MULTIPLY scales each channel of the image by the chosen color, so a white pixel
                // takes that color and a black one stays black.
                p.setColorFilter(new PorterDuffColorFilter(Color.rgb(c.r, c.g, c.b), PorterDuff.Mode.MULTIPLY));

                if(bg.getTexture() != null)
                    canvas.drawBitmap(bg.getTexture().getBitmap(), 0.0f, 0.0f, p);
            }

            String wordString = sharedPreferences.getString("little_word", "1");
            CCSize winSize = Director.sharedDirector().getActualWinSize();
            float padding = winSize.width - winSize.height;
            // A screen wider than it is tall gets a fixed 35-pixel offset; otherwise width minus
            // height is used. For example, 360x360 gives 0 and 320x360 gives -40.
            padding = padding > 0 ? 35 : padding;

            Texture2D t = TextureManager.sharedTextureManager().addImage(String.format("moto/little_word/%s.png", wordString));
            if(t != null && t.getBitmap() != null)
                canvas.drawBitmap(t.getBitmap(), 0, padding, null);

            // Sends the same bitmap object every time, along with whether the launcher should use
            // it.
            EventBus.getDefault().post(new ApplyLauncherBackgroundEvent(setBackground, launcherBG));

        }

        // Also reached for background_color after the rebuild above; it applies the color to the
        // sprite only while the default image "1" is selected.
        if (prefs_key.equals("background_color")) {
            color = sharedPreferences.getInt("background_color", Color.BLACK);
            String bgString = sharedPreferences.getString("bg", "1");
            if(bgString.equals("1")) {
                bg.setColor(new CCColor3B(color));
                bg.setOpacity((color & 0xff000000) >>> 24);
            }
        } else if (prefs_key.equals("interactive_options")) {
            // Falls back to "system.null" if no option is stored.
            targetId = sharedPreferences.getString("interactive_options", "system.null");
        }
    }
}
