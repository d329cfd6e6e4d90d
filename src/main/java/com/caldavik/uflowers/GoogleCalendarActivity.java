package com.caldavik.uflowers;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldavik.uflowers.api.CalendarModel;
import com.caldavik.uflowers.db.DatabaseManager;
import com.caldavik.uflowers.db.flowers.FlowersPojo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

/**
 * Activity that allow to sync data with google.
 * <p/>
 * It detects available google calendars and allow to sync generated events with
 * one of them.
 */

public class GoogleCalendarActivity extends ListActivity implements Runnable {

    /**
     * API level compared with Build.VERSION.SDK: devices below 8 use the old calendar provider
     * authority, all others use the new one.
     */
    private static final int ANDROID_FROYO_NUMBER = 8;
    private static final String CALENDAR_PREFIX_OLD = "content://calendar/";
    private static final String CALENDAR_PREFIX_NEW = "content://com.android.calendar/";
    private static final int SYNC_MENU = Menu.FIRST;
    private static final int CANCEL_MENU = Menu.FIRST + 1;
    /**
     * Months to generate events for, counted from the current month. With 2, events cover this
     * month and next month.
     */
    private static final int NUMBER_OF_MONT_TO_SYNCH = 2;

    private ProgressDialog waitDialog;
    private SyncHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.getInstance().setLocaleForApplication(getBaseContext());
        setContentView(R.layout.google_calendar);

        handler = new SyncHandler();

        CalendarListAdapter adapter = new CalendarListAdapter(this,
                R.layout.google_cal_list_item, initCalendarList());
        setListAdapter(adapter);

        View content = findViewById(R.id.google_calendar_content);
        content.setBackgroundResource(SettingsManager.getInstance(this)
                .getThemeBackgroundResource());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Resources res = getResources();
        menu.add(Menu.NONE, SYNC_MENU, SYNC_MENU,
                res.getText(R.string.dialog_sync));
        menu.add(Menu.NONE, CANCEL_MENU, CANCEL_MENU,
                res.getText(R.string.dialog_cancel));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (SYNC_MENU == item.getItemId()) {
            // Only a tap on a calendar label sets this, so it stays null until the user picks one.
            CalendarInfo selected = ((CalendarListAdapter) getListAdapter()).selected;
            if (selected != null) {
                Resources res = getResources();
                // The dialog is indeterminate and cannot be cancelled. SyncHandler dismisses it
                // when run() posts its message.
                waitDialog = ProgressDialog.show(this,
                        res.getText(R.string.waite_sync_title),
                        res.getText(R.string.waite_body), true, false);
                // run() queries the database and inserts events off the UI thread. The handler was
                // created in onCreate, so the dismissal runs back on the UI thread.
                Thread th = new Thread(this);
                th.start();
            } else {
                DialogUtility.getInstance()
                        .getInformationDialog(R.string.dialog_no_calendar_selected, this).show();
            }
        } else if (CANCEL_MENU == item.getItemId()) {
            finish();
        }

        return true;
    }

    @Override
    public void run() {
        // get all flower
        // list of all events that will be pushed to google calendar
        List<ContentValues> events = new ArrayList<ContentValues>();

        Collection<FlowersPojo> myFlowers = DatabaseManager
                .getInstance(this).getFlowersDAO().getAllFlowers(null);

        // Non-null here, because the thread starts only after the null check and onClick never
        // assigns null.
        CalendarInfo selected = ((CalendarListAdapter) getListAdapter()).selected;

        for (FlowersPojo flower : myFlowers) {

            for (int i = 0; i < NUMBER_OF_MONT_TO_SYNCH; i++) {

                Calendar calendar = Calendar.getInstance();

                // Calendar.add clamps the day to the target month's length, e.g. Jan 31 plus one
                // month gives the last day of February. The day is then forced to 1, but the
                // current time of day is kept.
                calendar.add(Calendar.MONTH, i); // go to some of the month
                // from
                // today
                calendar.set(Calendar.DAY_OF_MONTH, 1); // set it to start

                long firstDayOfCurrentMonth = calendar.getTimeInMillis();

                // Length of the target month, e.g. 28 or 29 for February. Day indexes below run
                // from 0 to maxDays - 1.
                int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                /*
                 * Calculate watering events
                 */
                long startDate = flower.getWateringStartDate()
                        .getFieldValue();
                // Unboxing a null value here throws NullPointerException.
                int step = flower.getWateringInt().getFieldValue();
                String operation = getResources()
                        .getString(R.string.watering);

                fillEvents(events, firstDayOfCurrentMonth, startDate,
                        maxDays, step, selected.id, flower, operation, i);

                /*
                 * Calculate spraying events
                 */
                startDate = flower.getSprayingStartDate().getFieldValue();
                step = flower.getSprayingInt().getFieldValue();
                operation = getResources().getString(R.string.spraying);

                fillEvents(events, firstDayOfCurrentMonth, startDate,
                        maxDays, step, selected.id, flower, operation, i);

                /*
                 * Calculate fertilizer events
                 */
                startDate = flower.getFertilizerStartDate().getFieldValue();
                step = flower.getFertilizerInt().getFieldValue();
                operation = getResources().getString(R.string.fertilizer);

                fillEvents(events, firstDayOfCurrentMonth, startDate,
                        maxDays, step, selected.id, flower, operation, i);
            }
        }

        // push this event to google calendar
        Uri eventsUri = Uri.parse(getCalendarURIPrefex() + "events");
        for (ContentValues oneRecord : events) {
            getContentResolver().insert(eventsUri, oneRecord);
        }

        // The message content is ignored; any message just dismisses the wait dialog.
        handler.sendEmptyMessage(0);
    }

    private void fillEvents(List<ContentValues> events,
                            long firstDayOfCurrentMonth, long startDate,
                            int maxDays, int step, String calId, FlowersPojo flower,
                            String operation, int monthsAhead) {
        // A zero or negative start date or interval produces no events. The step check also keeps
        // the loop below from running forever with step 0.
        if (startDate <= 0 || step <= 0) {
            // invalid data provided
            return;
        }

        // find difference in days between start of current month and when
        // events start
        long offset = firstDayOfCurrentMonth / CalendarModel.DAY - startDate
                / CalendarModel.DAY;

        // Integer division by CalendarModel.DAY ms turns both times into whole days since the
        // epoch. Example: month start on day 19000 and start date on day 18990 give an offset of
        // 10.
        int startIdx;
        if (offset >= 0) {
            // offset is positive - start of month is ahead of start date
            // need to calculate offset from beginning of month
            startIdx = CalendarModel.getStartDay(offset, maxDays, step);
        } else {
            // events start from a date after the start of month.
            // calc offset from start date
            startIdx = (int) -offset;
        }
        // create title for event
        StringBuffer title = new StringBuffer();
        title.append(flower.getName().getFieldValue()).append(" - ")
                .append(operation);

        // set date
        Calendar calendar = Calendar.getInstance();
        // Same month shift as in run(), so DATE below falls in the month that maxDays was measured
        // for.
        calendar.add(Calendar.MONTH, monthsAhead);

        // add events; none when no day of the month is due (startIdx -1)
        for (int i = startIdx; i > -1 && i < maxDays; i += step) {
            ContentValues event = new ContentValues();
            // Column names of the calendar provider's events table. calId is the _id read in
            // initCalendarList.
            event.put("calendar_id", calId);
            event.put("title", title.toString());
            event.put("description", title.toString());
            // put location of plant as event location
            event.put("eventLocation", flower.getLocation()
                    .getFieldValue());
            // A timed event, so the provider uses dtstart and dtend as given, in the time zone
            // that it requires with them.
            event.put("allDay", 0);
            event.put("eventTimezone", TimeZone.getDefault().getID());

            // put start date
            calendar.set(Calendar.DATE, i + 1); // 0 index calendar offset to
            // 1
            event.put("dtstart", calendar.getTimeInMillis());

            // put end date. Just add 15 minutes to start date, leaving the calendar at the start
            // time for the next event
            event.put("dtend", calendar.getTimeInMillis() + 15 * 60 * 1000L);

            // add prepared event to the array
            events.add(event);
        }
    }

    private String getCalendarURIPrefex() {
        // Build.VERSION.SDK is a string and is parsed as the API level.
        return (Integer.parseInt(Build.VERSION.SDK) < ANDROID_FROYO_NUMBER) ? CALENDAR_PREFIX_OLD : CALENDAR_PREFIX_NEW;
    }

    private CalendarInfo[] initCalendarList() {
        List<CalendarInfo> result = new ArrayList<CalendarInfo>();

        String[] projection = new String[]{"_id", "name"};
        Uri calendars = Uri.parse(getCalendarURIPrefex() + "calendars");

        // managedQuery ties the cursor to the activity lifecycle. A null cursor or no rows leaves
        // the list empty.
        Cursor managedCursor = managedQuery(calendars, projection, null, null,
                null);
        if (managedCursor != null && managedCursor.moveToFirst()) {
            String calName;
            int nameColumn = managedCursor.getColumnIndex("name");
            int idColumn = managedCursor.getColumnIndex("_id");

            do {
                CalendarInfo info = new CalendarInfo();
                calName = managedCursor.getString(nameColumn);

                info.name = calName;
                info.id = managedCursor.getString(idColumn);
                result.add(info);
            } while (managedCursor.moveToNext());
        }

        // Returns an empty array when no calendars are found. Sync then shows the no-calendar
        // dialog, because nothing can be selected.
        return result.toArray(new CalendarInfo[result.size()]);
    }

    private class CalendarInfo {
        private String name;
        private String id;
    }

    private class SyncHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Selection comes from taps on the label view, not from list item clicks. items is kept so
     * onClick can look an entry up by position.
     */
    private class CalendarListAdapter extends ArrayAdapter<CalendarInfo>
            implements View.OnClickListener {
        private CalendarInfo[] items;
        private CalendarInfo selected;

        public CalendarListAdapter(Context context, int textViewResourceId,
                                   CalendarInfo[] objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View curView = convertView;
            if (curView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                curView = vi.inflate(R.layout.google_cal_list_item, null);
            }
            CalendarInfo info = items[position];
            if (info != null) {
                TextView calendarNameTextView = (TextView) curView
                        .findViewById(R.id.calendar_label);
                calendarNameTextView.setText(info.name);
                // Rows are recycled, so the position tag is rewritten on every getView. The tag
                // must hold an Integer for the cast in onClick.
                calendarNameTextView.setTag(Integer.valueOf(position));
                calendarNameTextView.setOnClickListener(this);
            }
            return curView;
        }

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            selected = items[index];
        }
    }
}
