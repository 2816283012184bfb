/*
 * Formats a width and height through the app's size string, width first.
 */
package com.evdario.screenrec.util;

import android.content.Context;

import com.evdario.screenrec.R;

public class UtilText {

    public static String getSize(Context context, int width, int height) {
        return context.getString(R.string.size, width, height);
    }

}
