/*
 * Reads and writes the vertical overlay position under KEY in the preferences from SettingServer.
 * SetupOverlay2 edits the stored string, and getGravity gives callers the int, falling back to
 * centered on bad input.
 */
package com.evdario.screenrec.setting;

import android.content.SharedPreferences;
import android.view.Gravity;

public class SettingOverlay2 {

    public static final class VALUE {
        /**
         * Gravity constants are kept as decimal strings so a ListPreference can hold them.
         * getGravity parses them back to ints.
         */
        public static final String TOP = String.valueOf(Gravity.TOP);
        public static final String CENTER = String.valueOf(Gravity.CENTER_VERTICAL);
        public static final String BOTTOM = String.valueOf(Gravity.BOTTOM);
    }

    public static final String KEY = "overlay2";
    /**
     * With nothing stored, the overlay is centered vertically.
     */
    private static final String DEFAULT = VALUE.CENTER;

    /**
     * @noinspection WeakerAccess
     */
    public static String getValue() {
        return SettingServer.preferences().getString(KEY, DEFAULT);
    }

    public static void setValue(String value) {
        SharedPreferences.Editor editor = SettingServer.preferences().edit();
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getValue right after sees the new value.
        editor.putString(KEY, value);
        editor.apply();
    }

    public static int getGravity() {
        try {
            // A stored value that is not a decimal int, such as "abc", or is not a string at all,
            // falls back to the parsed DEFAULT, CENTER_VERTICAL.
            return Integer.parseInt(getValue());
        }
        catch (Exception exception) {
            return Integer.parseInt(DEFAULT);
        }
    }

}
