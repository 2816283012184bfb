package com.evdario.screenrec.capture;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evdario.screenrec.event.EventCapture;
import com.evdario.screenrec.event.EventProjection;
import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.media.MediaServer;
import com.evdario.screenrec.projection.ProjectionServer;
import com.evdario.screenrec.util.UtilCapture;
import com.evdario.screenrec.util.UtilDisplay;
import com.evdario.screenrec.util.UtilError;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Takes one screenshot at a time: an ImageReader is bound to the projection, and its first image
 * is saved as a PNG in the media folder.
 */
public class CaptureServer {

    private static WindowManager _manager;

    /**
     * Set from start() until EventCapture.End is posted.
     */
    private static ImageReader _reader;

    public static void init(Application application) {
        _manager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        // event
        EventServer.register(onEvent);
    }

    /**
     * The real size of the default display, which is the size of every screenshot.
     */
    public static Point getSize() {
        return UtilDisplay.getRealSize(_manager.getDefaultDisplay());
    }

    public static boolean isActive() {
        return _reader != null;
    }

    /**
     * Returns false if a capture is pending, the folder can't be made or binding fails. Otherwise
     * EventCapture.End follows once the first image arrives.
     */
    public static boolean start() {
        if (_reader != null) {
            return false;
        } else if (!MediaServer.mkdir()) {
            return false;
        }

        Display display = _manager.getDefaultDisplay();
        Point size = UtilDisplay.getRealSize(display);
        DisplayMetrics metrics = UtilDisplay.getRealMetrics(display);
        ImageReader reader = ImageReader.newInstance(size.x, size.y, PixelFormat.RGBA_8888, 1);
        reader.setOnImageAvailableListener(onImage, new Handler(Looper.getMainLooper()));
        if (!ProjectionServer.bind(reader.getSurface(), size.x, size.y, metrics.densityDpi)) {
            reader.close();
            return false;
        }

        _reader = reader;
        return true;
    }

    /**
     * Closes the reader, then posts End with the file, null when the capture failed. Its display
     * is already released, by onImage or by the end of the projection.
     */
    private static void stop(@Nullable File file) {
        if (_reader == null) {
            return;
        }

        _reader.close();
        _reader = null;

        EventServer.post(new EventCapture.End(file));
    }

    @Nullable
    private static File write(ImageReader reader) {
        Image image = null;
        try {
            image = reader.acquireNextImage();
            Bitmap bitmap = image != null ? UtilCapture.getBitmap(image) : null;
            if (bitmap != null) {
                File file = MediaServer.getFile("png");
                if (MediaServer.write(file, bitmap, Bitmap.CompressFormat.PNG)) {
                    return file;
                }
            }
        } catch (Exception e) {
            UtilError.log(e);
        } finally {
            if (image != null) {
                image.close();
            }
        }
        return null;
    }

    /* image event */

    private static final ImageReader.OnImageAvailableListener onImage = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Only the first image of the pending capture counts.
            if (reader == _reader) {
                ProjectionServer.unbind(reader.getSurface());
                stop(write(reader));
            }
        }
    };

    /* event code */

    private static final Object onEvent = new Object() {
        // A pending capture ends, failed, when the projection ends.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventProjection.Stop event) {
            stop(null);
        }
    };
}
