// Stand-in for the phone's calendar provider (content://com.android.calendar): keeps calendars
// (_id, name) and events in memory; insert and query as the app uses them.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.List;

public class DeviceCalendar extends ContentProvider {
    public static final String AUTHORITY = "com.android.calendar";
    public static final Uri CALENDARS = Uri.parse("content://" + AUTHORITY + "/calendars");

    private final Rows calendars = new Rows();
    private final Rows events = new Rows();

    public static DeviceCalendar install() {
        return Robolectric.setupContentProvider(DeviceCalendar.class, AUTHORITY);
    }

    public List<ContentValues> events() {
        return events.all();
    }

    private Rows table(Uri uri) {
        return "events".equals(uri.getPathSegments().get(0)) ? events : calendars;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return table(uri).query(projection, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, table(uri).insert(values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
