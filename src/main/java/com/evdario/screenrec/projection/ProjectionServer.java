/*
 * Owns the single screen-capture session and the virtual displays that mirror the screen into
 * callers' surfaces. request asks the user for consent, and start turns the granted result into a
 * projection and posts a start event. bind and unbind attach and detach surfaces. However the
 * session ends, the registered callback runs release, which drops every display and posts the stop
 * event other servers listen to.
 */
package com.evdario.screenrec.projection;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Process;
import android.view.Surface;

import com.evdario.screenrec.event.EventProjection;
import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.setting.SettingExit;

import java.util.HashSet;

public class ProjectionServer {

    private static final HashSet<VirtualDisplay> _displays = new HashSet<>();

    private static MediaProjectionManager _manager;

    private static MediaProjection _projection;

    private static final MediaProjection.Callback onProjection = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            super.onStop();
            // This runs both when stop() ends the session and when the system ends it, so all
            // cleanup lives in release.
            release();
        }
    };

    public static void init(Application application) {
        _manager = (MediaProjectionManager) application.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public static boolean isActive() {
        return _projection != null;
    }

    public static boolean request(Activity activity, int requestCode) {
        if (_projection == null) {
            Intent intent = _manager.createScreenCaptureIntent();
            activity.startActivityForResult(intent, requestCode);
            return true;
        }
        return false;
    }

    public static void start(int result, Intent data) {
        if (_projection == null) {
            _projection = _manager.getMediaProjection(result, data);
            // A null projection leaves the server inactive, with no callback registered and no
            // event posted, so request can be tried again.
            if (_projection != null) {
                _projection.registerCallback(onProjection, null);
                EventServer.post(new EventProjection.Start());
            }
        }
    }

    public static void stop() {
        if (_projection != null) {
            // Stopping the projection leads to onStop and release; with the FORCE exit setting the
            // whole process is then killed.
            _projection.stop();
            if (SettingExit.VALUE.FORCE.equals(SettingExit.getValue())) {
                Process.killProcess(Process.myPid());
            }
        }
    }

    public static boolean bind(Surface surface, int width, int height, int dpi) {
        if (_projection != null) {
            // Any display already bound to this surface is released first, so each surface is fed
            // by at most one virtual display.
            unbind(surface);
            String tag = surface.toString();
            // AUTO_MIRROR makes the virtual display copy the content of the default screen.
            int flag = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
            VirtualDisplay display = _projection.createVirtualDisplay(tag, width, height, dpi, flag, surface, null, null);
            return _displays.add(display);
        }
        return false;
    }

    public static boolean unbind(Surface surface) {
        for (VirtualDisplay display : _displays) {
            // Surfaces are matched by identity, not by equals.
            if (display.getSurface() == surface) {
                if (_displays.remove(display)) {
                    display.release();
                    return true;
                }
            }
        }
        return false;
    }

    private static void release() {
        if (_projection != null) {
            _projection.unregisterCallback(onProjection);
            _projection = null;

            // The projection field is nulled before the displays are released, so isActive already
            // reports false during cleanup.
            for (VirtualDisplay display : _displays) {
                display.release();
            }
            _displays.clear();

            EventServer.post(new EventProjection.Stop());
        }
    }
}
