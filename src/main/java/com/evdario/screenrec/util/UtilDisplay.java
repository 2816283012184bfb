/*
 * Wraps Display calls that fill an out-parameter, returning a new Point or DisplayMetrics for the
 * full physical display, and reads the orientation.
 */
package com.evdario.screenrec.util;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

public class UtilDisplay {

    public static Point getRealSize(Display display) {
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

    public static DisplayMetrics getRealMetrics(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics;
    }

    public static int getOrientation() {
        // Uses the system Resources rather than an app Context, so it reflects the device
        // configuration.
        return Resources.getSystem().getConfiguration().orientation;
    }

}
