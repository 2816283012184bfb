/*
 * Reads one column from the first row of a ContentResolver query, returned as Integer, Long or
 * String per the type argument, or null for no cursor, no row or another type. The id overload
 * targets one row by appending the id to the uri.
 */
package com.evdario.screenrec.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

public class UtilResolver {

    @Nullable
    public static <T> T getData(Class<T> type, ContentResolver r, Uri uri, String col, @Nullable String selection,
            @Nullable String sortOrder) {
        Cursor c = null;
        try {
            // Selection arguments are null, so any selection must carry its values inline.
            c = r.query(uri, new String[] {col}, selection, null, sortOrder);

            if (c != null && c.moveToFirst()) {
                return getData(type, c);
            }
        }
        finally {
            // Closed in finally so the cursor is released on the early return and on exceptions.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    @Nullable
    public static <T> T getData(Class<T> type, ContentResolver r, Uri uri, long id, String col) {
        return getData(type, r, ContentUris.withAppendedId(uri, id), col, null, null);
    }

    @Nullable
    private static <T> T getData(Class<T> type, Cursor c) {
        if (type == Integer.class) {
            return type.cast(c.getInt(0));
        }
        if (type == Long.class) {
            return type.cast(c.getLong(0));
        }
        if (type == String.class) {
            return type.cast(c.getString(0));
        }
        // unexpected
        return null;
    }

}
