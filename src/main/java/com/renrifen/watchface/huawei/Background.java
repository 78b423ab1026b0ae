/*
 * Builds the face's background layer. A full-face image is wrapped as a menu button whose click
 * posts a ClickEvent on the EventBus carrying the current targetId, and an ambient image and a
 * scale image are centred at 200,200 over it. onAmbientModeChanged shows either the ambient image
 * alone or the background, menu and scale. updateConfig reacts to changed preference keys: it
 * retextures the background or scale, posts an ApplyLauncherBackgroundEvent with the background
 * bitmap, or stores a new click target. onEnter gives the menu priority 100 with the shared touch
 * dispatcher.
 */
package com.renrifen.watchface.huawei;

import android.content.SharedPreferences;

import com.drabenix.wearminilauncher.common.WatchFacePreferenceKeys;
import com.drabenix.wearminilauncher.core.bus.ApplyLauncherBackgroundEvent;
import com.renrifen.watchface.events.TouchDispatcher;
import com.renrifen.watchface.events.TouchEventListener;
import com.renrifen.watchface.layers.ColorLayer;
import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.menus.Menu;
import com.renrifen.watchface.menus.MenuItemSprite;
import com.renrifen.watchface.miniwatchface.ClickEvent;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;

import de.greenrobot.event.EventBus;

public class Background extends ColorLayer {
    private Sprite bg;
    private Sprite bg1;
    private Sprite scale;
    private Menu menu;
    /**
     * Click target sent with each ClickEvent; it is seeded from the Huawei defaults and replaced
     * when interactive_options changes.
     */
    private String targetId;

    public static Background node() {
        return new Background();
    }

    protected Background() {
        bg = Sprite.sprite("huawei/background/1.jpg");
        // The background sprite fills all three button states.
        MenuItemSprite bgBtn = MenuItemSprite.item(bg, bg, bg, this, new TouchEventListener<Layer>() {
            @Override
            public void onClick(Layer node) {
                // targetId is read when the click happens, not when the listener is built, so a
                // later updateConfig change applies to the next click.
                EventBus.getDefault().post(new ClickEvent(targetId, "All other area", "huawei"));
            }
        });
        menu = Menu.menu(bgBtn);
        addChild(menu);

        bg1 = Sprite.sprite("huawei/ambient.png");
        bg1.setPosition(200F, 200F);
        bg1.setVisible(false);
        addChild(bg1);

        scale = Sprite.sprite("huawei/scale/1.png");
        scale.setPosition(200F, 200F);
        addChild(scale);

        // Assigned after the listener exists; the listener only dereferences the field on a click.
        targetId = (String) WatchFacePreferenceKeys.HuaweiDefaults.getPairs().get("interactive_options");
    }

    @Override
    public void onEnter() {
        super.onEnter();
        TouchDispatcher.sharedDispatcher().setPriority(100, menu);
    }

    public void onAmbientModeChanged(boolean inAmbientMode) {
        // The ambient sprite is visible exactly when the background, menu and scale are hidden.
        if (inAmbientMode) {
            bg.setVisible(false);
            menu.setVisible(false);
            scale.setVisible(false);
            bg1.setVisible(true);
        } else {
            bg.setVisible(true);
            menu.setVisible(true);
            scale.setVisible(true);
            bg1.setVisible(false);
        }
    }

    public void updateConfig(SharedPreferences sp, String key) {
        // Either key reloads both values, because the posted event needs the enabled flag and the
        // bitmap together.
        if (key.equals("bg") || key.equals("launcher_background")) {
            String bg = sp.getString("bg", "1");
            boolean enabled = sp.getBoolean("launcher_background", false);
            // For example, bg "3" loads huawei/background/3.jpg; the default "1" gives the image
            // used at construction.
            this.bg.setTexture(TextureManager.sharedTextureManager().addImage(String.format("huawei/background/%s.jpg", bg)));

            // The event is posted only when a texture was set, so getBitmap is never called on a
            // null texture.
            if (this.bg.getTexture() != null) {
                EventBus.getDefault().post(new ApplyLauncherBackgroundEvent(enabled, this.bg.getTexture().getBitmap()));
            }
        } else if (key.equals("watch_hands")) {
            String pointerId = sp.getString("watch_hands", "1");

            // Any watch_hands value other than "1" selects scale 2.
            if (pointerId.equals("1")) {
                scale.setTexture(TextureManager.sharedTextureManager().addImage("huawei/scale/1.png"));
            } else {
                scale.setTexture(TextureManager.sharedTextureManager().addImage("huawei/scale/2.png"));
            }
        } else if (key.equals("interactive_options")) {
            // Falls back to "system.null" when the preference holds no value.
            targetId = sp.getString("interactive_options", "system.null");
        }
    }
}
