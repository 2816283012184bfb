package com.evdario.screenrec.notice;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.evdario.screenrec.INotice;
import com.evdario.screenrec.Notice;
import com.evdario.screenrec.event.EventProjection;
import com.evdario.screenrec.event.EventRecord;
import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.util.UtilError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// manage notification in fact
public class NoticeServer {
    @SuppressLint("StaticFieldLeak")
    private static Context _context;
    /**
     * Set in onServiceConnected, cleared by stop or a disconnect. Calls made while it is null are
     * caught in state and only logged.
     */
    private static INotice _service;

    // notice service lifecycle
    private static final ServiceConnection onService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // save communication interface to service
            _service = INotice.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            _service = null;
        }
    };

    // detect application events
    private static final Object onEvent = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventProjection.Start event) {
            // The service starts in STANDBY. Recording events then switch it to RECORD and back.
            start(Notice.STANDBY);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventProjection.Stop event) {
            stop();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventRecord.Start event) {
            state(Notice.RECORD);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(EventRecord.Stop event) {
            state(Notice.STANDBY);
        }
    };

    // setup notice listener
    public static void init(Application context) {
        // save context
        _context = context;

        // register application events
        EventServer.register(onEvent);
    }

    // notification activation
    private static void start(int state) {
        // explicit intent of service
        Intent action = Notice.getIntent(_context, state);

        // start service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and newer, a background start must go through startForegroundService,
            // and the service must call startForeground soon after.
            _context.startForegroundService(action);
            // Flags 0 means this bind does not create the service. The start above keeps it
            // running.
            _context.bindService(action, onService, 0);
        }

        else {
            // BIND_AUTO_CREATE creates the service and keeps it while bound, so the unbind in stop
            // can end it.
            _context.bindService(action, onService, Context.BIND_AUTO_CREATE);
        }
    }

    // notification deactivation
    // unbind service, and on Android 8 and newer also stop the foreground service
    private static void stop() {
        // Only unbinds after a connection has been made. unbindService throws
        // IllegalArgumentException for a connection that is not bound.
        if (_service != null) {
            // remove service marker
            _service = null;

            // unbind and stop service ...
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                _context.unbindService(onService);
                // A started service is not ended by unbinding alone, so it is stopped here
                // explicitly.
                _context.stopService(Notice.getIntent(_context));
            }

            // ... or only unbind it
            else {
                _context.unbindService(onService);
            }
        }
    }

    // call notice service to apply changed state
    private static void state(int state) {
        try {
            // A null _service, before connection or after stop, lands in the catch and is only
            // logged.
            _service.state(state);
        } catch (Exception error) {
            UtilError.log(error);
        }
    }
}
