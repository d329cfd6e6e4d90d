/*
 * Runs the calendar screen. On each resume it applies the first-day-of-week setting, registers
 * itself as the calendar's listener, and fills a gallery with images of today's flowers, looked up
 * in the database by their IDs. Tapping a gallery image opens that flower's view screen. Selecting
 * a calendar cell or today opens the catalog limited to that day's flowers, with their per-flower
 * values. The latest created instance is kept in a static field for outside access, and Back asks
 * before leaving the app.
 */
package com.caldavik.uflowers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.caldavik.uflowers.adapters.FlowerImageAdapter;
import com.caldavik.uflowers.api.CalendarCell;
import com.caldavik.uflowers.api.CalendarListener;
import com.caldavik.uflowers.api.CalendarView;
import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.FlowersPojo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CalendarActivity extends Activity implements LocalBasedActivity,
        CalendarListener {
    /**
     * Set in onCreate, so it is null until the first calendar is created and afterwards refers to
     * the most recent one.
     */
    private static CalendarActivity instance = null;
    private static final int DEFAULT_IMAGE_SPACING = 1;
    /**
     * Assigned in onCreate, which runs before onResume reads it.
     */
    private SettingsManager settingsManager;

    public static CalendarActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a first-day change made in settings shows when the user
        // returns to the calendar.
        int firstDayOfWeek = settingsManager.getFirstDayOfWeekInt();
        CalendarView calendarView = (CalendarView) findViewById(R.id.calendarId);
        calendarView.setFirstDaySun(firstDayOfWeek == SettingsManager.FirstDayOfWeek.SUNDAY);
        calendarView.setCalendarListener(this);
        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        Collection<Long> todayFlowersIDs = calendarView.getCalendarModel()
                .getTodayFlowersInfo().keySet();
        // An empty expression means no flowers today; the gallery is then left with whatever
        // adapter it already had.
        String expression = Utility.createFlowersExpression(todayFlowersIDs);
        if (expression.length() > 0) {
            ArrayList<FlowersPojo> flowersResults = (ArrayList<FlowersPojo>) DatabaseManager.getInstance(this)
                    .getFlowersDAO().getFlowers(expression, null);
            FlowerImageAdapter flowerImageAdapter = new FlowerImageAdapter(this);
            flowerImageAdapter.setFlowers(flowersResults);
            gallery.setAdapter(flowerImageAdapter);
            // The integer division runs before Math.round, so 5 flowers give 5/2 = 2, the middle
            // of positions 0..4, and 4 flowers give 2, just right of center.
            int centerPosition = Math.round(flowersResults.size() / 2);
            gallery.setSelection(centerPosition);
            gallery.setSpacing(DEFAULT_IMAGE_SPACING);
            gallery.findFocus();
            gallery
                    .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                        public void onItemClick(
                                android.widget.AdapterView<?> parent, View view,
                                int position, long id) {
                            // The gallery item id is passed on as the flower's database id.
                            selectFlowerImage(id);
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.getInstance().setLocaleForApplication(getBaseContext());
        settingsManager = SettingsManager.getInstance(getApplicationContext());
        setContentView(R.layout.calendar);
        instance = this;
        findViewById(R.id.calendar_content)
                .setBackgroundResource(SettingsManager.getInstance(this).getThemeBackgroundResource());
    }

    @Override
    public void forseChangeLabels() {
        CalendarView calendarView = (CalendarView) findViewById(R.id.calendarId);
        // Reloads the calendar's localised labels from the current resources.
        calendarView.initLocalValues(getResources());
    }

    public void onSelect(CalendarCell calendarCell, String date) {
        showFlowersCatalog(calendarCell.getFlowersInfo(), date);
    }

    private void selectFlowerImage(Long id) {
        Intent flowerIntent = new Intent(this, FlowerActivity.class);
        flowerIntent.putExtra("flowerId", id);
        flowerIntent.putExtra("Action", "View");
        flowerIntent.putExtra("Type", "Flower");
        startActivity(flowerIntent);
    }

    /**
     * Does nothing for a day without flowers. Otherwise the catalog gets the ID expression, the
     * flower-to-value map, the day text and NO_MENU, which turns off its options menu, long-click
     * delete and exit dialog.
     */
    private void showFlowersCatalog(HashMap<Long, Integer> flowersInfo, String date) {
        String expression = Utility.createFlowersExpression(flowersInfo.keySet());
        if (expression.length() > 0) {
            Intent catalog = new Intent(this, CatalogActivity.class);
            catalog.putExtra("Type", "Flower");
            catalog.putExtra(CatalogActivity.PARAM_SELECT_IDS, expression);
            catalog.putExtra(CatalogActivity.PARAM_SELECT_VALUE, flowersInfo);
            catalog.putExtra(CatalogActivity.PARAM_SELECT_DAY, date);
            catalog.putExtra(CatalogActivity.PARAM_MENU,
                    CatalogActivity.NO_MENU);
            startActivity(catalog);
        }
    }

    public void onTodaySelect(HashMap<Long, Integer> flowersInfo, String date) {
        showFlowersCatalog(flowersInfo, date);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the first Back press, not auto-repeat events, shows the exit dialog; returning true
        // keeps the activity from finishing by default.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Utility.getInstance().showDialogBeforeAppExit(this);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
