/*
 * Keeps at most one floating overlay view on screen through the window manager stored by init, so
 * init must run before start. start adds the view on its first call and only re-applies layout
 * afterwards. A projection stop event removes the view, and a change to either overlay setting
 * re-applies its position. The static view field is shared by all these paths, and null means no
 * overlay is shown.
 */
package com.evdario.screenrec.overlay;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.evdario.screenrec.event.EventProjection;
import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.event.EventSetting;
import com.evdario.screenrec.setting.SettingOverlay1;
import com.evdario.screenrec.setting.SettingOverlay2;
import com.evdario.screenrec.view.Overlay;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OverlayServer {

    @SuppressLint("StaticFieldLeak")
    private static View _view;

    private static WindowManager _manager;

    public static void init(Application application) {
        _manager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        // event
        EventServer.register(onEvent);
    }

    public static void start(Context context) {
        if (_view == null) {
            // The application context is used because the overlay is kept in a static field that
            // outlives any activity.
            Context application = context.getApplicationContext();
            Overlay overlay = new Overlay(application);
            _manager.addView(overlay, build());
            _view = overlay;
        } else {
            _manager.updateViewLayout(_view, build());
        }
    }

    private static void stop() {
        if (_view == null) {
            return;
        }
        _manager.removeView(_view);
        _view = null;
    }

    private static void update() {
        if (_view == null) {
            return;
        }
        _manager.updateViewLayout(_view, build());
    }

    /**
     * The window wraps its content and never takes focus, so key input still goes to the app
     * beneath it.
     */
    private static WindowManager.LayoutParams build() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Gravity flags from both overlay settings are combined with OR, so each setting
        // contributes its own bits to the window's position.
        params.gravity = SettingOverlay1.getGravity() | SettingOverlay2.getGravity();
        return params;
    }

    private static int type() {
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, and older versions
        // use TYPE_SYSTEM_ALERT.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    /* event code */

    private static final Object onEvent = new Object() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventProjection.Stop event) {
            // EventProjection.Stop
            stop();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventSetting.Change event) {
            // Only the keys of the two overlay settings trigger a re-layout; update itself does
            // nothing while no view is shown.
            if (SettingOverlay1.KEY.equals(event.key)) {
                update();
            } else if (SettingOverlay2.KEY.equals(event.key)) {
                update();
            }
        }
    };
}
