/*
 * Covers the My flowers tab. It creates a flower by hand with a picture, a name, picked values and
 * intervals, and checks that a name is required and that back asks only after a change. A stored
 * flower's page restarts its care from today and reloads after an edit. The list follows the sort
 * settings and the search text, and a long press deletes a row. The value picker marks the current
 * value and stores new values. Flowers are either created through the UI or stored directly with
 * the AppTest flower helper, and the results are checked both on screen and through the
 * FlowersDAO.
 */
package com.caldavik.uflowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.FlowersDAO;
import com.caldavik.uflowers.db.flowers.FlowersPojo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collection;

import device.Launcher;

public class MyFlowersTest extends AppTest {

    /**
     * Only called after launch(), which brings up the shared DatabaseManager.
     */
    private static FlowersDAO dao() {
        return DatabaseManager.getInstance(null).getFlowersDAO();
    }

    @Test
    public void createAFlowerWithPictureNamePickedValuesAndIntervals() throws Exception {
        MainActivity main = launch();
        CatalogActivity my = (CatalogActivity) openTab(main, MainActivity.TAB_MY_FLOWERS);
        FlowerActivity page = openFromMenu(my, R.id.flower_add_manually);

        // two pictures of the same name from two folders: the second one is the flower's
        fromGallery(page, picture("sill", 40));
        // Both files are named rose.png but sit in different folders, with widths of 40 and 80.
        // The final assertion expects width 8 in the stored copy, which only the 80-pixel pick
        // should lead to.
        fromGallery(page, picture("shelf", 80));
        // On the flower create page, group 1 is the name, group 2 the location and group 3 the
        // watering interval.
        tapRow(page, 1, 0);
        type("Rose on the sill");
        tapRow(page, 2, 0);
        pick((SelectOneOfActivity) Launcher.follow(page), "Kitchen");
        tapRow(page, 3, 0);
        pick((SelectOneOfActivity) Launcher.follow(page), "every 3 days");
        assertEquals("every 3 days", row(page, 3));

        shadowOf(page).clickMenuItem(R.id.menu_flower_create);
        Launcher.close();
        assertEquals(Arrays.asList("Rose on the sill"), names(my));
        assertTrue(texts(dialog()).contains("The flower is added to My flowers"));
        // Exactly one flower exists at this point, so the first one returned is the one just
        // created.
        FlowersPojo stored = dao().getAllFlowers(null).iterator().next();
        assertEquals("Kitchen", stored.getLocation().getFieldValue());
        assertEquals(3, (int) stored.getWateringInt().getFieldValue());
        // The picture is stored as a JPEG named after the picked file, not as the PNG that was
        // picked.
        assertTrue(stored.getImageURI().getFieldValue().endsWith("rose.jpg"));
        assertEquals(8, BitmapFactory.decodeFile(stored.getImageURI().getFieldValue()).getWidth());
    }

    /** A rose.png of the given width in a folder of the given name. */
    private static File picture(String folder, int width) throws Exception {
        // Puts the file under the app cache dir. mkdirs is needed because the folder is new for
        // each name.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), folder + "/rose.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank bitmap, 30 pixels high, saved as a lossless PNG.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    @Test
    public void createNeedsANameAndBackAsksOnlyAfterAChange() {
        MainActivity main = launch();
        CatalogActivity my = (CatalogActivity) openTab(main, MainActivity.TAB_MY_FLOWERS);
        FlowerActivity page = openFromMenu(my, R.id.flower_add_manually);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With nothing changed, back either is handled or finishes the page, and in both cases no
        // dialog appears.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back) || page.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        tapRow(page, 1, 0);
        // A name of only spaces counts as no name: create is refused and nothing is stored.
        type("   ");
        shadowOf(page).clickMenuItem(R.id.menu_flower_create);
        assertTrue(texts(dialog()).contains("Please set the name"));
        assertEquals(0, dao().getAllFlowers(null).size());

        // The name row has now been edited, so back asks before discarding.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(texts(dialog()).contains("Leave without saving?"));
    }

    @Test
    public void flowerPageRestartsCareFromTodayAndReloadsAfterEdit() {
        MainActivity main = launch();
        // Watering every 3 days, spraying every 7 and fertilizing every 14.
        FlowersPojo rose = flower("Rose", "Kitchen", 3, 7, 14);
        // 1000 ms after the epoch, so any restart from today differs from it.
        long longAgo = 1000L;
        startedAt(rose, longAgo);
        CatalogActivity my = (CatalogActivity) openTab(main, MainActivity.TAB_MY_FLOWERS);
        tapItem(my.getListView(), 0);
        FlowerActivity page = (FlowerActivity) Launcher.follow(my);
        assertTrue(texts(page).contains("Kitchen"));
        // On a flower's own page, group 0 starts with the watering interval.
        assertEquals("every 3 days", row(page, 0));

        // Tapping a care row offers to restart that care. The neutral button confirms it, and only
        // the watering start date changes, while spraying keeps the old value.
        tapRow(page, 0, 0);
        assertTrue(texts(dialog()).contains("Start watering from today?"));
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        FlowersPojo stored = dao().getFlower(rose.getId().getFieldValue());
        assertNotEquals(longAgo, (long) stored.getWateringStartDate().getFieldValue());
        assertEquals(longAgo, (long) stored.getSprayingStartDate().getFieldValue());

        // The start-all button restarts the remaining two cares as well.
        page.findViewById(R.id.flower_start_all_from_today).performClick();
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        stored = dao().getFlower(rose.getId().getFieldValue());
        assertNotEquals(longAgo, (long) stored.getSprayingStartDate().getFieldValue());
        assertNotEquals(longAgo, (long) stored.getFertilizerStartDate().getFieldValue());

        page.findViewById(R.id.flower_img).performClick();
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class) != null);

        shadowOf(page).clickMenuItem(R.id.menu_flower_edit);
        FlowerActivity edit = (FlowerActivity) Launcher.follow(page);
        tapRow(edit, 0, 0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "From camera").performClick();
        // The camera answer carries its bitmap in the "data" extra. After saving, the picture is
        // stored under a .jpg name.
        Launcher.answer(edit, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        tapRow(edit, 1, 0);
        type("Red rose");
        // Saving closes the edit page and reloads the flower page beneath it with the new name.
        shadowOf(edit).clickMenuItem(R.id.menu_flower_save);
        Launcher.close();
        assertEquals("Red rose", ((TextView) page.findViewById(R.id.flower_name)).getText().toString());
        assertTrue(dao().getFlower(rose.getId().getFieldValue()).getImageURI().getFieldValue().endsWith(".jpg"));
    }

    @Test
    public void myFlowersFollowSortingSearchAndDelete() {
        MainActivity main = launch();
        // Three flowers with different names and locations, so filtering by name and filtering by
        // location give different results.
        flower("Begonia", "Kitchen", 3, 0, 0);
        flower("Aloe", "Window", 3, 0, 0);
        flower("Cactus", "Balcony", 3, 0, 0);

        SettingsActivity settings = (SettingsActivity) openTab(main, MainActivity.TAB_PREFERENCES);
        // Sorting by name, then one click on direction, turns the order to descending: Cactus,
        // Begonia, Aloe.
        settings.findViewById(R.id.kind_of_sorting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.preferences_kind_of_sorting_name).performClick();
        settings.findViewById(R.id.direction_of_sorting).performClick();
        CatalogActivity my = (CatalogActivity) openTab(main, MainActivity.TAB_MY_FLOWERS);
        assertEquals(Arrays.asList("Cactus", "Begonia", "Aloe"), names(my));

        my.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        assertEquals(View.VISIBLE, my.findViewById(R.id.searchBar).getVisibility());
        ((EditText) my.findViewById(R.id.editSearch)).setText("WIN");
        assertEquals(Arrays.asList("Aloe"), names(my));
        ((EditText) my.findViewById(R.id.editSearch)).setText("c");
        assertEquals(Arrays.asList("Cactus", "Begonia"), names(my));
        // Cancelling hides the search bar and restores all three rows.
        my.findViewById(R.id.btnCancelSearch).performClick();
        assertEquals(View.GONE, my.findViewById(R.id.searchBar).getVisibility());
        assertEquals(3, names(my).size());

        ListView list = my.getListView();
        // Position 1 is Begonia. A long press asks first: the negative button keeps the flower and
        // the positive one deletes it.
        longPress(list, 1);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, dao().getAllFlowers(null).size());
        longPress(list, 1);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Cactus", "Aloe"), names(my));
        assertEquals(2, dao().getAllFlowers(null).size());

        // Adding from the catalog does not open a page; it switches to the catalog tab.
        shadowOf(my).clickMenuItem(R.id.flower_add_from_catalog);
        assertEquals(MainActivity.TAB_CATALOG, main.getTabHost().getCurrentTab());
    }

    private static void longPress(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Calls the long-press listener directly, passing the position as the row id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
    }

    /** Opens the value picker of a row, types a new value into it and closes it. */
    private static void addNewValue(FlowerActivity page, int group, String text) {
        // The row tap starts the picker, Launcher.follow returns it, and close pops it after the
        // new value is typed.
        tapRow(page, group, 0);
        Launcher.follow(page).findViewById(R.id.selectoneof_add_new).performClick();
        type(text);
        Launcher.close();
    }

    @Test
    public void valuePickerTicksTheCurrentValueAndAddsNewOnes() {
        MainActivity main = launch();
        CatalogActivity my = (CatalogActivity) openTab(main, MainActivity.TAB_MY_FLOWERS);
        FlowerActivity page = openFromMenu(my, R.id.flower_add_manually);

        // a blank value adds nothing, a new one is stored and returned
        tapRow(page, 2, 0);
        SelectOneOfActivity picker = (SelectOneOfActivity) Launcher.follow(page);
        picker.findViewById(R.id.selectoneof_add_new).performClick();
        // A blank value is rejected and the picker stays open. "Hall" is accepted, and the picker
        // finishes and returns it to the row.
        type(" ");
        assertTrue(!picker.isFinishing());
        type("Hall");
        assertTrue(picker.isFinishing());
        Launcher.close();
        assertEquals("Hall", row(page, 2));
        // New locations are stored as additional data of type "location", so later pickers list
        // them.
        Collection<String> locations = DatabaseManager.getInstance(null).getAdditionalDAO().getAdditionalDataByType("location");
        assertTrue(locations.contains("Hall"));

        // the current value is ticked; a duplicate is ignored and the picker stays open
        tapRow(page, 2, 0);
        picker = (SelectOneOfActivity) Launcher.follow(page);
        assertEquals("Hall", picker.getSelectedValue());
        picker.findViewById(R.id.selectoneof_add_new).performClick();
        // Kitchen is already in the list, so adding it again is ignored and the picker does not
        // finish.
        type("Kitchen");
        assertTrue(!picker.isFinishing());
        Launcher.close();

        // intervals take digits only: "0" means never, leading zeros go
        tapRow(page, 4, 0);
        pick((SelectOneOfActivity) Launcher.follow(page), "every 3 days");
        addNewValue(page, 4, "0");
        assertEquals("never", row(page, 4));
        addNewValue(page, 4, "005");
        assertEquals("every 5 days", row(page, 4));
        // The picker's values 1, 3 and 7 come first, then the added ones in the order they were
        // added. "0" is stored as -1, which shows as never, and "005" is stored as 5.
        assertEquals(Arrays.asList("1", "3", "7", "-1", "5"), DatabaseManager.getInstance(null).getAdditionalDAO().getAdditionalDataByType("spraying"));
    }

    @Test
    public void intervalWordingInBothLanguages() {
        launch();
        Utility utility = Utility.getInstance();
        android.content.Context en = RuntimeEnvironment.getApplication();
        // Both the int and String overloads are checked: DAYS_NEVER, "0" and a non-number all give
        // never.
        assertEquals("never", utility.getIntervalByDayCount(Constants.DAYS_NEVER, en));
        assertEquals("never", utility.getIntervalByDayCount("0", en));
        assertEquals("never", utility.getIntervalByDayCount("x", en));
        assertEquals("every day", utility.getIntervalByDayCount(1, en));
        assertEquals("every 21 days", utility.getIntervalByDayCount(21, en));
        // Changing the qualifiers to ru makes the application context load Russian resources.
        RuntimeEnvironment.setQualifiers("ru");
        android.content.Context ru = RuntimeEnvironment.getApplication();
        assertEquals("никогда", utility.getIntervalByDayCount(0, ru));
        assertEquals("каждый день", utility.getIntervalByDayCount(1, ru));
        // The wording follows Russian plural forms. Numbers ending in 1, except 11, take the
        // singular (21); numbers ending in 2 to 4 take the few form (3, 22); and 5, 11 and 30 take
        // the many form.
        assertEquals("каждые 3 дня", utility.getIntervalByDayCount(3, ru));
        assertEquals("каждые 5 дней", utility.getIntervalByDayCount(5, ru));
        assertEquals("каждые 11 дней", utility.getIntervalByDayCount(11, ru));
        assertEquals("каждый 21 день", utility.getIntervalByDayCount(21, ru));
        assertEquals("каждые 22 дня", utility.getIntervalByDayCount(22, ru));
        assertEquals("каждые 30 дней", utility.getIntervalByDayCount(30, ru));
    }
}
