/*
 * Helps store captured media on external storage: it builds a directory path, names files from a
 * timestamp, creates the folder, writes a bitmap as a compressed image and asks the media scanner
 * to index the result. The folder must exist before write, because FileOutputStream does not
 * create missing parents.
 */
package com.evdario.screenrec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilMedia {

    /**
     * Yields year-month-day, underscore, hour-minute-second, so two files made in the same second
     * get the same name. SimpleDateFormat is not thread-safe, hence the synchronized getFile
     * below.
     */
    private static final Format NAME = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());


	
    /**
     * One listener serves every scan; a null uri means the scanner did not add the file to the
     * media store.
     */
    private static final MediaScannerConnection.OnScanCompletedListener onScan = new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (uri == null) {
                // Unregistered directory?
                UtilError.log("Media scan failed.");
            }
        }
    };
	
	

    /**
     * Only builds the path; nothing is created until mkdir.
     */
    public static File getDir(@Nullable String type, String dirName) {
        File dir;
        if (type != null) {
            dir = Environment.getExternalStoragePublicDirectory(type);
        }
        else {
            dir = Environment.getExternalStorageDirectory();
        }
        return new File(dir, dirName);
    }

    public static File getFile(File dir, String name, @Nullable String ext) {
        String fileName;
        if (ext != null) {
            fileName = name + "." + ext;
        }
        else {
            fileName = name;
        }
        return new File(dir, fileName);
    }

    public static synchronized File getFile(File dir, long time, @Nullable String ext) {
        return getFile(dir, NAME.format(new Date(time)), ext);
    }

    /**
     * Also returns false when dir exists as a plain file, because isDirectory is false and mkdirs
     * then fails.
     */
    public static boolean mkdir(File dir) {
        if (!dir.isDirectory()) {
            return dir.mkdirs();
        }
        // dir already exist
        return true;
    }

    public static boolean write(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            // Errors opening the stream propagate, while flush or close errors in finally are only
            // logged, so the compress result is still returned.
            return bitmap.compress(format, 100, stream);
        }
        finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                }
                catch (IOException e) {
                    UtilError.log(e);
                }
            }
        }
    }

    public static void scan(Context context, File file, @Nullable String mime) {
        MediaScannerConnection.scanFile(
                context, new String[] {file.getPath()}, mime != null ? new String[] {mime} : null, onScan);
    }

}
