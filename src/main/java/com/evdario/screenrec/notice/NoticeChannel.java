package com.evdario.screenrec.notice;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.evdario.screenrec.R;

// Android above 8.x notification channels configuration
public class NoticeChannel {
    /**
     * Channel id used by the builders. Once created, the system keeps the channel's importance
     * unless the user changes it, so later edits here do not reach existing installs.
     */
    public static final String DEFAULT = "DEFAULT";

    // sets-up channels on Android above 8.x
    // so these will be visible by the user in notification settings
    public static void init(Context context) {
        // supported only on Android 8 and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // get notification system service
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE
            );

            // service may be unavailable
            if (manager != null) {
                // create default channel
                manager.createNotificationChannel(createDefault(context));
            }
        }
    }

    // creates default notification channel
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createDefault(Context context) {
        // getting application name
        String name = context.getString(R.string.app_name);


        // creating and customize notification channel
        NotificationChannel channel = new NotificationChannel(DEFAULT, name, NotificationManager.IMPORTANCE_LOW);
        // No launcher badge for this channel.
        channel.setShowBadge(false);

        return channel;
    }
}
