package com.caldavik.uflowers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.strategies.FlowerStrategy;
import com.caldavik.uflowers.strategies.FlowerTemplateStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Locale;

import device.Launcher;

/**
 * Base of the app's tests: each starts from a clean app, as after a new install, since the app's
 * singletons outlive one Robolectric test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newInstall() throws Exception {
        reset(DatabaseManager.class, SettingsManager.class, ImageUtility.class, MainActivity.class,
                CatalogActivity.class, ToDoAvtivity.class, CalendarActivity.class);
        FlowerStrategy.getInstance().clearList();
        FlowerTemplateStrategy.getInstance().clearList();
    }

    @After
    public void closeDatabase() {
        DatabaseManager.getInstance(null).close();
        Locale.setDefault(Locale.ENGLISH);
    }

    private static void reset(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected static MainActivity launch() {
        return Launcher.launch();
    }

    protected static Activity openTab(MainActivity main, int tab) {
        main.setTab(tab);
        idle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
