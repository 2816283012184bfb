package com.evdario.screenrec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.evdario.screenrec.event.EventCapture;
import com.evdario.screenrec.event.EventRecord;
import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.projection.ProjectionServer;
import com.evdario.screenrec.view.Overlay;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.system.ProjectionConsent;

/**
 * The walk most tests share: the user grants everything, Launch asks for the screen capture and
 * the user accepts. The app's servers are static, so end() stops the projection the walk began.
 */
final class Device {

    static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper, and what comes due within a second. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Launch launch() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app()).grantPermissions(PERMISSIONS);
        Launch launch = Robolectric.buildActivity(Launch.class).setup().get();
        accept(launch);
        idle();
        return launch;
    }

    /** Answers the screen capture request the activity made, as a user who accepts. */
    static void accept(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, ProjectionConsent.accept());
    }

    /** The overlays the app added to the window manager. */
    static List<Overlay> overlays() {
        WindowManager manager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<Overlay> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view instanceof Overlay) overlays.add((Overlay) view);
        }
        return overlays;
    }

    /** Keeps the file of the last capture end or recording stop the app posted, and their count. */
    public static class Ends {
        File file;
        int count;

        @Subscribe
        public void onEvent(EventCapture.End event) {
            end(event.file);
        }

        @Subscribe
        public void onEvent(EventRecord.Stop event) {
            end(event.file);
        }

        private void end(File file) {
            this.file = file;
            count++;
        }
    }

    static Ends ends() {
        Ends ends = new Ends();
        EventServer.register(ends);
        return ends;
    }

    static void end() {
        if (ProjectionServer.isActive()) {
            ProjectionServer.stop();
        }
        idle();
    }
}
