/*
 * Stores one on/off recording option as a boolean under KEY, true when unset; SetupRecord2 shows
 * it as a switch.
 */
package com.evdario.screenrec.setting;

import android.content.SharedPreferences;

public class SettingRecord2 {

    public static final String KEY = "record2";
    private static final boolean DEFAULT = true;

    public static boolean getValue() {
        try {
            return SettingServer.preferences().getBoolean(KEY, DEFAULT);
        }
        catch (Exception exception) {
            // A stored value of another type gives the default.
            return DEFAULT;
        }
    }

    public static void setValue(boolean value) {
        SharedPreferences.Editor editor = SettingServer.preferences().edit();
        editor.putBoolean(KEY, value);
        // apply writes to disk in the background, though the in-memory value changes at once.
        editor.apply();
    }

}
