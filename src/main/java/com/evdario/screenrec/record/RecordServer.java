/*
 * Records the screen to a video file by feeding a MediaRecorder's input surface from a projection
 * virtual display. init caches the window manager, the camera id and the supported quality list
 * and registers the listeners, so it must run before start. start picks a camcorder profile for
 * the chosen quality and display size, builds and starts the recorder, binds its surface through
 * ProjectionServer and posts a start event with the file. A stop broadcast, screen-off or
 * projection stop event undoes this and posts a stop event carrying the same file.
 */
package com.evdario.screenrec.record;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.evdario.screenrec.event.EventProjection;
import com.evdario.screenrec.event.EventRecord;
import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.media.MediaServer;
import com.evdario.screenrec.projection.ProjectionServer;
import com.evdario.screenrec.setting.SettingRecord1;
import com.evdario.screenrec.setting.SettingRecord2;
import com.evdario.screenrec.util.UtilCamera;
import com.evdario.screenrec.util.UtilDisplay;
import com.evdario.screenrec.util.UtilError;
import com.evdario.screenrec.util.UtilRecord;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordServer {

    /**
     * This is the class's full name plus ".Stop", giving an app-specific action that RecordShake
     * broadcasts when the phone is shaken.
     */
    public static final String ACTION_STOP = RecordServer.class.getName() + ".Stop";

    /**
     * Candidate qualities run from highest to lowest resolution and are filtered in init against
     * the camera id.
     */
    private static final Integer[] QUALITIES = new Integer[]{
            CamcorderProfile.QUALITY_2160P, // 4K(UHD)
            CamcorderProfile.QUALITY_1080P, // 1080p
            CamcorderProfile.QUALITY_720P,  // 720p
            CamcorderProfile.QUALITY_480P,  // 480p
            CamcorderProfile.QUALITY_CIF,   // 352x288
            CamcorderProfile.QUALITY_QVGA,  // 320x240
            CamcorderProfile.QUALITY_QCIF,  // 176x144
    };

    private static int _camid;

    /**
     * Stays null until init has run.
     */
    private static Integer[] _qualities;

    private static MediaRecorder _recorder;

    private static Surface _surface;

    private static File _file;

    private static WindowManager _manager;

    public static void init(Application application) {
        _manager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        _camid = UtilCamera.getId(application);
        _qualities = UtilRecord.getQualities(_camid, QUALITIES);
        // broadcast
        application.registerReceiver(onStop, new IntentFilter(ACTION_STOP));
        // One receiver serves both actions, so turning the screen off also ends a recording.
        application.registerReceiver(onStop, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // event
        EventServer.register(onEvent);
    }

    @Nullable
    public static Integer[] getQualities() {
        return _qualities;
    }

    public static boolean isActive() {
        return _recorder != null;
    }

    public static boolean start() {
        // A running recording is left alone and start returns false instead of restarting it; a
        // media folder that can't be created also fails.
        if (_recorder != null) {
            return false;
        } else if (!MediaServer.mkdir()) {
            return false;
        }

        Display display = _manager.getDefaultDisplay();
        int quality = UtilRecord.getQuality(_qualities, SettingRecord1.getQuality());
        Point size = UtilDisplay.getRealSize(display);
        CamcorderProfile profile = UtilRecord.getProfile(_camid, quality, size);
        // A null profile means no usable profile for this quality and screen size, so nothing is
        // created.
        if (profile == null) {
            return false;
        }

        boolean audio = SettingRecord2.getValue();
        String ext = UtilRecord.getExt(profile, null);
        File file = MediaServer.getFile(ext);
        MediaRecorder recorder = start(profile, audio, file);
        // The overloaded start has already prepared and started the recorder; null means setup
        // failed and was cleaned up there.
        if (recorder == null) {
            return false;
        }

        // The input surface exists only after prepare for a SURFACE video source, and the virtual
        // display renders into it.
        Surface surface = recorder.getSurface();
        DisplayMetrics metrics = UtilDisplay.getRealMetrics(display);
        // If no projection is active, the started recorder is stopped and released and the fields
        // stay unset.
        if (!ProjectionServer.bind(surface, profile.videoFrameWidth, profile.videoFrameHeight, metrics.densityDpi)) {
            stop(recorder);
            return false;
        }

        // The fields are set only after every step succeeded, so isActive never reports a
        // half-built recording.
        _recorder = recorder;
        _surface = surface;
        _file = file;

        EventServer.post(new EventRecord.Start(file));

        return true;
    }

    private static boolean stop() {
        if (_recorder == null) {
            return false;
        }

        // The virtual display is released first, so nothing renders into the surface once the
        // recorder is torn down.
        ProjectionServer.unbind(_surface);

        if (!stop(_recorder)) {
            UtilError.log("RecordServer.stop() failed.");
        }

        // The file is copied before the fields are cleared, so the stop event can still report
        // which file was written.
        File file = _file;

        _recorder = null;
        _surface = null;
        _file = null;

        EventServer.post(new EventRecord.Stop(file));

        return true;
    }

    @Nullable
    private static MediaRecorder start(CamcorderProfile profile, boolean audio, File file) {
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs sources before the output format, the format before size and
            // encoders, and prepare before start; other orders throw IllegalStateException.
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            if (audio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            recorder.setOutputFormat(profile.fileFormat);
            recorder.setVideoFrameRate(profile.videoFrameRate);
            recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            recorder.setVideoEncodingBitRate(profile.videoBitRate);
            recorder.setVideoEncoder(profile.videoCodec);

            if (audio) {
                recorder.setAudioEncodingBitRate(profile.audioBitRate);
                recorder.setAudioChannels(profile.audioChannels);
                recorder.setAudioSamplingRate(profile.audioSampleRate);
                recorder.setAudioEncoder(profile.audioCodec);
            }

            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();

            return recorder;
        } catch (Exception e) {
            UtilError.log(e);
            // reset then release frees a recorder that failed partway, and null tells the caller
            // to give up.
            recorder.reset();
            recorder.release();
            return null;
        }
    }

    private static boolean stop(MediaRecorder recorder) {
        try {
            // stop throws when no valid data was recorded; the recorder is reset and released
            // either way.
            recorder.stop();
        } catch (Exception e) {
            // Ignored
        } finally {
            recorder.reset();
            recorder.release();
        }
        return true;
    }

    /* broadcast event */

    private static final BroadcastReceiver onStop = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_STOP, ACTION_SCREEN_OFF
            stop();
        }
    };

    /* event code */

    private static final Object onEvent = new Object() {
        // The recording loses its video source when the projection ends, so it is stopped as well.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventProjection.Stop event) {
            // EventProjection.Stop
            stop();
        }
    };
}
