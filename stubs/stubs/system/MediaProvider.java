/*
 * Stand-in for Android's media store (the content provider of authority "media"), which Robolectric
 * lacks in the form this app queries. It keeps the legacy files table (_id, _data, media_type,
 * mime_type, date_added) in SQLite. Queries take the caller's projection, selection and sort order
 * as given; a uri ending in an id names that row alone, whether under files, images/media or
 * video/media. A delete by id removes the row and its file. getType gives a row's mime type and
 * openFile its file, so the media store loads thumbnails for images (videos give none). Inserts and
 * deletes notify observers of the uri. Runs and tests add rows with insert, as the media scanner
 * would.
 */
package stubs.system;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {

    private static final String TABLE = "files";

    private SQLiteDatabase _db;

    @Override
    public boolean onCreate() {
        _db = SQLiteDatabase.create(null);
        _db.execSQL("create table files (_id integer primary key autoincrement, _data text,"
                + " media_type integer, mime_type text, date_added integer)");
        return true;
    }

    /** The row id that ends the uri, or null for a whole collection. */
    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? last : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String id = id(uri);
        if (id != null) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            args = DatabaseUtils.appendSelectionArgs(args, new String[]{id});
        }
        Cursor cursor = _db.query(TABLE, projection, selection, args, null, null, order);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri item = ContentUris.withAppendedId(uri, _db.insert(TABLE, null, values));
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String id = id(uri);
        String path = id != null ? column(id, "_data") : null;
        if (path == null) {
            return 0;
        }
        int count = _db.delete(TABLE, "_id = ?", new String[]{id});
        new File(path).delete();
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("The app updates no media rows");
    }

    @Override
    public String getType(Uri uri) {
        String id = id(uri);
        return id != null ? column(id, "mime_type") : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String id = id(uri);
        String path = id != null ? column(id, "_data") : null;
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private String column(String id, String column) {
        try (Cursor cursor = _db.query(TABLE, new String[]{column}, "_id = ?", new String[]{id}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
