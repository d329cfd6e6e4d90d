/*
 * Runs the notification settings screen: three toggle buttons and a 24-hour time picker. Each
 * control is seeded from the shared SettingsManager and wired so that user changes update it at
 * once. Nothing is written to storage while the screen is open; onStop calls saveValues, which
 * persists every setting the manager holds, not only those on this screen. The notification time
 * travels as an "HH:mm" string. It is parsed into hour and minute to seed the picker and rebuilt
 * with zero padding whenever the picker changes.
 */
package com.caldavik.uflowers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Edits the notification toggles and time. Every change goes to the in-memory SettingsManager and
 * is stored when the screen stops.
 */
public class SettingsNotificationActivity extends Activity {
    private SettingsManager settingsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utility.getInstance().setLocaleForApplication(getBaseContext());
        // Kept in a field so that the listeners and onStop all work through this one instance.
        settingsManager = SettingsManager.getInstance(getApplicationContext());
        setContentView(R.layout.settings_notification);
        setOnClickListenerForToggleNotification();
        setOnClickListenerForToggleSticker();
        setOnClickListenerForToggleSound();
        setOnTimeChangedListenerForTimePicker();

        View myBackgroundLayout = findViewById(R.id.settings_notification_content);
        // getInstance(this) returns the same instance as above, because the context is used only
        // on the first call.
        myBackgroundLayout.setBackgroundResource(SettingsManager.getInstance(this).getThemeBackgroundResource());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persists all settings each time the screen stops; until then, changes made here exist
        // only in memory.
        settingsManager.saveValues();
    }

    private void setOnClickListenerForToggleNotification() {
        ToggleButton toggleNotification = (ToggleButton) findViewById(R.id.toggle_notification);
        // The checked state is set before the listener is attached, so seeding the button does not
        // call back into the setter; the sticker and sound toggles follow the same order.
        toggleNotification.setChecked(settingsManager.isToggleNotificationBool());
        toggleNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsManager.setToggleNotificationBool(isChecked);
            }
        });
    }

    private void setOnClickListenerForToggleSticker() {
        ToggleButton toggleSticker = (ToggleButton) findViewById(R.id.toggle_sticker);
        toggleSticker.setChecked(settingsManager.isToggleStickerBool());
        toggleSticker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsManager.setToggleStickerBool(isChecked);
            }
        });
    }

    private void setOnClickListenerForToggleSound() {
        ToggleButton toggleSound = (ToggleButton) findViewById(R.id.toggle_sound);
        toggleSound.setChecked(settingsManager.isToggleSoundBool());
        toggleSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsManager.setToggleSoundBool(isChecked);
            }
        });
    }

    private void setOnTimeChangedListenerForTimePicker() {
        TimePicker timePicker = (TimePicker) findViewById(R.id.TimePicker);
        // The 24-hour view matches the "HH:mm" pattern, so hours 0–23 map directly with no AM/PM
        // conversion.
        timePicker.setIs24HourView(true);

        String notificationString = this.settingsManager.getNotificationString();
        try {
            // For example, "11:00" gives hour 11 and minute 0.
            Calendar date = this.getDateFromString(notificationString);
            timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Attached after seeding, so setting the initial hour and minute does not rewrite the
        // stored string.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // Stored as "HH:mm" with zero-padded parts
                StringBuilder hour = new StringBuilder(String.valueOf(hourOfDay));
                StringBuilder minutes = new StringBuilder(String.valueOf(minute));
                // Pads single digits: hour 9 and minute 5 become "09:05", the pattern
                // getDateFromString parses.
                if(hour.length() == 1) {
                    hour.insert(0,"0");
                }
                if(minutes.length() == 1) {
                    minutes.insert(0,"0");
                }
                settingsManager.setNotificationString(hour + ":" + minutes);
            }
        });
    }

    /**
     * Reads only the time of day. The resulting Date falls on the format's epoch date, and the
     * format and Calendar both use the default time zone, so HOUR_OF_DAY and MINUTE give back the
     * parsed values. Text that does not begin with hours, a colon and minutes throws
     * ParseException.
     */
    private Calendar getDateFromString(String numberString) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date d = simpleDateFormat.parse(numberString);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }
}
