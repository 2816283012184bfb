package com.evdario.screenrec.media;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.evdario.screenrec.util.UtilResolver;

import java.io.File;

/**
 * Static queries against the external MediaStore files table. All methods use the resolver saved
 * by init.
 */
public class MediaResolver {
    // files content resolver manager
    private static ContentResolver _resolver;

    // files collection uri
    public static final Uri URI = MediaStore.Files.getContentUri("external");

    // where images and video
    private static final String WHERE = "(" +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ") or (" +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";

    // order by date added
    private static final String ORDER = MediaStore.Files.FileColumns.DATE_ADDED + " desc";

    /**
     * Must run before any query or observer call.
     */
    public static void init(Application context) {
        // save content resolver manager
        _resolver = context.getContentResolver();
    }

    public static void register(Uri uri, boolean descendants, ContentObserver observer) {
        // register observer
        _resolver.registerContentObserver(uri, descendants, observer);
    }

    public static void unregister(ContentObserver observer) {
        // unregister observer
        _resolver.unregisterContentObserver(observer);
    }

    // create where clause
    // for all files with media type image or video and path starting with directory of given file
    public static String getWhere(File root) {
        // create where
        String path = root.getPath();

        // add missing ending slash if needed
        if (path.charAt(path.length() - 1) != '/') path += "/";

        // concat
        return "(" + WHERE + ") and (" + MediaStore.Files.FileColumns.DATA + " like " + DatabaseUtils.sqlEscapeString(path + "%") + ")";
    }

    // returns count of all files with media type image or video and path starting with directory of given file
    public static int getCount(File root) {
        // getWhere limits the query to images and videos under root, subfolders included. For
        // example, root "/sdcard/Movies" matches DATA like '/sdcard/Movies/%'. A null count
        // becomes 0 below.
        Integer count = UtilResolver.getData(
                Integer.class, _resolver,
                URI, "count(*)", getWhere(root),
                null // no order
        );

        // check result
        if (count != null) return count;
        return 0;
    }

    // returns id of latest file with media type image or video and path starting with directory of given file
    public static Long getLatestId(File root) {
        // ORDER puts the newest DATE_ADDED first, so the first row's _ID is the latest. The result
        // is a boxed Long, not a primitive.
        return UtilResolver.getData(
                Long.class, _resolver,
                URI, MediaStore.Files.FileColumns._ID, getWhere(root),
                ORDER
        );
    }

    // returns File represented by given media ID
    @Nullable
    public static File getFile(long id) {
        File file = null;

        try {
            // Any exception from this lookup is swallowed, and the method returns null, the same
            // as when no DATA path is found.
            String path = UtilResolver.getData(
                    String.class, _resolver,
                    URI, id,
                    MediaStore.Files.FileColumns.DATA
            );

            // return file if found
            if (path != null) file = new File(path);
        } catch (Exception e) {
            // silently fail and return null
        }

        return file;
    }

    // returns thumbnail bitmap of given media
    @Nullable
    public static Bitmap getThumb(long id, int type) {
        Bitmap thumb = null;

        // Types other than image or video return null without any query.
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            // Can block while the thumbnail is built, so MediaLoader calls it from its worker
            // thread.
            thumb = MediaStore.Images.Thumbnails.getThumbnail(
                    _resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null
            );
        }

        else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            thumb = MediaStore.Video.Thumbnails.getThumbnail(
                    _resolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null
            );
        }

        return thumb;
    }

    // remove file from Android storage
    public static boolean delete(long id) {
        Uri uri = ContentUris.withAppendedId(URI, id);
        // True only when exactly one row was removed. 0 means the id matched nothing.
        return _resolver.delete(uri, null, null) == 1;
    }
}
