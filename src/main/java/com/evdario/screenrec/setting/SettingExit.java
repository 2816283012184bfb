/*
 * Stores the app's exit mode as a string under KEY in the preferences from SettingServer;
 * SetupExit reads it through getValue and writes it through setValue.
 */
package com.evdario.screenrec.setting;

import android.content.SharedPreferences;
import android.os.Build;

public class SettingExit {

    public static final class VALUE {
        public static final String NORMAL = "normal";
        public static final String FORCE = "force";
    }

    public static final String KEY = "exit";
    /**
     * Devices at API level 22 or newer default to NORMAL, older ones to FORCE.
     */
    private static final String DEFAULT = Build.VERSION.SDK_INT >= 22 ? VALUE.NORMAL : VALUE.FORCE;

    public static String getValue() {
        return SettingServer.preferences().getString(KEY, DEFAULT);
    }

    public static void setValue(String value) {
        SharedPreferences.Editor editor = SettingServer.preferences().edit();
        editor.putString(KEY, value);
        editor.apply();
    }

}
