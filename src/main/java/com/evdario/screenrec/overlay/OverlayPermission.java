/*
 * Checks, requests and reports the runtime permission to draw over other apps: an activity calls
 * request, then hands its result callback to result, which shows a long toast when the grant is
 * still missing.
 */
package com.evdario.screenrec.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.evdario.screenrec.R;

public class OverlayPermission {

    public static boolean check(Context context) {
        // M (23): Android 6.0 Marshmallow
        return Build.VERSION.SDK_INT >= 23 ? Settings.canDrawOverlays(context) : true;
    }

    public static boolean request(Activity activity, int requestCode) {
        // Below API 23 no runtime grant exists, so nothing is launched and false is returned; true
        // means the settings screen for this package was opened.
        if (check(activity) || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public static void result(Context context) {
        if (!check(context)) {
            String message = context.getString(R.string.permission) + "\nOverlay";
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
