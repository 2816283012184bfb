/*
 * Checks and requests single runtime permissions and reports denied ones in a long toast.
 */
package com.evdario.screenrec.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.evdario.screenrec.R;

public class UtilPermission {

    public static boolean check(Context context, String p) {
        return ActivityCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when a request dialog was started, so the caller must wait for the result
     * callback; false means the permission is already held.
     */
    public static boolean request(Activity activity, String p, int requestCode) {
        boolean requested = !check(activity, p);
        if (requested) {
            ActivityCompat.requestPermissions(activity,
					new String[] {
					    p,
					}, requestCode);
        }
        return requested;
    }

    public static void result(Context context, String[] perms, int[] grants) {
        StringBuilder denied = new StringBuilder();
        // Bounded by the shorter array; when both are empty no toast appears. Each denied
        // permission goes on its own line under the R.string.permission text.
        for (int i = 0; i < perms.length && i < grants.length; i++) {
            if (grants[i] != PackageManager.PERMISSION_GRANTED) {
                denied.append("\n");
                denied.append(perms[i]);
            }
        }
        if (denied.length() > 0) {
            denied.insert(0, context.getString(R.string.permission));
            Toast.makeText(context, denied.toString(), Toast.LENGTH_LONG).show();
        }
    }

}
