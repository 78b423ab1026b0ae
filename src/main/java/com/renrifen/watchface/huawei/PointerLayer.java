/*
 * Analog hands built from seven sprites, all centred at 200,200. Each visit computes hour and
 * minute angles from the director's current time and a smooth second angle from Calendar, applies
 * them, then lets Layer draw the children. The items table holds the texture paths of each hands
 * style, chosen by the watch_hands preference. hour1 and minute1 always use style 2 and appear
 * only in ambient mode. The hand_color preference tints and fades the hour_c and minute_c
 * overlays.
 */
package com.renrifen.watchface.huawei;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.text.format.Time;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;
import com.renrifen.watchface.types.CCMacros;

import java.util.Calendar;

public class PointerLayer extends Layer {
    private Sprite second;
    private Sprite hour;
    private Sprite minute;
    private Sprite hour_c;
    private Sprite minute_c;
    private Sprite hour1;
    private Sprite minute1;

    /**
     * Indexed by the watch_hands value minus one, so "1" is items[0].
     */
    private Item[] items = {
            new Item("huawei/pointer/1_h.png",
                    "huawei/pointer/1_m.png",
                    "huawei/pointer/1_s.png",
                    "huawei/pointer/h_c.png",
                    "huawei/pointer/m_c.png"),
            new Item("huawei/pointer/2_h.png",
                    "huawei/pointer/2_m.png",
                    "huawei/pointer/2_s.png",
                    "huawei/pointer/h_c.png",
                    "huawei/pointer/m_c.png"),
    };

    protected PointerLayer() {
        second = Sprite.sprite(items[0].second);
        hour = Sprite.sprite(items[0].hour);
        minute = Sprite.sprite(items[0].minute);
        hour_c = Sprite.sprite(items[0].hour_c);
        minute_c = Sprite.sprite(items[0].minute_c);
        // These ambient hands keep items[1] textures; updateConfig never retextures them.
        hour1 = Sprite.sprite(items[1].hour);
        minute1 = Sprite.sprite(items[1].minute);

        hour1.setVisible(false);
        minute1.setVisible(false);

        hour.setPosition(200F, 200F);
        minute.setPosition(200F, 200F);
        hour1.setPosition(200F, 200F);
        minute1.setPosition(200F, 200F);
        second.setPosition(200F, 200F);
        hour_c.setPosition(200F, 200F);
        minute_c.setPosition(200F, 200F);

        addChild(hour);
        addChild(minute);
        addChild(hour1);
        addChild(minute1);
        addChild(hour_c);
        addChild(minute_c);
        addChild(second);
    }

    public static PointerLayer node() {
        return new PointerLayer();
    }

    @Override
    public void visit(Canvas canvas) {
        Time time = Director.sharedDirector().getCurrentTime();
        final int minutes = time.minute;
        // Thirty degrees per hour, plus minute progress: 3:30 gives 3.5/6 of pi, 105 degrees; hour
        // 15 gives 465, the same position.
        float hrRot = CCMacros.CC_RADIANS_TO_DEGREES((time.hour + minutes / 60F) / 6F * 3.1415927F);
        // Six degrees per minute, for example 30 minutes gives 180.
        float minRot = CCMacros.CC_RADIANS_TO_DEGREES(minutes / 30F * 3.1415927F);
        Calendar c = Calendar.getInstance();
        // Seconds come from Calendar, while hours and minutes come from the director's time.
        float secRot = CCMacros.CC_RADIANS_TO_DEGREES(c.get(Calendar.SECOND) / 30F * 3.1415927F);
        // 15.5 s gives 90 degrees plus 3 from the 500 ms, so 93.
        secRot += c.get(Calendar.MILLISECOND) / 1000F * 6F; // Make movement smooth

        hour.setRotation(-hrRot);
        minute.setRotation(-minRot);
        hour1.setRotation(-hrRot);
        minute1.setRotation(-minRot);
        second.setRotation(-secRot);
        hour_c.setRotation(-hrRot);
        minute_c.setRotation(-minRot);

        super.visit(canvas);
    }

    /**
     * The hour_c and minute_c overlays stay visible in both modes; only the second hand is hidden,
     * and the hour and minute hands switch to the style-2 ambient sprites.
     */
    public void onAmbientModeChanged(boolean inAmbientMode) {
        if (inAmbientMode) {
            second.setVisible(false);
            hour.setVisible(false);
            minute.setVisible(false);
            hour1.setVisible(true);
            minute1.setVisible(true);
        } else {
            second.setVisible(true);
            hour.setVisible(true);
            minute.setVisible(true);
            hour1.setVisible(false);
            minute1.setVisible(false);
        }
    }

    public void updateConfig(SharedPreferences sp, String key) {
        if (key.equals("watch_hands")) {
            String pointerId = sp.getString("watch_hands", "1");
            // "1" maps to index 0; a non-numeric value makes parseInt throw NumberFormatException.
            int index = Integer.parseInt(pointerId) - 1;
            // An index outside the table leaves the current textures unchanged.
            if (index >= 0 && index < items.length) {
                second.setTexture(TextureManager.sharedTextureManager().addImage(items[index].second));
                hour.setTexture(TextureManager.sharedTextureManager().addImage(items[index].hour));
                minute.setTexture(TextureManager.sharedTextureManager().addImage(items[index].minute));
                hour_c.setTexture(TextureManager.sharedTextureManager().addImage(items[index].hour_c));
                minute_c.setTexture(TextureManager.sharedTextureManager().addImage(items[index].minute_c));
            }
        } else if (key.equals("hand_color")) {
            // Defaults to opaque red, 0xFFFF0000.
            final int color = sp.getInt("hand_color", 0xFFFF0000);
            hour_c.setColor(new CCColor3B(color));
            // The top byte becomes the opacity, for example 0x80FF0000 gives 128; the unsigned
            // shift keeps it positive.
            hour_c.setOpacity((color & 0xFF000000) >>> 24);
            minute_c.setColor(new CCColor3B(color));
            minute_c.setOpacity((color & 0xFF000000) >>> 24);
        }
    }

    /**
     * Texture paths for one hands style: hour, minute, second and the two coloured overlays.
     */
    private class Item {
        public String hour;
        public String minute;
        public String second;
        public String hour_c;
        public String minute_c;

        public Item(String hour, String minute, String second, String hour_c, String minute_c) {
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            this.hour_c = hour_c;
            this.minute_c = minute_c;
        }
    }
}
