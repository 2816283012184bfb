/*
 * Exercises RecordServer: starting from the overlay's record button or RecordServer.start, the
 * recorder's settings, and each way a recording ends. recorder reads the MediaRecorder the app
 * configured from RecordServer's private static field, and shake feeds accelerometer readings to
 * the registered listeners. DeviceApp is the application here, and its accelerometer field names
 * the sensor the shake events come from. Device.ends gives an object whose count and file record
 * the recordings that ended.
 */
package com.evdario.screenrec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.View;

import com.evdario.screenrec.media.MediaServer;
import com.evdario.screenrec.projection.ProjectionServer;
import com.evdario.screenrec.record.RecordServer;
import com.evdario.screenrec.setting.SettingRecord2;
import com.evdario.screenrec.setting.SettingRecord3;
import com.evdario.screenrec.util.UtilRecord;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Screen recording and shake-to-stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class RecordTest {

    @After
    public void end() {
        Device.end();
    }

    /** The recorder the app configured, as the device's media service sees it. */
    static ShadowMediaRecorder recorder() {
        // Reads the private static field by name through reflection, so renaming _recorder in
        // RecordServer breaks every test that calls this.
        return shadowOf((MediaRecorder) ReflectionHelpers.getStaticField(RecordServer.class, "_recorder"));
    }

    static ShadowSensorManager sensors() {
        return shadowOf(Device.app().getSystemService(SensorManager.class));
    }

    static void shake(float accel) {
        // Only x carries the reading and y and z stay 0, so the vector's length equals accel.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(DeviceApp.accelerometer).setValues(new float[]{accel, 0, 0})
                .setTimestamp(1).build());
        Device.idle();
    }

    @Test
    public void recordButtonRecordsUntilStopped() throws Exception {
        // Notice is bound first so the notification the recording switches can be read.
        Notice notice = NoticeTest.bindable().get();
        Device.launch();
        // Taken before any recording, so its count covers exactly the stops below.
        Device.Ends stops = Device.ends();

        OverlayTest.tap(R.id.record);
        assertTrue(RecordServer.isActive());
        ShadowMediaRecorder recorder = recorder();
        // 720p, the default, turned to the portrait screen.
        assertEquals(720, recorder.getVideoWidth());
        // Width 720 by height 1280: the 720p size with its long side vertical.
        assertEquals(1280, recorder.getVideoHeight());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        File file = new File(recorder.getOutputPath());
        // The output goes into the media folder under an .mp4 name.
        assertEquals(MediaServer.getDir(), file.getParentFile());
        assertTrue(file.getName().endsWith(".mp4"));
        assertEquals(RecordServer.ACTION_STOP, NoticeTest.action(NoticeTest.shown(notice)));
        assertEquals(View.INVISIBLE, OverlayTest.overlay().getVisibility());

        // The recording notification's tap.
        Device.app().sendBroadcast(new Intent(RecordServer.ACTION_STOP));
        Device.idle();
        assertFalse(RecordServer.isActive());
        // The ended recording reported is the file the recorder wrote, and that path was handed to
        // the media scanner.
        assertEquals(file, stops.file);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        assertEquals(com.evdario.screenrec.view.Overlay.ACTION_SETUP,
                NoticeTest.action(NoticeTest.shown(notice)));
        assertEquals(View.VISIBLE, OverlayTest.overlay().getVisibility());

        // The screen going off.
        assertTrue(RecordServer.start());
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.idle();
        // ACTION_SCREEN_OFF stops a recording that RecordServer.start began.
        assertFalse(RecordServer.isActive());

        // The end of the projection.
        assertTrue(RecordServer.start());
        ProjectionServer.stop();
        Device.idle();
        assertFalse(RecordServer.isActive());
        // Three stops: the notification's stop broadcast, the screen going off, and the projection
        // ending.
        assertEquals(3, stops.count);
    }

    @Test
    public void recordsNoAudioWhenSwitchedOff() throws Exception {
        // Audio is switched off before launch so the recorder is configured without it.
        SettingRecord2.setValue(false);
        Device.launch();

        assertTrue(RecordServer.start());

        // Neither a source nor an encoder is set for audio.
        assertTrue(recorder().getAudioSource() != MediaRecorder.AudioSource.MIC);
        // 0 means no audio encoder was ever set on the recorder.
        assertEquals(0, recorder().getAudioEncoder());
    }

    @Test
    public void qualityFallsBackToTheLastAvailable() {
        Integer[] available = {CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P};
        // Only 1080p and 720p are available here, highest first.
        assertArrayEquals(available, RecordServer.getQualities());
        assertEquals(CamcorderProfile.QUALITY_1080P,
                UtilRecord.getQuality(available, CamcorderProfile.QUALITY_1080P));
        // 2160p is not available, so getQuality falls back to the last available quality, 720p.
        assertEquals(CamcorderProfile.QUALITY_720P,
                UtilRecord.getQuality(available, CamcorderProfile.QUALITY_2160P));
        // A null or an empty list of qualities gives 0.
        assertEquals(0, UtilRecord.getQuality(null, CamcorderProfile.QUALITY_720P));
        assertEquals(0, UtilRecord.getQuality(new Integer[0], CamcorderProfile.QUALITY_720P));
    }

    @Test
    public void strongShakeStopsTheRecording() {
        Device.launch();
        assertTrue(RecordServer.start());
        // With shake on by default, starting a recording registers a listener for the
        // accelerometer.
        assertTrue(sensors().hasListener(sensors().getListeners().get(0), DeviceApp.accelerometer));

        // GRAVITY_EARTH + 1, about 10.8, is too weak to stop the recording.
        shake(SensorManager.GRAVITY_EARTH + 1);
        assertTrue(RecordServer.isActive());

        shake(25);
        // A reading of 25 stops the recording, and the listener is then unregistered.
        assertFalse(RecordServer.isActive());
        assertTrue(sensors().getListeners().isEmpty());
    }

    @Test
    public void noShakeListenerWhenShakeIsUnset() {
        // An empty set leaves shake out, so starting a recording registers no accelerometer
        // listener.
        SettingRecord3.setValues(Collections.<String>emptySet());
        Device.launch();

        assertTrue(RecordServer.start());

        assertTrue(sensors().getListeners().isEmpty());
    }
}
