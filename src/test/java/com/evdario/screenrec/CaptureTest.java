/*
 * Runs a full screenshot under Robolectric with native graphics. Device.launch grants everything
 * and starts the projection, and the capture button binds a reader. A frame drawn into the
 * projected surface completes the capture, and the test checks the saved PNG, the media scan and
 * the overlay coming back. A second test covers start refusing with no projection and while a
 * capture is pending.
 */
package com.evdario.screenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.view.Surface;
import android.view.View;

import com.evdario.screenrec.capture.CaptureServer;
import com.evdario.screenrec.media.MediaServer;
import com.evdario.screenrec.projection.ProjectionServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * The capture button saves the screen as a PNG in the media folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

    /**
     * Runs after each test, pass or fail, so no projection carries into the next test.
     */
    @After
    public void end() {
        Device.end();
    }

    /** The virtual displays the projection feeds, as the system's display service holds them. */
    static Set<VirtualDisplay> displays() {
        // Reads the private static field by reflection; the first test expects it empty once the
        // capture has unbound.
        return ReflectionHelpers.getStaticField(ProjectionServer.class, "_displays");
    }

    @Test
    public void captureButtonSavesThePng() throws Exception {
        Device.launch();
        Device.Ends ends = Device.ends();

        OverlayTest.tap(R.id.capture);
        assertTrue(CaptureServer.isActive());
        // The overlay stays hidden while the capture is pending, and the last check expects it
        // shown again.
        assertEquals(View.INVISIBLE, OverlayTest.overlay().getVisibility());

        // The compositor draws one frame into the surface the app bound.
        Surface surface = displays().iterator().next().getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        // Posting the frame queues the reader's image listener on the main looper, so idling runs
        // it and writes the file.
        Device.idle();

        File file = ends.file;
        assertEquals(MediaServer.getDir(), file.getParentFile());
        assertTrue(file.getName().endsWith(".png"));
        byte[] png = Files.readAllBytes(file.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        Point size = CaptureServer.getSize();
        assertEquals(size.x, bitmap.getWidth());
        assertEquals(size.y, bitmap.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        // Unbinding the reader's surface removed its virtual display.
        assertTrue(displays().isEmpty());
        assertFalse(CaptureServer.isActive());
        assertEquals(View.VISIBLE, OverlayTest.overlay().getVisibility());
    }

    @Test
    public void startFailsWithNoProjectionAndWhilePending() {
        // Before launch there is no projection, so binding fails and no capture stays pending.
        assertFalse(CaptureServer.start());
        assertFalse(CaptureServer.isActive());

        Device.launch();
        Device.Ends ends = Device.ends();
        assertTrue(CaptureServer.start());
        // The second start returns false while the first is still waiting for its image.
        assertFalse(CaptureServer.start());

        // The projection's end ends the pending capture, failed.
        ProjectionServer.stop();
        Device.idle();
        assertFalse(CaptureServer.isActive());
        assertEquals(1, ends.count);
        assertEquals(null, ends.file);
    }
}
