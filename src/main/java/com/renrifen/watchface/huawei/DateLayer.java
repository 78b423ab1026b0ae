/*
 * Date panel: a date sprite and three black labels for yesterday, today and tomorrow. Each draw
 * reads the calendar and sets the day-of-month strings. updateConfig picks the sprite texture from
 * the date style and hands style. Style 1 shows only today's label over the sprite; other styles
 * stack all three vertically.
 */
package com.renrifen.watchface.huawei;

import android.content.SharedPreferences;
import android.graphics.Canvas;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.nodes.Label;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;

import java.util.Calendar;

public class DateLayer extends Layer {
    private Sprite date;
    private Label d1;
    private Label d2;
    private Label d3;

    public static DateLayer node() {
        return new DateLayer();
    }

    protected DateLayer() {
        date = Sprite.sprite("huawei/date/1_1.png");
        d1 = Label.label(" ", "font.ttf", 32F);
        d2 = Label.label(" ", "font.ttf", 32F);
        d3 = Label.label(" ", "font.ttf", 32F);

        d1.setColor(new CCColor3B(0, 0, 0));
        d2.setColor(new CCColor3B(0, 0, 0));
        d3.setColor(new CCColor3B(0, 0, 0));

        addChild(date);
        addChild(d1);
        addChild(d2);
        addChild(d3);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Calendar arithmetic crosses month ends: on the 1st, tomorrow is 02 and yesterday is the
        // previous month's last day, such as 31.
        Calendar c = Calendar.getInstance();
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        d2.setString(String.format("%02d", dayOfMonth));
        c.add(Calendar.DAY_OF_MONTH, 1);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        d3.setString(String.format("%02d", dayOfMonth));

        // Minus two, because c was already moved to tomorrow.
        c.add(Calendar.DAY_OF_MONTH, -2);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        d1.setString(String.format("%02d", dayOfMonth));
    }

    public void updateConfig(SharedPreferences sp, String key) {
        // Both keys trigger the reload because the file name combines the two ids.
        if (key.equals("watch_hands") || key.equals("date")) {
            String dateId = sp.getString("date", "1");
            String handsId = sp.getString("watch_hands", "1");
            // For example, date "2" with hands "1" gives huawei/date/2_1.png.
            String file = String.format("huawei/date/%s_%s.png", dateId, handsId);

            date.setTexture(TextureManager.sharedTextureManager().addImage(file));

            if (dateId.equals("1")) {
                date.setPosition(325.5F, 199F);
                d2.setPosition(325.5F, 199F);
                d1.setVisible(false);
                d3.setVisible(false);
            } else {
                // Today's label sits 10 to the right of the sprite, with yesterday 32 above and
                // tomorrow 32 below, all near x 334.
                date.setPosition(334F, 199.5F);
                d2.setPosition(344F, 199.5F);
                d1.setPosition(334F, 167.5F);
                d3.setPosition(334F, 231.5F);

                d1.setVisible(true);
                d3.setVisible(true);
            }
        }
    }
}
