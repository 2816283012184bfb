/*
 * Sets up the app's shared servers when the process starts. Application.onCreate runs before any
 * activity, service or receiver of the app is created, so each init below happens once per
 * process, in the listed sequence, with the Application as context (EventServer.init takes none).
 */
package com.evdario.screenrec;

import android.app.Application;

import com.evdario.screenrec.ads.AdsServer;
import com.evdario.screenrec.capture.CaptureServer;
import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.media.MediaLoader;
import com.evdario.screenrec.media.MediaResolver;
import com.evdario.screenrec.media.MediaServer;
import com.evdario.screenrec.notice.NoticeChannel;
import com.evdario.screenrec.notice.NoticeServer;
import com.evdario.screenrec.overlay.OverlayServer;
import com.evdario.screenrec.projection.ProjectionServer;
import com.evdario.screenrec.record.RecordServer;
import com.evdario.screenrec.record.RecordShake;
import com.evdario.screenrec.setting.SettingServer;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        EventServer.init();
        SettingServer.init(this);
        MediaServer.init(this);
        MediaResolver.init(this);
        MediaLoader.init(this);
        ProjectionServer.init(this);
        OverlayServer.init(this);
        NoticeServer.init(this);
        NoticeChannel.init(this);
        CaptureServer.init(this);
        RecordServer.init(this);
        RecordShake.init(this);
        AdsServer.init(this);
    }
}
