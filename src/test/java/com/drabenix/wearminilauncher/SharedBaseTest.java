/*
 * Robolectric tests that run against a plain Application. Sugar ORM is started before each test
 * and stopped after it. One test saves an AppEntity and finds it again through a query and by id.
 * The other compares a quick-settings title with a string from the app's resources.
 */
package com.drabenix.wearminilauncher;

import android.app.Application;
import android.content.Context;

import com.drabenix.wearminilauncher.common.QuickSettingsEntry;
import com.drabenix.wearminilauncher.common.entity.AppEntity;
import com.orm.SugarContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedBaseTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Sugar must be initialised before any entity is saved or queried.
        SugarContext.init(context);
    }

    @After
    public void tearDown() {
        // Stopped after each test, so every test starts from a fresh database.
        SugarContext.terminate();
    }

    @Test
    public void appEntityIsSavedAndFoundAgain() {
        AppEntity app = new AppEntity("com.example.clock", "com.example.clock.AlarmActivity", "Alarm");
        app.setOnTop(true);
        // save assigns the id that the last assertion uses.
        app.save();

        // Sugar names columns after fields in snake case, so packageName is queried as
        // package_name.
        List<AppEntity> found = AppEntity.find(AppEntity.class, "package_name=? AND activity_name=?",
                "com.example.clock", "com.example.clock.AlarmActivity");
        assertEquals(1, found.size());
        assertEquals("Alarm", found.get(0).getName());
        assertTrue(found.get(0).isOnTop());
        // Lookup by id must return the same row that save created.
        assertEquals(app.getId(), AppEntity.findById(AppEntity.class, app.getId()).getId());
    }

    @Test
    public void quickSettingsTitlesReadThroughCommonRAndAppR() {
        // The first enum constant is taken to be the Wi-Fi entry, whose title must match
        // R.string.handheld_wifi.
        QuickSettingsEntry wifi = QuickSettingsEntry.values()[0];
        assertEquals(context.getString(R.string.handheld_wifi), context.getString(wifi.getTitle()));
    }
}
