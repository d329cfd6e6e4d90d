// Stand-in for the phone's calendar provider (content://com.android.calendar): keeps calendars
// (_id, name) and events in memory; insert and query as the app uses them.
package device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.List;

public class DeviceCalendar extends Rows.Provider {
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
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The selection, its arguments and the sort order are ignored here, unlike the phone's
        // calendar provider, which filters and sorts by them.
        return table(uri).query(projection, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, table(uri).insert(values));
    }
}
