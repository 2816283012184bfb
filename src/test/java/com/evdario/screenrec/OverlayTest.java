/*
 * Checks the floating panel that Device.launch puts up, its buttons, and the standby
 * notification's tap, by clicking views and letting queued work run before each check. overlay,
 * tap and gravity act on the first overlay Device tracks; setup takes the next activity the app
 * started, asserts it is Setup, and runs it with that same intent. RecordTest and SetupTest reuse
 * these helpers.
 */
package com.evdario.screenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.evdario.screenrec.notice.NoticeBuilder;
import com.evdario.screenrec.notice.NoticeChannel;
import com.evdario.screenrec.projection.ProjectionServer;
import com.evdario.screenrec.setting.SettingExit;
import com.evdario.screenrec.setting.SettingOverlay1;
import com.evdario.screenrec.setting.SettingOverlay2;
import com.evdario.screenrec.view.Overlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The floating panel, the standby notification's tap, and close.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    @After
    public void end() {
        Device.end();
    }

    static Overlay overlay() {
        // The first overlay Device holds; callers must have launched first, or get(0) has nothing
        // to return.
        return Device.overlays().get(0);
    }

    static void tap(int id) {
        overlay().findViewById(id).performClick();
        // Device.idle follows each click so that work the click posts has run before the caller
        // checks.
        Device.idle();
    }

    static int gravity() {
        // The panel is a window, so its placement lives in its WindowManager.LayoutParams rather
        // than on the view.
        return ((WindowManager.LayoutParams) overlay().getLayoutParams()).gravity;
    }

    /** Setup as the system starts it from the intent the app sent. */
    static ActivityController<Setup> setup() {
        Intent intent = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Setup.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(Setup.class, intent).setup();
    }

    @Test
    public void sitsAtItsGravityHidesForActionsAndReturns() {
        Device.launch();
        // With default settings the panel is centred on both axes.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, gravity());

        SettingOverlay1.setValue(SettingOverlay1.VALUE.LEFT);
        SettingOverlay2.setValue(SettingOverlay2.VALUE.BOTTOM);
        // The panel moves only after idle; LEFT becomes START and BOTTOM stays BOTTOM, combined in
        // one gravity.
        Device.idle();
        assertEquals(Gravity.START | Gravity.BOTTOM, gravity());

        // No camera here, so recording fails: an error, and the panel comes back.
        tap(R.id.record);
        assertEquals(Device.app().getString(R.string.overlay_err), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, overlay().getVisibility());

        // Hidden while setup is open, back when it closes.
        tap(R.id.setup);
        // setup() also asserts that the button started Setup.
        ActivityController<Setup> setup = setup();
        Device.idle();
        assertEquals(View.INVISIBLE, overlay().getVisibility());
        setup.destroy();
        Device.idle();
        assertEquals(View.VISIBLE, overlay().getVisibility());
    }

    @Test
    public void standbyNotificationTapOpensSetup() throws Exception {
        Device.launch();
        // Builds a standby notification directly and fires its tap as the system would.
        PendingIntent tap = NoticeBuilder.standby(Device.app(), NoticeChannel.DEFAULT, 1).contentIntent;

        tap.send();
        Device.idle();

        // setup() fails unless the tap started Setup; destroy closes it again.
        setup().destroy();
    }

    @Test
    public void closeEndsProjectionAndOverlay() {
        Device.launch();

        tap(R.id.close);

        assertFalse(ProjectionServer.isActive());
        assertTrue(Device.overlays().isEmpty());
        // A normal close ends the projection and removes every overlay but leaves the process
        // running.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void closeWithForceExitKillsTheProcess() {
        // Set before launch so the close below reads the FORCE exit setting.
        SettingExit.setValue(SettingExit.VALUE.FORCE);
        Device.launch();

        tap(R.id.close);

        assertFalse(ProjectionServer.isActive());
        // With FORCE the same close also kills this process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
