/*
 * Drives the catalog screens through Robolectric with the AppTest helpers and the device Launcher.
 * Each test starts from a new install, launches MainActivity and opens the catalog tab. It then
 * follows each activity the app starts, acts on it, and checks the page it returns to. The
 * built-in templates, searching and the back key are checked, as is turning a template into a
 * flower and the life of an own template: create, edit, mail as a zip, and delete. The last test
 * stores a template through the DAO and reads every field back.
 */
package com.caldavik.uflowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.FlowersDAO;
import com.caldavik.uflowers.db.flowers.FlowersPojo;
import com.caldavik.uflowers.db.flowers.TemplatePojo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import device.Launcher;

public class CatalogTest extends AppTest {

    /**
     * Every test here calls launch() before this, so the shared DatabaseManager is asked for its
     * DAO only once the app has started.
     */
    private static FlowersDAO dao() {
        return DatabaseManager.getInstance(null).getFlowersDAO();
    }

    /**
     * Reads a header TextView of a flower or template page by its view id. A page without that
     * view fails here instead of returning an empty string.
     */
    private static String header(FlowerActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void catalogListsTemplatesByNameSearchesAndOpensOne() {
        // On a new install the catalog holds five built-in templates, listed by name in
        // alphabetical order.
        MainActivity main = launch();
        CatalogActivity catalog = (CatalogActivity) openTab(main, MainActivity.TAB_CATALOG);
        assertEquals(Arrays.asList("Aloe", "Begonia", "Cyclamen", "Rose", "Weeping fig"), names(catalog));
        // Releasing the search key opens the search bar. "benjamina" appears only in the
        // scientific name, so the filter matches more than the label the row shows.
        catalog.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        ((EditText) catalog.findViewById(R.id.editSearch)).setText("benjamina");
        assertEquals(Arrays.asList("Weeping fig"), names(catalog));

        // Position 0 of the filtered list is the one match, so this opens the Weeping fig
        // template.
        tapItem(catalog.getListView(), 0);
        FlowerActivity page = (FlowerActivity) Launcher.follow(catalog);
        assertEquals("Weeping fig", header(page, R.id.flower_name));
        assertEquals("Ficus benjamina", header(page, R.id.flower_name_science));
        assertEquals("Moraceae", header(page, R.id.flower_template_family));
        assertEquals("South-East Asia", header(page, R.id.flower_template_original_from));
        assertEquals("1-2 m", header(page, R.id.flower_template_height));
        // Group 0 starts with the temperature. Group 4 holds the watering text in its first row
        // and the interval in words in its second row.
        assertEquals("16-24 C", row(page, 0));
        assertEquals("Moderate watering", row(page, 4));
        assertEquals("every 4 days", page.getChildrenList().get(4).get(1).get(IStrategy.KEY_ATTRIBUTE_VALUE));
        // Built-in templates have no delete button. The own template in the create-and-delete test
        // does have one.
        assertNull(page.findViewById(R.id.mytemplate_delete));
        // Tapping the picture shows it in a dialog, and Launcher.close dismisses that dialog
        // before the key presses below.
        page.findViewById(R.id.flower_img).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Launcher.close();

        // Back closes the search bar, and only then asks before leaving the app
        catalog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only closes the search bar: no alert is shown and all five
        // templates come back.
        catalog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(5, names(catalog).size());
        // With the search bar already closed, the next back press asks before leaving the app.
        catalog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(texts(dialog()).contains("Exit the application?"));
    }

    @Test
    public void addATemplateToMyFlowersThenCatalogListsEachTemplateOnce() {
        MainActivity main = launch();
        CatalogActivity catalog = (CatalogActivity) openTab(main, MainActivity.TAB_CATALOG);
        // Position 3 in the alphabetical list is Rose.
        tapItem(catalog.getListView(), 3);
        FlowerActivity template = (FlowerActivity) Launcher.follow(catalog);
        // This menu item opens the flower create page already filled from the template. Group 1 is
        // the name and group 3 the watering interval.
        shadowOf(template).clickMenuItem(R.id.menu_template_view_add_to_my_flowers);
        FlowerActivity create = (FlowerActivity) Launcher.follow(template);
        assertEquals("Rose", row(create, 1));
        assertEquals("every 3 days", row(create, 3));
        // Creating closes the create page, and the template page is finishing too. The two
        // Launcher.close calls pop both of them.
        shadowOf(create).clickMenuItem(R.id.menu_flower_create);
        Launcher.close();
        assertTrue(template.isFinishing());
        Launcher.close();

        // After a flower is added, the main activity switches to the My flowers tab. The first
        // dialog's negative button leads to a second, hint dialog.
        assertEquals(MainActivity.TAB_MY_FLOWERS, main.getTabHost().getCurrentTab());
        AlertDialog first = dialog();
        assertTrue(texts(first).contains("The flower is added to My flowers"));
        press(first, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(texts(dialog()).contains("You can correct it in My flowers"));
        // The create page does not show the scientific name or the fertilizer interval (14 days),
        // yet the stored flower still takes them from the template.
        FlowersPojo rose = dao().getAllFlowers(null).iterator().next();
        assertEquals("Rosa", rose.getSienceName().getFieldValue());
        assertEquals(14, (int) rose.getFertilizerInt().getFieldValue());
        assertEquals(Arrays.asList("Rose"), names((CatalogActivity) main.getLocalActivityManager().getCurrentActivity()));

        // Reopening the catalog tab returns the same activity instance, so the catalog reference
        // kept from before is still the live list.
        assertEquals(catalog, openTab(main, MainActivity.TAB_CATALOG));
        // An own template called Basil is sorted in among the built-in ones, and Rose is still
        // listed once after a flower was made from it.
        create = openFromMenu(catalog, R.id.catalog_add);
        tapRow(create, 1, 0);
        type("Basil");
        shadowOf(create).clickMenuItem(R.id.menu_template_create);
        Launcher.close();
        assertEquals(Arrays.asList("Aloe", "Basil", "Begonia", "Cyclamen", "Rose", "Weeping fig"), names(catalog));
    }

    @Test
    public void createEditSendAndDeleteOwnTemplate() throws Exception {
        MainActivity main = launch();
        CatalogActivity catalog = (CatalogActivity) openTab(main, MainActivity.TAB_CATALOG);
        FlowerActivity create = openFromMenu(catalog, R.id.catalog_add);
        // Creating without a name is refused with a dialog, and the page stays open.
        shadowOf(create).clickMenuItem(R.id.menu_template_create);
        assertTrue(texts(dialog()).contains("Please set the name"));
        // On the template create page, group 1 is the name, group 3 the family and group 10 the
        // watering text. Row 1 of group 10 opens the interval picker.
        tapRow(create, 1, 0);
        type("Mint");
        tapRow(create, 3, 0);
        type("Lamiaceae");
        tapRow(create, 10, 0);
        type("Often");
        tapRow(create, 10, 1);
        pick((SelectOneOfActivity) Launcher.follow(create), "every 2 days");
        shadowOf(create).clickMenuItem(R.id.menu_template_create);
        Launcher.close();
        assertTrue(names(catalog).contains("Mint"));
        // After an own template is created, the app offers to mail it. The negative button
        // declines.
        AlertDialog ask = dialog();
        assertTrue(texts(ask).contains("Send the template by mail?"));
        press(ask, AlertDialog.BUTTON_NEGATIVE);

        tapItem(catalog.getListView(), names(catalog).indexOf("Mint"));
        FlowerActivity page = (FlowerActivity) Launcher.follow(catalog);
        assertEquals("Lamiaceae", header(page, R.id.flower_template_family));
        // The view page shows the watering interval in group 4, row 1, while the create page used
        // group 10. The two pages lay out their groups differently.
        assertEquals("every 2 days", page.getChildrenList().get(4).get(1).get(IStrategy.KEY_ATTRIBUTE_VALUE));

        // Group 5 of the edit page is the height. Saving closes the edit page and refreshes the
        // headers of the view page underneath.
        page.findViewById(R.id.mytemplate_edit).performClick();
        FlowerActivity edit = (FlowerActivity) Launcher.follow(page);
        tapRow(edit, 5, 0);
        type("30 cm");
        shadowOf(edit).clickMenuItem(R.id.menu_template_save);
        Launcher.close();
        assertEquals("30 cm", header(page, R.id.flower_template_height));

        page.findViewById(R.id.mytemplate_send).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Launcher.answer hands back the chooser intent the page started. Its EXTRA_INTENT is the
        // ACTION_SEND mail, which carries a zip file as its stream.
        Intent chooser = Launcher.answer(page, Activity.RESULT_OK, null);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        List<String> entries = new ArrayList<>();
        String text = null;
        // Reads every entry but keeps only the last entry's text; the next assertion requires
        // exactly one entry.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.add(entry.getName());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                text = bytes.toString("UTF-8");
            }
        }
        assertEquals(1, entries.size());
        assertTrue(entries.get(0).endsWith(".txt"));
        // Each field is written as "[key]", a newline, then the value, with a blank line between
        // fields. An empty field gives an empty line. The picked "every 2 days" is written as 2,
        // and intervals never set are written as -1.
        assertTrue(text, text.startsWith("\n[name]\nMint\n\n[sienceName]\n\n\n[Family]\nLamiaceae\n"));
        assertTrue(text, text.endsWith("\n[watering]\nOften\n\n[watering interval]\n2\n\n[spraying]\n\n\n[spraying interval]\n-1\n"
                + "\n[fertilizer]\n\n\n[fertilizer interval]\n-1\n"));
        assertTrue(!page.getIntent().hasExtra("filename"));

        // a picture that cannot be read shows as no picture, and the template is not sent without it
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        // Plain text written under a .png name, so the picture cannot be decoded.
        Files.write(broken.toPath(), "not a picture".getBytes());
        page.findViewById(R.id.mytemplate_edit).performClick();
        edit = (FlowerActivity) Launcher.follow(page);
        fromGallery(edit, broken);
        // The picture row keeps its Drawable under "SubGroupPicture"; an unreadable file shows the
        // no_image resource.
        assertEquals(R.drawable.no_image, createdFrom(edit.getChildrenList().get(0).get(0).get("SubGroupPicture")));
        shadowOf(edit).clickMenuItem(R.id.menu_template_save);
        Launcher.close();
        assertEquals(R.drawable.no_image, createdFrom(((ImageView) page.findViewById(R.id.flower_img)).getDrawable()));
        page.findViewById(R.id.mytemplate_send).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // With the picture unreadable, confirming the send starts no activity, so no chooser
        // appears.
        assertNull(shadowOf(page).getNextStartedActivity());

        // Deleting asks first; confirming finishes the page, and the catalog no longer lists Mint.
        page.findViewById(R.id.mytemplate_delete).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        Launcher.close();
        assertTrue(!names(catalog).contains("Mint"));
    }

    private static int createdFrom(Object drawable) {
        // Asks Robolectric's shadow for the resource id the drawable was loaded from.
        return shadowOf((Drawable) drawable).getCreatedFromResId();
    }

    @Test
    public void templateRoundTripKeepsEveryField() {
        launch();
        TemplatePojo template = new TemplatePojo();
        // Every text field gets its own distinct value, so a swapped or dropped field changes the
        // list that is read back.
        String[] values = {"n", "s", "f", "o", "h", "d", "l", "t", "g", "w", "sp", "fe"};
        template.setName(values[0]);
        template.setSienceName(values[1]);
        template.setFamily(values[2]);
        template.setOrigin(values[3]);
        template.setHeight(values[4]);
        template.setDescription(values[5]);
        template.setLighting(values[6]);
        template.setTemperature(values[7]);
        template.setGround(values[8]);
        template.setWateringInt(2);
        template.setWatering(values[9]);
        template.setSprayingInt(3);
        template.setSpraying(values[10]);
        template.setFertilizerInt(4);
        template.setFertilizer(values[11]);
        template.setImageURI("/data/pic.jpg");
        // addTemplate returns the new id, and getTemplate loads a fresh object by that id, so the
        // values come from the database and not from the object above.
        TemplatePojo back = dao().getTemplate(dao().addTemplate(template));
        back.fillFieldsWithActualValues(RuntimeEnvironment.getApplication());
        List<String> read = new ArrayList<>();
        // getSendByEmailFields must list the text fields in the same order as the values array:
        // name through ground, then watering, spraying and fertilizer.
        for (String field : back.getSendByEmailFields()) {
            read.add((String) back.getFields().get(field).getFieldValue());
        }
        assertEquals(Arrays.asList(values), read);
        assertEquals(Arrays.asList(2, 3, 4), Arrays.asList(back.getWateringInt().getFieldValue(),
                back.getSprayingInt().getFieldValue(), back.getFertilizerInt().getFieldValue()));
        assertEquals("/data/pic.jpg", back.getImageURI().getFieldValue());
        // A template stored through addTemplate reads back as a custom template.
        assertTrue(back.isCustomTemplate());
    }
}
