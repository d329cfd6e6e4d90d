/*
 * Keeps the app's user preferences in memory as one shared object and mirrors them to a private
 * SharedPreferences file. The constructor only opens the file and fills the fields with
 * placeholders (-1, false, empty). initValues then loads stored values or defaults, and the
 * setters and flip methods change only the in-memory copy. Nothing reaches storage until
 * saveValues writes every field back. Some getters turn stored codes into sort-query words, the
 * "ASC"/"DESC" strings, a background drawable or a font color.
 */
package com.caldavik.uflowers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.Locale;

public class SettingsManager {
    /**
     * Opened once in the constructor, from the context passed to the first getInstance call.
     */
    private SharedPreferences settings;
    /**
     * Process-wide instance, created lazily by getInstance.
     */
    private static SettingsManager instance;

    /**
     * Name of the preferences file; the string constants after it, up to THEME, are keys inside
     * that file.
     */
    public static final String PREFS_NAME = "PrefsFile";

    public static final String SORT_DIRECTION_ASC = "ASC";
    public static final String SORT_DIRECTION_DESC = "DESC";

    public static final String KIND_OF_SORTING = "KindOfSorting";
    public static final String DIRECTION_OF_SORTING = "DirectionOfSorting";
    public static final String FIRST_DAY_OF_WEEK = "FirstDayOfWeek";
    public static final String TOGGLE_SYNCHRONIZE_REMINDER = "ToggleSynchronizeReminder";

    public static final String LANGUAGE = "Language";
    public static final String TOGGLE_NOTIFICATION = "ToggleNotification";
    public static final String TOGGLE_STICKER = "ToggleSticker";
    public static final String TOGGLE_SOUND = "ToggleSound";
    public static final String NOTIFICATION = "Notification";
    public static final String THEME = "Theme";
    /**
     * Not a key: this is the default notification time used by initValues, in the "HH:mm" form
     * that the settings screen parses and writes.
     */
    public static final String START_TIME_FOR_NOTIFICATION = "11:00";

    /**
     * Integer codes stored under LANGUAGE; changeLanguage switches between these two.
     */
    public interface Language {
        public static final int RUSSIAN = 0;
        public static final int ENGLISH = 1;
    }

    public interface KindOfSorting {
        public static final int ADDED_DATE = 0;
        public static final int NAME = 1;
        public static final int PLACEMENT = 2;
    }

    public interface DirectionOfSorting {
        public static final int ASCENDING = 0;
        public static final int DESCENDING = 1;
    }

    public interface FirstDayOfWeek {
        public static final int MONDAY = 0;
        public static final int SUNDAY = 1;
    }

    public interface ToggleSynchronizeReminder {
        public static final boolean ON = true;
        public static final boolean OFF = false;
    }

    public interface ToggleNotification {
        public static final boolean ON = true;
        public static final boolean OFF = false;
    }

    public interface ToggleSticker {
        public static final boolean ON = true;
        public static final boolean OFF = false;
    }

    public interface ToggleSound {
        public static final boolean ON = true;
        public static final boolean OFF = false;
    }

    public interface Theme {
        public static final int THEME1 = 0;
        public static final int THEME2 = 1;
    }

    /**
     * In-memory copies of the stored settings; the getters read these and saveValues writes them
     * all.
     */
    private int kindOfSortingInt;
    private int directionOfSortingInt;
    private int firstDayOfWeekInt;
    private int languageInt;
    private boolean toggleSynchronizeReminderBool;
    private boolean toggleNotificationBool;
    private boolean toggleStickerBool;
    private boolean toggleSoundBool;
    private String notificationString;
    private int themeInt;

    /**
     * Fields start as -1, false or "", and -1 matches no code. initValues must run before they
     * mean anything: until then the flip methods leave -1 unchanged and saveValues would store the
     * placeholders.
     */
    private SettingsManager(Context context) {
        this.kindOfSortingInt = -1;
        this.directionOfSortingInt = -1;
        this.firstDayOfWeekInt = -1;
        this.languageInt = -1;
        this.toggleSynchronizeReminderBool = false;
        this.toggleNotificationBool = false;
        this.toggleStickerBool = false;
        this.toggleSoundBool = false;
        this.notificationString = "";
        this.themeInt = -1;
        this.settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance only on the first call and ignores the context on later calls, so the
     * first caller's context picks the preferences object. There is no synchronization around the
     * null check.
     */
    public static SettingsManager getInstance(Context context){
        if (instance == null) instance = new SettingsManager(context);
        return instance;
    }

    /**
     * Overwrites every in-memory field with its stored value, or with a default when the key is
     * absent, so any unsaved changes are lost.
     */
    public void initValues(){

        this.kindOfSortingInt = settings.getInt(KIND_OF_SORTING, KindOfSorting.ADDED_DATE);
        this.directionOfSortingInt = settings.getInt(DIRECTION_OF_SORTING, DirectionOfSorting.ASCENDING);
        this.firstDayOfWeekInt = settings.getInt(FIRST_DAY_OF_WEEK, FirstDayOfWeek.MONDAY);
        // For example, a device whose locale language is "ru" starts as RUSSIAN, and any other
        // language starts as ENGLISH.
        Locale lc = Locale.getDefault();
        // Without a stored value, the language follows the device locale
        this.languageInt = settings.getInt(LANGUAGE, "ru".equalsIgnoreCase(lc.getLanguage()) ? Language.RUSSIAN : Language.ENGLISH);
        // All four toggles default to off when they were never saved.
        this.toggleSynchronizeReminderBool = settings.getBoolean(TOGGLE_SYNCHRONIZE_REMINDER, false);
        this.toggleNotificationBool = settings.getBoolean(TOGGLE_NOTIFICATION, false);
        this.toggleStickerBool = settings.getBoolean(TOGGLE_STICKER, false);
        this.toggleSoundBool = settings.getBoolean(TOGGLE_SOUND, false);
        // A missing notification time falls back to "11:00".
        this.notificationString = settings.getString(NOTIFICATION, START_TIME_FOR_NOTIFICATION);
        this.themeInt = settings.getInt(THEME, Theme.THEME1);
    }

    public boolean isToggleNotificationBool() {
        return toggleNotificationBool;
    }

    public void setToggleNotificationBool(boolean toggleNotificationBool) {
        this.toggleNotificationBool = toggleNotificationBool;
    }

    public boolean isToggleStickerBool() {
        return toggleStickerBool;
    }

    public void setToggleStickerBool(boolean toggleStickerBool) {
        this.toggleStickerBool = toggleStickerBool;
    }

    public boolean isToggleSoundBool() {
        return toggleSoundBool;
    }

    public void setToggleSoundBool(boolean toggleSoundBool) {
        this.toggleSoundBool = toggleSoundBool;
    }

    public int getFirstDayOfWeekInt() {
        return firstDayOfWeekInt;
    }

    /**
     * Takes no argument and flips between MONDAY and SUNDAY; any other value, such as the -1
     * placeholder, stays as it is.
     */
    public void setFirstDayOfWeekInt() {
        if (this.firstDayOfWeekInt == FirstDayOfWeek.MONDAY) this.firstDayOfWeekInt = FirstDayOfWeek.SUNDAY;
        else if (this.firstDayOfWeekInt == FirstDayOfWeek.SUNDAY) this.firstDayOfWeekInt = FirstDayOfWeek.MONDAY;
    }

    public int getDirectionOfSortingInt() {
        return directionOfSortingInt;
    }

    /**
     * Maps ascending to "ASC" and descending to "DESC"; any other value gives null.
     */
    public String getDirectionOfSortingString() {
        String directionOfSortingString = null;
        if (this.directionOfSortingInt == DirectionOfSorting.ASCENDING) {
            directionOfSortingString = SORT_DIRECTION_ASC;
        } else if (this.directionOfSortingInt == DirectionOfSorting.DESCENDING) {
            directionOfSortingString = SORT_DIRECTION_DESC;
        }
        return directionOfSortingString;
    }

    /**
     * Flips ascending and descending in the same way; -1 or any unknown code stays unchanged.
     */
    public void setDirectionOfSortingInt() {
        if (this.directionOfSortingInt == DirectionOfSorting.DESCENDING) this.directionOfSortingInt = DirectionOfSorting.ASCENDING;
        else if (this.directionOfSortingInt == DirectionOfSorting.ASCENDING) this.directionOfSortingInt = DirectionOfSorting.DESCENDING;
    }

    public String getNotificationString() {
        return notificationString;
    }

    public void setNotificationString(String notificationString) {
        this.notificationString = notificationString;
    }

    public int getKindOfSortingInt() {
        return kindOfSortingInt;
    }

    /**
     * Maps added date, name and placement to "id", "name" and "location"; anything else gives
     * null.
     */
    public String getKindOfSortingString() {
        String kindOfSortingString = null;
        if (this.kindOfSortingInt == KindOfSorting.ADDED_DATE) {
            kindOfSortingString = "id";
        } else if (this.kindOfSortingInt == KindOfSorting.NAME) {
            kindOfSortingString = "name";
        } else if (this.kindOfSortingInt == KindOfSorting.PLACEMENT) {
            kindOfSortingString = "location";
        }
        return kindOfSortingString;
    }

    /**
     * Stores the code as given, with no range check; a value outside 0–2 makes
     * getKindOfSortingString return null.
     */
    public void setKindOfSortingInt(int kindOfSortingInt) {
        this.kindOfSortingInt = kindOfSortingInt;
    }

    public int getThemeInt() {
        return themeInt;
    }

    /**
     * Also unchecked; a code that is neither theme makes getThemeBackgroundResource return 0.
     */
    public void setThemeInt(int themeInt) {
        this.themeInt = themeInt;
    }

    public boolean isToggleSynchronizeReminderBool() {
        return toggleSynchronizeReminderBool;
    }

    public void setToggleSynchronizeReminderBool(boolean toggleSynchronizeReminderBool) {
        this.toggleSynchronizeReminderBool = toggleSynchronizeReminderBool;
    }

    public int getLanguageInt(){
        return this.languageInt;
    }

    /**
     * Returns 0 when themeInt matches neither theme, for example the -1 placeholder before
     * initValues runs.
     */
    public int getThemeBackgroundResource() {
        if (this.themeInt == Theme.THEME1) return R.drawable.main_background;
        else if (this.themeInt == Theme.THEME2) return R.drawable.main_background1;
        return 0;
    }

    public int getThemeFontColor() {
        if (this.themeInt == Theme.THEME1) return Color.BLACK;
        else if (this.themeInt == Theme.THEME2) return Color.BLACK;
        return Color.BLACK;
    }

    /**
     * Any value other than RUSSIAN, including -1, becomes RUSSIAN. So two calls starting from -1
     * end at ENGLISH.
     */
    public void changeLanguage(){
        this.languageInt = (this.languageInt == Language.RUSSIAN ? Language.ENGLISH : Language.RUSSIAN);
    }

    /**
     * Writes all ten fields in one edit, so storage mirrors the whole in-memory state,
     * placeholders included if initValues never ran.
     */
    public void saveValues() {
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(KIND_OF_SORTING, this.kindOfSortingInt);
        editor.putInt(DIRECTION_OF_SORTING, this.directionOfSortingInt);
        editor.putInt(FIRST_DAY_OF_WEEK, this.firstDayOfWeekInt);
        editor.putInt(LANGUAGE, this.languageInt);
        editor.putBoolean(TOGGLE_SYNCHRONIZE_REMINDER, this.toggleSynchronizeReminderBool);
        editor.putBoolean(TOGGLE_NOTIFICATION, this.toggleNotificationBool);
        editor.putBoolean(TOGGLE_STICKER, this.toggleStickerBool);
        editor.putBoolean(TOGGLE_SOUND, this.toggleSoundBool);
        editor.putString(NOTIFICATION, this.notificationString);
        editor.putInt(THEME, this.themeInt);
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }
}
