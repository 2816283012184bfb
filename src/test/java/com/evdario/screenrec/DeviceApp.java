/*
 * Subclasses App to give the test device a back camera with id 0, two recording profiles and an
 * accelerometer, all registered through Robolectric's shadows. onCreate installs them and only
 * then calls super.onCreate.
 */
package com.evdario.screenrec;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioFormat;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

/**
 * The app on a device with a back camera (1080p and 720p profiles) and an accelerometer, set up
 * before App reads them.
 */
public class DeviceApp extends App {

    /**
     * Static, so tests can reach the same Sensor instance the sensor manager holds.
     */
    static Sensor accelerometer;

    @Override
    public void onCreate() {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) org.robolectric.shadow.api.Shadow.extract(camera))
                .set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(getSystemService(CameraManager.class)).addCamera("0", camera);
        profile(CamcorderProfile.QUALITY_1080P, 1920, 1080);
        profile(CamcorderProfile.QUALITY_720P, 1280, 720);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(getSystemService(SensorManager.class)).addSensor(accelerometer);
        super.onCreate();
    }

    /**
     * Registers the profile for camera 0 at the given quality: H.264 video in MPEG-4 at 8,000,000
     * bit/s and 30 frames per second, with AAC audio at 128,000 bit/s and 44,100 Hz.
     */
    private static void profile(int quality, int width, int height) {
        ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                0, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8_000_000, 30, width, height, MediaRecorder.AudioEncoder.AAC, 128_000, 44_100,
                AudioFormat.CHANNEL_IN_MONO));
    }
}
