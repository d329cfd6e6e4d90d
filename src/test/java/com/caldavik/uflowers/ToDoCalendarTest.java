/*
 * Checks the to-do list and the month calendar against flowers whose care intervals and start
 * dates each test sets relative to now. The to-do tab lists the cares due over the next five days
 * under date headers, the calendar marks its cells with care flags, and taps on it open a day's
 * list or a flower's page. The grid's first column follows the first-day-of-week setting. rows
 * flattens each list row into one string so that whole lists can be compared. Each activity opened
 * by a tap is reached with Launcher.follow and closed with Launcher.close before the test goes on.
 */
package com.caldavik.uflowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caldavik.uflowers.api.CalendarCell;
import com.caldavik.uflowers.api.CalendarModel;
import com.caldavik.uflowers.api.CalendarView;
import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.FlowersPojo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import device.Launcher;

public class ToDoCalendarTest extends AppTest {
    /**
     * One day in milliseconds, 86,400,000; it is a long, so daysAgo * DAY is computed in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** A flower whose three cares started the given number of days ago. */
    private static FlowersPojo flower(String name, int watering, int spraying, int fertilizer, int daysAgo) {
        // The database manager is created with the application before any flower is written, as
        // dropsFollowTheStartBeforeAndInsideTheMonth also does before it calls getInstance(null).
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        FlowersPojo flower = flower(name, "Kitchen", watering, spraying, fertilizer);
        // A negative daysAgo moves the start into the future: -2 gives now plus 172,800,000 ms.
        startedAt(flower, System.currentTimeMillis() - daysAgo * DAY);
        return flower;
    }

    /**
     * Formats the date fromToday days from now as dd.MM.yyyy, the form the to-do headers are
     * compared against; day(0) is today's date.
     */
    private static String day(int fromToday) {
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + fromToday * DAY));
    }

    /**
     * Each row view is built fresh, with no view to reuse. Its visible texts are trimmed and its
     * line breaks joined by " / ", so lines "1", "Fern", "Watering" become "1 / Fern / Watering".
     */
    private static List<String> rows(ToDoAvtivity todo) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = todo.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            StringBuilder out = new StringBuilder();
            Launcher.texts(adapter.getView(i, null, todo.getListView()), out);
            rows.add(out.toString().trim().replaceAll("\\s*\\n\\s*", " / "));
        }
        return rows;
    }

    @Test
    public void toDoListsTheNextFiveDaysCaresUnderDateHeaders() {
        flower("Fern", 2, 0, -1, 0);
        flower("Palm", 5, 4, 0, 1);
        MainActivity main = launch();
        ToDoAvtivity todo = (ToDoAvtivity) main.getLocalActivityManager().getCurrentActivity();
        // Fern waters every 2 days from today, giving days 0, 2 and 4. Palm started a day ago, so
        // it sprays at -1 + 4 = day 3 and waters at -1 + 5 = day 4. Day 1 has no care and so gets
        // no header.
        assertEquals(Arrays.asList(day(0), "1 / Fern / Watering", day(2), "1 / Fern / Watering", day(3), "2 / Palm / Spraying",
                day(4), "1 / Fern / Watering", "2 / Palm / Watering"), rows(todo));

        // Row 0 is a date header, so tapping it starts nothing.
        tapItem(todo.getListView(), 0);
        assertNull(shadowOf(todo).getNextStartedActivity());
        // Row 5 is Palm's spraying row under day(3), so tapping it opens Palm's page.
        tapItem(todo.getListView(), 5);
        FlowerActivity page = (FlowerActivity) Launcher.follow(todo);
        assertEquals("Palm", ((TextView) page.findViewById(R.id.flower_name)).getText().toString());
        Launcher.close();

        // Back on the to-do tab asks before exiting: the negative button keeps the activity, and
        // the positive one finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        todo.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(texts(dialog()).contains("Exit the application?"));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(!todo.isFinishing());
        todo.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(todo.isFinishing());
    }

    @Test
    public void toDoNamesCaresInOrderAndSkipsNeverAndEmptyDays() {
        flower("Mint", 1, 1, 1, 3);
        flower("Cactus", 0, -1, 0, 0);
        flower("Later", 2, 2, 2, -2);
        ToDoAvtivity todo = (ToDoAvtivity) launch().getLocalActivityManager().getCurrentActivity();
        // Mint has every care every day, so each of the 5 days has a header and a Mint row. Cactus
        // never appears. Later is due only on days 2 and 4: 5 + 5 + 2 = 12 rows.
        assertEquals(12, rows(todo).size());
        // Index 1 is the first row under today's header; all three cares are joined in the order
        // watering, spraying, fertilizer.
        assertEquals("1 / Mint / Watering, spraying, fertilizer", rows(todo).get(1));
        // cares that start in two days are not due before then
        assertEquals(rows(todo).indexOf(day(2)) + 2, rows(todo).indexOf("3 / Later / Watering, spraying, fertilizer"));
    }

    @Test
    public void calendarMarksCaresMovesMonthsAndOpensADay() {
        flower("Fern", 3, 0, 0, 0);
        MainActivity main = launch();
        CalendarActivity calendar = (CalendarActivity) openTab(main, MainActivity.TAB_CALENDAR);
        CalendarView view = (CalendarView) calendar.findViewById(R.id.calendarId);
        CalendarModel model = view.getCalendarModel();
        Calendar now = Calendar.getInstance();
        // Only enabled cells are searched, because the disabled cells for other months' days can
        // carry the same day number.
        int today = index(model, now.get(Calendar.DAY_OF_MONTH));
        // The actions are compared whole, so today must carry the watering flag and no other.
        assertEquals(CalendarCell.WATER, model.getCalendarCells()[today].getActions());
        assertEquals(0, model.getCalendarCells()[today + 1].getActions());
        int next = today + 3;
        // Today + 3 may fall in the next month, where the cell is disabled, so it is checked only
        // when enabled.
        if (model.getCalendarCells()[next].isEnable()) {
            assertEquals(CalendarCell.WATER, model.getCalendarCells()[next].getActions());
        }

        // the gallery shows today's flowers and opens a flower's page
        Gallery gallery = (Gallery) calendar.findViewById(R.id.gallery);
        // One gallery item: Fern, the only flower due today.
        assertEquals(1, gallery.getAdapter().getCount());
        gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, gallery.getAdapter().getItemId(0));
        assertEquals("Fern", ((TextView) Launcher.follow(calendar).findViewById(R.id.flower_name)).getText().toString());
        Launcher.close();

        // a day with cares lists that day's flowers with their drops, without a menu
        tap(view, today % 7, today / 7);
        CatalogActivity dayList = (CatalogActivity) Launcher.follow(calendar);
        assertEquals(Arrays.asList("Fern"), names(dayList));
        String date = model.getDayTodayDateString();
        assertEquals(date, ((TextView) dayList.findViewById(R.id.catalog_day)).getText().toString());
        View row = dayList.getSimpleAdapter().getView(0, null, dayList.getListView());
        assertEquals(View.VISIBLE, row.findViewById(R.id.catalog_drop_watering).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.catalog_drop_spraying).getVisibility());
        RoboMenu menu = new RoboMenu(dayList);
        dayList.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
        Launcher.close();

        // "Today" does the same for today
        int bottom = view.getHeight() - 5;
        touch(view, 10, bottom);
        assertEquals(date, ((TextView) Launcher.follow(calendar).findViewById(R.id.catalog_day)).getText().toString());
        Launcher.close();

        // the arrows move a month at a time, across the year's end both ways
        int month = model.getMonth();
        int year = model.getYear();
        for (int i = 0; i < 12; i++) {
            touch(view, view.getWidth() - 10, 10);
        }
        assertEquals(month, model.getMonth());
        assertEquals(year + 1, model.getYear());
        for (int i = 0; i < 13; i++) {
            touch(view, 10, 10);
        }
        // Starting from January (0): (0 + 11) % 12 = 11, December, in the year before.
        assertEquals((month + 11) % 12, model.getMonth());
        assertEquals(month == 0 ? year - 1 : year, model.getYear());
    }

    /**
     * Returns the grid index of the enabled cell showing that day, and fails the test when none
     * does.
     */
    private static int index(CalendarModel model, int dayOfMonth) {
        for (int i = 0; i < model.getCalendarCells().length; i++) {
            CalendarCell cell = model.getCalendarCells()[i];
            if (cell.isEnable() && cell.getValue() == dayOfMonth) {
                return i;
            }
        }
        throw new AssertionError();
    }

    /**
     * The tap goes to the centre of a cell, with the test assuming cells are a seventh of the
     * width, rows at most 64 px high, and a header 40 dp tall. With a width of 700 and density 1,
     * column 3, row 2 is hit at x = 350, y = 40 + 128 + 32 = 200.
     */
    private static void tap(CalendarView view, int column, int row) {
        int cell = view.getWidth() / 7;
        int height = Math.min(cell, 64);
        int header = (int) (40 * view.getResources().getDisplayMetrics().density);
        touch(view, column * cell + cell / 2, header + row * height + height / 2);
    }

    /**
     * Only an up event is sent, with both times 0, and the main looper is then idled so that
     * anything the tap posted, such as starting an activity, has run.
     */
    private static void touch(View view, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void gridStartsOnTheWeekStartFromSettings() {
        // The second argument selects a Sunday start. With a Monday start, Monday is column 0 and
        // Sunday is column 6. With a Sunday start, Sunday is column 0 and Monday is column 1.
        assertEquals(0, CalendarModel.getStartIndexOfDay(Calendar.MONDAY, false));
        assertEquals(6, CalendarModel.getStartIndexOfDay(Calendar.SUNDAY, false));
        assertEquals(1, CalendarModel.getStartIndexOfDay(Calendar.MONDAY, true));
        assertEquals(0, CalendarModel.getStartIndexOfDay(Calendar.SUNDAY, true));

        MainActivity main = launch();
        SettingsActivity settings = (SettingsActivity) openTab(main, MainActivity.TAB_PREFERENCES);
        // One click switches the week start to Sunday, as the assertions below expect.
        settings.findViewById(R.id.first_day_of_week).performClick();
        CalendarActivity calendar = (CalendarActivity) openTab(main, MainActivity.TAB_CALENDAR);
        CalendarView view = (CalendarView) calendar.findViewById(R.id.calendarId);
        assertTrue(view.getCalendarModel().isFirstSunday());
        assertEquals("Sun", view.getWeekNames()[0]);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.SUNDAY is 1, so a month that begins on a Wednesday (4) starts in column 3.
        int column = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        CalendarCell[] cells = view.getCalendarModel().getCalendarCells();
        assertEquals(1, cells[column].getValue());
        assertTrue(cells[column].isEnable());
        // The cell before the 1st belongs to the previous month and must be disabled, unless the
        // 1st sits in column 0.
        assertTrue(column == 0 || !cells[column - 1].isEnable());
    }

    @Test
    public void dropsFollowTheStartBeforeAndInsideTheMonth() {
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        Calendar march = Calendar.getInstance();
        march.set(2026, Calendar.MARCH, 1, 12, 0, 0);
        FlowersPojo before = flower("Before", "", 3, 0, 0);
        before.setWateringStartDate(march.getTimeInMillis() - 10 * DAY);
        FlowersPojo inside = flower("Inside", "", 0, 5, 0);
        inside.setSprayingStartDate(march.getTimeInMillis() + 9 * DAY);
        FlowersPojo after = flower("After", "", 0, 0, 4);
        after.setFertilizerStartDate(march.getTimeInMillis() + 19 * DAY);
        FlowersPojo rare = flower("Rare", "", 0, 90, 0);
        rare.setSprayingStartDate(march.getTimeInMillis() - 40 * DAY);
        for (FlowersPojo flower : Arrays.asList(before, inside, after, rare)) {
            // Writes the start dates set above back to the stored flowers, so that the model built
            // next reads them.
            DatabaseManager.getInstance(null).getFlowersDAO().updateFlower(flower);
        }

        // A fixed date, 15 March 2026, keeps the marks independent of the real clock.
        CalendarModel model = new CalendarModel(2026, Calendar.MARCH, 15);
        model.today(true);
        List<Integer> watered = new ArrayList<>();
        List<Integer> sprayed = new ArrayList<>();
        List<Integer> fertilized = new ArrayList<>();
        for (CalendarCell cell : model.getCalendarCells()) {
            // The actions are a bit set, so each care flag is tested on its own with a mask.
            if (cell.isEnable() && (cell.getActions() & CalendarCell.WATER) != 0) watered.add(cell.getValue());
            if (cell.isEnable() && (cell.getActions() & CalendarCell.SPRAY) != 0) sprayed.add(cell.getValue());
            if (cell.isEnable() && (cell.getActions() & CalendarCell.FERTIL) != 0) fertilized.add(cell.getValue());
        }
        // Watering starts on 19 February and repeats every 3 days: 22 and 25 February, 28
        // February, then 3 March (February 2026 has 28 days), and so on to the 30th.
        assertEquals(Arrays.asList(3, 6, 9, 12, 15, 18, 21, 24, 27, 30), watered);
        // a start after today's day number counts, and an interval that no day of the month meets marks none
        assertEquals(Arrays.asList(10, 15, 20, 25, 30), sprayed);
        // Fertilizing starts on 20 March and repeats every 4 days: 20, 24, 28. Rare, 40 days
        // before March with a 90-day interval, is next due 50 days into March, so it marks
        // nothing.
        assertEquals(Arrays.asList(20, 24, 28), fertilized);
        // On the 15th, Before is watered and Inside is sprayed, giving two flowers.
        assertEquals(2, model.getTodayFlowersInfo().size());
    }
}
