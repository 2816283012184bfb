/*
 * Stores a set of recording options as a string set under KEY. Each read returns a fresh copy into
 * which NOTIFY and SCREEN are forced, so only SHAKE can really be switched off.
 */
package com.evdario.screenrec.setting;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SettingRecord3 {

    public static final class VALUE {
        public static final String NOTIFY = "notify";
        public static final String SCREEN = "screen";
        public static final String SHAKE = "shake";
    }

    public static final String KEY = "record3";
    private static final Set<String> DEFAULT = new HashSet<String>() {{
        add(VALUE.NOTIFY);
        add(VALUE.SCREEN);
        add(VALUE.SHAKE);
    }};

    public static boolean hasValue(String value) {
        // Each call reads the preferences again, and hasValue(NOTIFY) and hasValue(SCREEN) are
        // true in every case.
        return getValues().contains(value);
    }

    public static Set<String> getValues() {
        Set<String> values;
        try {
            // A copy is taken, so the additions below change neither DEFAULT nor the stored set.
            values = new HashSet<>(SettingServer.preferences().getStringSet(KEY, DEFAULT));
        }
        catch (Exception exception) {
            // A stored value of another type gives the default.
            values = new HashSet<>(DEFAULT);
        }
        // Both are added whatever is stored: a stored set of {"shake"} reads back as {"shake",
        // "notify", "screen"}, and an empty set as {"notify", "screen"}.
        values.add(VALUE.NOTIFY);
        values.add(VALUE.SCREEN);
        return values;
    }

    public static void setValues(Set<String> values) {
        SharedPreferences.Editor editor = SettingServer.preferences().edit();
        editor.putStringSet(KEY, values);
        editor.apply();
    }

}
