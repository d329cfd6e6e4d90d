// Stand-in for the phone's media store (content://media): keeps pictures as rows whose _data is
// the file's path; a picked picture is content://media/external/images/media/<id>.
package device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;

public class MediaStore extends Rows.Provider {
    public static final Uri IMAGES = Uri.parse("content://media/external/images/media");

    private final Rows images = new Rows();

    public static MediaStore install() {
        return Robolectric.setupContentProvider(MediaStore.class, "media");
    }

    /** Adds a picture file to the store and returns its content uri. */
    public Uri add(String path) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        return insert(IMAGES, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return images.query(projection, uri.getLastPathSegment());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(IMAGES, images.insert(values));
    }
}
