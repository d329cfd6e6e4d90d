/*
 * Launches the app and checks its first screen and the database it seeds on first start: five tab
 * labels with the to-do tab open, the built-in templates and the additional rows, and Russian tab
 * labels when the device locale is Russian. count reads one number straight from the app's
 * database file.
 */
package com.caldavik.uflowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.Launcher;

public class StartTest extends AppTest {

    @Test
    public void startShowsFiveTabsWithToDoOpenAndSeedsTheDatabase() {
        MainActivity main = launch();
        String screen = Launcher.screen(main);
        // The screen text is passed as the assertion message, so a failure prints everything the
        // open tab showed.
        assertTrue(screen, screen.startsWith("Tabs: [ToDo] [Calendar] [My flowers] [Catalog] [Settings]"));
        assertTrue(screen, screen.contains("(ToDoAvtivity)"));
        assertEquals(5, count("SELECT count(*) FROM templates WHERE custom = 0"));
        assertEquals(24, count("SELECT count(*) FROM additional"));
        // every record read to its last field, every list of the six types
        assertEquals(5, count("SELECT count(*) FROM templates WHERE fertilizer <> '' AND fertilizerInt > 0"));
        assertEquals(6, count("SELECT count(DISTINCT type) FROM additional"));
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianDeviceGetsRussianLabels() {
        String screen = Launcher.screen(launch());
        assertTrue(screen, screen.startsWith("Tabs: [Дела] [Календарь] [Мои цветы] [Каталог] [Настройки]"));
    }

    /**
     * Opens the database file read-only on each call and returns column 0 of the first row; the
     * query must give at least one row, as a count(*) does. The database is closed even when the
     * read throws.
     */
    static int count(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("uflowers.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }
}
