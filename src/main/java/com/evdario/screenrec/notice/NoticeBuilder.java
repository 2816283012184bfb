/*
 * Builds the two ongoing notifications shown while screen capture is active. The standby one
 * broadcasts the overlay setup action when tapped, and the recording one broadcasts the
 * stop-recording action. Both methods take the same steps on a NotificationCompat builder for the
 * given channel. They differ only in strings, icon, color, tap action and whether the time is
 * shown.
 */
package com.evdario.screenrec.notice;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.evdario.screenrec.R;
import com.evdario.screenrec.record.RecordServer;
import com.evdario.screenrec.view.Overlay;

public class NoticeBuilder {
    // notification for standby state
    public static Notification standby(Context context, String channel, int requestCode) {
        // broadcast intent sent when notification is tapped
        Intent action = new Intent(Overlay.ACTION_SETUP);

        // text related values
        String title = context.getString(R.string.notice_standby_title);
        String content = context.getString(R.string.notice_standby_text);

        // constructing notice
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);
        builder.setSmallIcon(R.drawable.notice_standby);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setColor(ContextCompat.getColor(context, R.color.colorNoticeStandby));
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent that matches this request code and
        // action, replacing its extras instead of creating a second one.
        builder.setContentIntent(PendingIntent.getBroadcast(
                context, requestCode, action, PendingIntent.FLAG_UPDATE_CURRENT
        ));

        builder.setShowWhen(false);
        // Ongoing means a swipe cannot dismiss the notification, so its tap action stays reachable
        // while it is shown.
        builder.setOngoing(true);

        // build notification
        return builder.build();
    }

    // notification for recording state
    public static Notification record(Context context, String channel, int requestCode) {
        // broadcast intent sent when notification is tapped, stops recording
        Intent action = new Intent(RecordServer.ACTION_STOP);

        // text related values
        String title = context.getString(R.string.notice_record_title);
        String content = context.getString(R.string.notice_record_text);

        // constructing notice
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);
        builder.setSmallIcon(R.drawable.notice_record);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setColor(ContextCompat.getColor(context, R.color.colorNoticeRecord));
        // The same request code and flag handling apply as in standby; the different action keeps
        // the two PendingIntents apart even when the request codes are equal.
        builder.setContentIntent(PendingIntent.getBroadcast(
                context, requestCode, action, PendingIntent.FLAG_UPDATE_CURRENT
        ));

        // show notification time
        builder.setShowWhen(true);
        builder.setOngoing(true);

        // build notification
        return builder.build();
    }
}
