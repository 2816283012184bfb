/*
 * Drives the Notice foreground service to check its notification over a projection's life and
 * across a binder. bindable builds and creates the service itself, then registers the binder its
 * onBind returns with the shadow application, so that when Device.launch makes the app bind to
 * Notice it reaches this same instance. shown and action read back the last foreground
 * notification and the action of its tap intent. The first test follows the notification from
 * standby to recording and back, then through unbinding; the second sends a state change as a
 * parceled transaction rather than a direct call.
 */
package com.evdario.screenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.evdario.screenrec.event.EventRecord;
import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.projection.ProjectionServer;
import com.evdario.screenrec.record.RecordServer;
import com.evdario.screenrec.view.Overlay;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The projection brings up the standby notification, recording switches it, and the end of the
 * projection takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * Runs Device.end after every test, passed or failed, as the teardown for what Device.launch
     * set up.
     */
    @After
    public void end() {
        Device.end();
    }

    /** Plays the system's part of binding: the service is created and its onBind answers. */
    static ServiceController<Notice> bindable() {
        // The same STANDBY intent is used to build the service and to bind it, as the app's own
        // bind would carry it.
        Intent intent = Notice.getIntent(Device.app(), Notice.STANDBY);
        ServiceController<Notice> controller = Robolectric.buildService(Notice.class, intent).create();
        IBinder binder = controller.get().onBind(intent);
        // Must run before Device.launch: from here on, any bindService for Notice's component
        // receives this binder, so the app and the test share one Notice.
        shadowOf(Device.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Device.app(), Notice.class), binder);
        return controller;
    }

    static Notification shown(Notice notice) {
        // The notification from the most recent startForeground call, so it shows each switch of
        // state and not only the first.
        return shadowOf(notice).getLastForegroundNotification();
    }

    static String action(Notification notification) {
        // Unwraps the notification's tap: the Intent saved inside its PendingIntent, whose action
        // names what the tap triggers.
        return shadowOf(notification.contentIntent).getSavedIntent().getAction();
    }

    @Test
    public void standbyThenRecordingThenGone() {
        // Binding is wired before launch, because launch is what starts and binds Notice.
        ServiceController<Notice> controller = bindable();
        Notice notice = controller.get();
        Device.launch();

        // Launch also starts Notice as a service, and the first service started must be Notice.
        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertEquals(Notice.class.getName(), started.getComponent().getClassName());
        Notification standby = shown(notice);
        assertEquals(notice.getString(R.string.notice_standby_title),
                standby.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.notice_standby, standby.getSmallIcon().getResId());
        assertEquals(notice.getColor(R.color.colorNoticeStandby), standby.color);
        // The standby tap is a broadcast carrying Overlay.ACTION_SETUP, not an activity start.
        assertTrue(shadowOf(standby.contentIntent).isBroadcast());
        assertEquals(Overlay.ACTION_SETUP, action(standby));

        // Posting the start event is enough to switch the notification; no recorder runs, and the
        // file name is never checked.
        EventServer.post(new EventRecord.Start(new File("a.mp4")));
        Notification record = shown(notice);
        assertEquals(R.drawable.notice_record, record.getSmallIcon().getResId());
        assertEquals(RecordServer.ACTION_STOP, action(record));

        EventServer.post(new EventRecord.Stop(new File("a.mp4")));
        assertEquals(Overlay.ACTION_SETUP, action(shown(notice)));

        // Ending the projection must drop every bound connection and stop Notice; idle lets that
        // work run before the checks.
        ProjectionServer.stop();
        Device.idle();
        assertTrue(shadowOf(Device.app()).getBoundServiceConnections().isEmpty());
        assertEquals(Notice.class.getName(),
                shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        // controller.unbind plays the system's last step; after it the service must have left the
        // foreground and notification id 1 must be absent from the NotificationManager.
        controller.unbind();
        assertTrue(shadowOf(notice).isForegroundStopped());
        assertNull(shadowOf(Device.app().getSystemService(android.app.NotificationManager.class))
                .getNotification(1));
    }

    @Test
    public void stateCrossesProcessesThroughTheProxy() throws Exception {
        // Built without an intent; getIntent(notice) supplies the bind intent instead.
        Notice notice = Robolectric.buildService(Notice.class).create().get();
        final IBinder local = notice.onBind(Notice.getIntent(notice));
        // Another process sees only a binder that transacts; it holds no local interface.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws android.os.RemoteException {
                // Forwards each transaction unchanged, so the call still travels through the
                // Parcel the proxy wrote.
                return local.transact(code, data, reply, flags);
            }
        };
        // This Binder has no attached interface, so asInterface finds nothing local and returns a
        // proxy that marshals every call into Parcels.
        INotice proxy = INotice.Stub.asInterface(remote);
        assertTrue(proxy != local);

        // Reaches the service through onTransact, as a call from another process would.
        proxy.state(Notice.RECORD);

        assertEquals(RecordServer.ACTION_STOP, action(shown(notice)));
    }
}
