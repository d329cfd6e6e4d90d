/*
 * Covers the Settings tab. It checks sorting, first day of week, theme and language, the About
 * screen, the notification settings, and syncing care events into a calendar. The settings checks
 * change values through the screen, close Settings, call newInstall to clear the in-memory
 * singletons, launch again, and read the values back through SettingsManager, so they check what
 * was stored and not what was held in memory. Work that shows a wait dialog is awaited by polling.
 * The calendar test counts the watering events a flower produces over two months and checks each
 * event's fields.
 */
package com.caldavik.uflowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.FlowersPojo;
import com.caldavik.uflowers.db.flowers.TemplatePojo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import device.Launcher;

public class SettingsTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the work a wait dialog stands for, as a user watching it does. */
    private static void waitFor(Dialog wait) throws InterruptedException {
        // Polls up to 500 times every 10 ms, which is about five seconds. Each idle lets the
        // results of background work reach the main looper and close the dialog. If the dialog is
        // still showing after that, the assertion fails.
        for (int i = 0; i < 500 && wait.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(!wait.isShowing());
    }

    private static int background(Activity activity) {
        // The resource id the main view's background was loaded from, which tells which theme is
        // applied.
        return shadowOf(activity.findViewById(R.id.main_view).getBackground()).getCreatedFromResId();
    }

    @Test
    public void settingsChangeDesignAndLanguageAndComeBackOnANewStart() throws Exception {
        MainActivity main = launch();
        // An own template is stored first, so the language switch can be seen to leave its name
        // unchanged.
        TemplatePojo own = new TemplatePojo();
        own.setName("Mint");
        DatabaseManager.getInstance(null).getFlowersDAO().addTemplate(own);
        SettingsActivity settings = (SettingsActivity) openTab(main, MainActivity.TAB_PREFERENCES);
        // On a new install the list is sorted by added date.
        assertEquals("Added date", text(settings, R.id.kind_of_sorting_id));

        settings.findViewById(R.id.kind_of_sorting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.preferences_kind_of_sorting_placement).performClick();
        assertEquals("Placement", text(settings, R.id.kind_of_sorting_id));
        // The direction and first-day rows each switch their value on every click: ascending to
        // descending, and to Sunday.
        settings.findViewById(R.id.direction_of_sorting).performClick();
        assertEquals("Descending", text(settings, R.id.direction_of_sorting_id));
        settings.findViewById(R.id.first_day_of_week).performClick();
        assertEquals("Sunday", text(settings, R.id.first_day_of_week_id));

        settings.findViewById(R.id.design).performClick();
        Activity design = Launcher.follow(settings);
        // Picking a theme asks first, and confirming shows a second dialog. My flowers then uses
        // the main_background1 drawable for Theme 2.
        design.findViewById(R.id.theme_2).performClick();
        assertTrue(texts(dialog()).contains("Apply this theme?"));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(texts(dialog()).contains("The theme is applied"));
        Launcher.close();
        assertEquals("Theme 2", text(settings, R.id.design_id));
        assertEquals(R.drawable.main_background1, background(openTab(main, MainActivity.TAB_MY_FLOWERS)));

        settings = (SettingsActivity) openTab(main, MainActivity.TAB_PREFERENCES);
        // Each click on the language row switches between English and Russian and shows a wait
        // dialog while the change runs.
        settings.findViewById(R.id.language).performClick();
        waitFor(ShadowDialog.getLatestDialog());
        assertTrue(Launcher.screen(main), Launcher.screen(main).startsWith("Tabs: [Дела] [Календарь] [Мои цветы] [Каталог] [Настройки]"));
        assertEquals("Сортировка", text(settings, R.id.sorting));
        assertEquals("Месту", text(settings, R.id.kind_of_sorting_id));
        assertEquals("Русский", text(settings, R.id.language_id));
        assertEquals("Напоминания", text(settings, R.id.notification));
        CatalogActivity catalog = (CatalogActivity) openTab(main, MainActivity.TAB_CATALOG);
        // After the switch, the built-in templates are renamed and sorted again. Mint keeps its
        // name and comes first, since Latin letters sort before Cyrillic. The preset locations are
        // stored in Russian too.
        assertEquals(Arrays.asList("Mint", "Алоэ", "Бегония", "Роза", "Фикус", "Цикламен"), names(catalog));
        assertTrue(DatabaseManager.getInstance(null).getAdditionalDAO().getAdditionalDataByType("location").contains("Кухня"));

        // leaving Settings saves them; a new start reads them back
        settings = (SettingsActivity) openTab(main, MainActivity.TAB_PREFERENCES);
        // Opening About leaves Settings, which saves the settings. newInstall then clears the
        // singletons but not the stored data.
        shadowOf(settings).clickMenuItem(R.id.settings_about);
        Launcher.follow(settings);
        newInstall();
        main = launch();
        assertTrue(Launcher.screen(main).startsWith("Tabs: [Дела]"));
        // getInstance(null) returns the SettingsManager created by the new launch, loaded from
        // what was saved.
        SettingsManager saved = SettingsManager.getInstance(null);
        assertEquals(SettingsManager.KindOfSorting.PLACEMENT, saved.getKindOfSortingInt());
        assertEquals(SettingsManager.SORT_DIRECTION_DESC, saved.getDirectionOfSortingString());
        assertEquals(SettingsManager.FirstDayOfWeek.SUNDAY, saved.getFirstDayOfWeekInt());
        assertEquals(SettingsManager.Theme.THEME2, saved.getThemeInt());
        assertEquals(SettingsManager.Language.RUSSIAN, saved.getLanguageInt());

        // and back to English
        settings = (SettingsActivity) openTab(main, MainActivity.TAB_PREFERENCES);
        // A second click switches back, and the templates are sorted again by their English names.
        settings.findViewById(R.id.language).performClick();
        waitFor(ShadowDialog.getLatestDialog());
        assertTrue(Launcher.screen(main).startsWith("Tabs: [ToDo]"));
        assertEquals(Arrays.asList("Aloe", "Begonia", "Cyclamen", "Mint", "Rose", "Weeping fig"),
                names((CatalogActivity) openTab(main, MainActivity.TAB_CATALOG)));
    }

    @Test
    public void aboutShowsMailAndSiteAsLinks() {
        SettingsActivity settings = (SettingsActivity) openTab(launch(), MainActivity.TAB_PREFERENCES);
        shadowOf(settings).clickMenuItem(R.id.settings_about);
        Activity about = Launcher.follow(settings);
        // getUrls returns the link spans that the text views hold, so each view shows its address
        // as a tappable link.
        assertEquals("mailto:info@uflowers.example", ((TextView) about.findViewById(R.id.about_mail)).getUrls()[0].getURL());
        assertEquals("http://www.uflowers.example", ((TextView) about.findViewById(R.id.about_site)).getUrls()[0].getURL());
    }

    @Test
    public void notificationSettingsAreSavedOnLeavingTheirScreen() throws Exception {
        MainActivity main = launch();
        SettingsActivity settings = (SettingsActivity) openTab(main, MainActivity.TAB_PREFERENCES);
        settings.findViewById(R.id.notification).performClick();
        Activity notification = Launcher.follow(settings);
        ToggleButton sound = (ToggleButton) notification.findViewById(R.id.toggle_sound);
        TimePicker time = (TimePicker) notification.findViewById(R.id.TimePicker);
        // On a new install, sound is off and the reminder hour is 11.
        assertTrue(!sound.isChecked());
        assertEquals(11, (int) time.getCurrentHour());
        sound.performClick();
        time.setCurrentHour(7);
        time.setCurrentMinute(5);
        // Closing the notification screen is what saves the changes.
        Launcher.close();

        newInstall();
        settings = (SettingsActivity) openTab(launch(), MainActivity.TAB_PREFERENCES);
        settings.findViewById(R.id.notification).performClick();
        notification = Launcher.follow(settings);
        assertTrue(((ToggleButton) notification.findViewById(R.id.toggle_sound)).isChecked());
        assertTrue(!((ToggleButton) notification.findViewById(R.id.toggle_notification)).isChecked());
        assertEquals(7, (int) ((TimePicker) notification.findViewById(R.id.TimePicker)).getCurrentHour());
        // The stored time is hour and minute, each padded to two digits, so 7 and 5 give 07:05.
        assertEquals("07:05", SettingsManager.getInstance(null).getNotificationString());
    }

    @Test
    public void syncWritesCareEventsIntoThePickedCalendar() throws Exception {
        MainActivity main = launch();
        // Rose is watered every 3 days. Its spraying (0) and fertilizer (-1) intervals add no
        // events, since the checks below expect watering events only.
        FlowersPojo rose = flower("Rose", "Kitchen", 3, 0, -1);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // sprayed 10 days before this month and then in 100 days: nothing to sync
        FlowersPojo rare = flower("Rare", "Hall", 0, 100, 0);
        // 86400000 ms is one day.
        rare.setSprayingStartDate(first.getTimeInMillis() - 10 * 86400000L);
        DatabaseManager.getInstance(null).getFlowersDAO().updateFlower(rare);
        SettingsActivity settings = (SettingsActivity) openTab(main, MainActivity.TAB_PREFERENCES);
        settings.findViewById(R.id.synchronize_with_calendar_email).performClick();
        GoogleCalendarActivity sync = (GoogleCalendarActivity) Launcher.follow(settings);
        // The sync screen lists the two calendars that Launcher.calendar provides.
        assertEquals(2, sync.getListAdapter().getCount());
        // Menu.FIRST is the sync action. With no calendar selected it shows a dialog and writes
        // nothing.
        shadowOf(sync).clickMenuItem(android.view.Menu.FIRST);
        assertTrue(texts(dialog()).contains("No calendar is selected"));
        assertEquals(0, Launcher.calendar.events().size());

        // Row 1 is the Work calendar. Clicking it selects that calendar, whose id is "2" in every
        // event written afterwards.
        TextView work = (TextView) sync.getListAdapter().getView(1, null, sync.getListView()).findViewById(R.id.calendar_label);
        assertEquals("Work", work.getText().toString());
        work.performClick();
        shadowOf(sync).clickMenuItem(android.view.Menu.FIRST);
        waitFor(ShadowDialog.getLatestDialog());

        List<ContentValues> events = Launcher.calendar.events();
        // Days are counted as whole days since the epoch by integer division, for the start and
        // for each event alike.
        long startDay = rose.getWateringStartDate().getFieldValue() / 86400000L;
        Calendar end = (Calendar) first.clone();
        // The window runs from the 1st of this month for two months.
        end.add(Calendar.MONTH, 2);
        List<Long> days = new ArrayList<>();
        for (ContentValues event : events) {
            assertEquals("2", event.getAsString("calendar_id"));
            assertEquals("Rose - Watering", event.getAsString("title"));
            assertEquals("Kitchen", event.getAsString("eventLocation"));
            assertEquals(TimeZone.getDefault().getID(), event.getAsString("eventTimezone"));
            // Each event lasts 15 minutes.
            assertEquals(15 * 60 * 1000L, event.getAsLong("dtend") - event.getAsLong("dtstart"));
            days.add(event.getAsLong("dtstart") / 86400000L);
        }
        long firstDay = first.getTimeInMillis() / 86400000L;
        long lastDay = end.getTimeInMillis() / 86400000L;
        long expected = 0;
        // A day in the window expects an event if it is on or after the start and a multiple of 3
        // days after it. For example, a start on day 100 gives events on days 100, 103, 106 and so
        // on. Because the count must match exactly, the Rare flower adds no events.
        for (long day = firstDay; day < lastDay; day++) {
            if (day >= startDay && (day - startDay) % 3 == 0) {
                expected++;
                assertTrue(day + " in " + days, days.contains(day));
            }
        }
        assertEquals(expected, days.size());

        // Menu.FIRST + 1 closes the sync screen.
        shadowOf(sync).clickMenuItem(android.view.Menu.FIRST + 1);
        assertTrue(sync.isFinishing());
    }
}
