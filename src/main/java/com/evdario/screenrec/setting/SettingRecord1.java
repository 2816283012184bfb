/*
 * Holds the recording quality as a CamcorderProfile quality constant kept in string form under
 * KEY. SetupRecord1 lists and writes these strings, and getQuality turns the stored one back into
 * the int constant.
 */
package com.evdario.screenrec.setting;

import android.content.SharedPreferences;
import android.media.CamcorderProfile;

public class SettingRecord1 {

    /**
     * Each value is the decimal form of a CamcorderProfile constant, matching the strings
     * SetupRecord1 maps to in its VALUES table.
     */
    public static final class VALUE {
        public static final String Q2160P = String.valueOf(CamcorderProfile.QUALITY_2160P);
        public static final String Q1080P = String.valueOf(CamcorderProfile.QUALITY_1080P);
        public static final String Q720P = String.valueOf(CamcorderProfile.QUALITY_720P);
        public static final String Q480P = String.valueOf(CamcorderProfile.QUALITY_480P);
        public static final String CIF = String.valueOf(CamcorderProfile.QUALITY_CIF);
        public static final String QVGA = String.valueOf(CamcorderProfile.QUALITY_QVGA);
        public static final String QCIF = String.valueOf(CamcorderProfile.QUALITY_QCIF);
    }

    public static final String KEY = "record1";
    /**
     * Used both when nothing is stored and when the stored text fails to parse.
     */
    private static final String DEFAULT = VALUE.Q720P;

    /**
     * @noinspection WeakerAccess
     */
    public static String getValue() {
        return SettingServer.preferences().getString(KEY, DEFAULT);
    }

    public static void setValue(String value) {
        SharedPreferences.Editor editor = SettingServer.preferences().edit();
        editor.putString(KEY, value);
        editor.apply();
    }

    public static int getQuality() {
        try {
            // A stored value such as "abc" throws here, and QUALITY_720P is returned in its place.
            return Integer.parseInt(getValue());
        }
        catch (Exception exception) {
            return Integer.parseInt(DEFAULT);
        }
    }

}
