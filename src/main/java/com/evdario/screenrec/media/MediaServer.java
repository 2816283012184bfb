package com.evdario.screenrec.media;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.evdario.screenrec.R;
import com.evdario.screenrec.event.EventCapture;
import com.evdario.screenrec.event.EventRecord;
import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.util.UtilMedia;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Owns the media directory and asks for finished captures and recordings to be scanned. init must
 * run before any other call.
 */
public class MediaServer {
    /**
     * Holds the Application passed to init, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context _context;

    // default storage directory for ScreenRec media
    private static File _dir;

    // detect capture / record completion
    private static final Object onEvent = new Object() {
        // Delivered on the main thread. A null file in the event is ignored by scan.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventCapture.End event) {
            scan(event.file);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventRecord.Stop event) {
            scan(event.file);
        }
    };

    // setup media storage directory
    public static void init(Application context) {
        _context = context;
        _dir = UtilMedia.getDir(null, context.getString(R.string.media_dir));

        // register completion events
        EventServer.register(onEvent);
    }

    // returns Android file system directory for media storage
    public static File getDir() {
        return _dir;
    }

    // returns unique file in given directory
    public static File getFile(@Nullable String ext) {
        // The current time in milliseconds is the naming input for the new file.
        return UtilMedia.getFile(_dir, System.currentTimeMillis(), ext);
    }

    // create media storage directory if needed
    public static boolean mkdir() {
        return UtilMedia.mkdir(_dir);
    }

    // write image to Android file system
    public static boolean write(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
        return UtilMedia.write(file, bitmap, format);
    }

    // let Android media scanner index the given file
    private static void scan(@Nullable File file) {
        // Null files are skipped, so completion events without a file cause no scan.
        if (file != null) UtilMedia.scan(_context, file, null);
    }
}
