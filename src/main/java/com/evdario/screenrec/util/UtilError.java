/*
 * Writes app errors to the Android error log under one fixed tag, swallowing any exception from
 * logging so callers inside catch blocks never throw again.
 */
package com.evdario.screenrec.util;

import android.util.Log;

public class UtilError {
	
    private static final String TAG = "com.evdario.screenrec";

    public static void log(String msg) {
        try {
            Log.e(TAG, msg);
        }
        catch (Exception e) {
            // Ignore
        }
    }

    public static void log(Throwable thr) {
        try {
            Log.e(TAG, thr.getMessage(), thr);
        }
        catch (Exception e) {
            // Ignore
        }
    }
	
}
