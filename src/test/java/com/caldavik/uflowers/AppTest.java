package com.caldavik.uflowers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.FlowersPojo;
import com.caldavik.uflowers.strategies.FlowerStrategy;
import com.caldavik.uflowers.strategies.FlowerTemplateStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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
    public void closeDatabase() throws Exception {
        if (instance(DatabaseManager.class).get(null) != null) {
            DatabaseManager.getInstance(null).close();
        }
        Locale.setDefault(Locale.ENGLISH);
    }

    private static void reset(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            instance(type).set(null, null);
        }
    }

    private static Field instance(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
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
        Launcher.idle();
    }

    /** Opens the page that a menu item of a list starts. */
    protected static FlowerActivity openFromMenu(CatalogActivity list, int item) {
        shadowOf(list).clickMenuItem(item);
        return (FlowerActivity) Launcher.follow(list);
    }

    /** Taps an item of a list, as a finger on its row does. */
    protected static void tapItem(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Taps a row of a flower or template page. */
    protected static void tapRow(FlowerActivity page, int group, int child) {
        page.onChildClick(page.getExpandableListView(), null, group, child, 0);
        idle();
    }

    /** Picks a picture file for the picture row of a page, as the gallery hands it back. */
    protected static void fromGallery(FlowerActivity page, File picture) {
        tapRow(page, 0, 0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "From gallery").performClick();
        Launcher.answer(page, Activity.RESULT_OK, new Intent().setData(Launcher.media.add(picture.getPath())));
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The value that a group of a flower or template page shows in its first row. */
    protected static Object row(FlowerActivity page, int group) {
        return page.getChildrenList().get(group).get(0).get(IStrategy.KEY_ATTRIBUTE_VALUE);
    }

    /** Types into the open dialog's text box and presses its Yes. */
    protected static void type(String text) {
        AlertDialog dialog = dialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The first view of a type under a view, or the view with that text when one is given. */
    protected static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    protected static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the value picker's row that shows the given text; the picker returns it. */
    protected static void pick(SelectOneOfActivity picker, String shown) {
        for (int i = 0; i < picker.getList().size(); i++) {
            if (shown.equals(picker.getList().get(i).get(SelectOneOfActivity.KEY_VALUE))) {
                tapItem(picker.getListView(), i);
                Launcher.close();
                return;
            }
        }
        throw new AssertionError(shown + " not in " + picker.getList());
    }

    /** Names that a catalog list shows, in its order. */
    protected static List<String> names(CatalogActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getSimpleAdapter().getCount(); i++) {
            View row = list.getSimpleAdapter().getView(i, null, list.getListView());
            names.add(((TextView) row.findViewById(R.id.catalog_item_name)).getText().toString());
        }
        return names;
    }

    /** Stores a flower as the create page does. */
    protected static FlowersPojo flower(String name, String location, int watering, int spraying, int fertilizer) {
        FlowersPojo flower = new FlowersPojo();
        flower.setName(name);
        flower.setLocation(location);
        flower.setWateringInt(watering);
        flower.setSprayingInt(spraying);
        flower.setFertilizerInt(fertilizer);
        DatabaseManager.getInstance(null).getFlowersDAO().addFlower(flower);
        return flower;
    }

    /** Stores that all three cares of a flower started at the given time. */
    protected static void startedAt(FlowersPojo flower, long start) {
        flower.setWateringStartDate(start);
        flower.setSprayingStartDate(start);
        flower.setFertilizerStartDate(start);
        DatabaseManager.getInstance(null).getFlowersDAO().updateFlower(flower);
    }

    /** Texts that the visible views under a view show. */
    protected static String texts(Activity activity) {
        return texts(activity.getWindow());
    }

    protected static String texts(android.app.Dialog dialog) {
        return texts(dialog.getWindow());
    }

    private static String texts(android.view.Window window) {
        StringBuilder out = new StringBuilder();
        Launcher.texts(window.getDecorView(), out);
        return out.toString();
    }
}
