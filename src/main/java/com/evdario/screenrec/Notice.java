/*
 * Runs as a bound service that keeps a foreground notification showing while bound. Binding starts
 * it in the state carried by the Intent, callers switch between standby and recording through the
 * returned INotice binder, and the last unbind removes the notification.
 */
package com.evdario.screenrec;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.evdario.screenrec.notice.NoticeBuilder;
import com.evdario.screenrec.notice.NoticeChannel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Notice extends Service {
    public static final int STANDBY = 0;
    public static final int RECORD = 1;
    private static final int ID = 0x0001;
    /**
     * Remote state calls land here and simply replace the foreground notification under the same
     * ID.
     */
    private final INotice.Stub _INotice = new INotice.Stub() {
        @Override
        public void state(int state) throws RemoteException {
            start(Notice.this, state);
        }
    };

    public static Intent getIntent(Context context) {
        return new Intent(context, Notice.class);
    }

    public static Intent getIntent(Context context, @State int state) {
        Intent intent = getIntent(context);
        intent.putExtra(Extra.STATE, state);
        return intent;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // An Intent without the extra, such as from the one-argument getIntent, starts in STANDBY.
        int state = intent.getIntExtra(Extra.STATE, STANDBY);
        start(this, state);
        return _INotice;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stop(this);
        return super.onUnbind(intent);
    }

    /**
     * Values other than STANDBY and RECORD are ignored, leaving the current notification
     * unchanged.
     */
    private static void start(Service service, @State int state) {
        if (state == STANDBY) {
            service.startForeground(ID, NoticeBuilder.standby(service, NoticeChannel.DEFAULT, ID));
        } else if (state == RECORD) {
            service.startForeground(ID, NoticeBuilder.record(service, NoticeChannel.DEFAULT, ID));
        }
    }

    private static void stop(Service service) {
        // true also removes the notification, not only the foreground status.
        service.stopForeground(true);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STANDBY, RECORD})
    public @interface State {
    }

    private static class Extra {
        static final String STATE = "state";
    }
}
