/*
 * Checks how the setting classes read raw SharedPreferences, and UtilSetup.getEntries, which
 * builds the summary text of multi-choice lists. preferences writes to the app's default
 * SharedPreferences, so a test can plant values of any type under the settings' keys.
 */
package com.evdario.screenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.preference.PreferenceManager;
import android.view.Gravity;

import com.evdario.screenrec.setting.SettingOverlay1;
import com.evdario.screenrec.setting.SettingOverlay2;
import com.evdario.screenrec.setting.SettingRecord1;
import com.evdario.screenrec.setting.SettingRecord2;
import com.evdario.screenrec.setting.SettingRecord3;
import com.evdario.screenrec.util.UtilSetup;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the settings screen rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(Device.app());
    }

    @Test
    public void storedValuesOfTheWrongTypeOrThatDoNotParseGiveTheDefaults() {
        // Each key gets a value of the wrong type or one that does not parse: "left" for overlay1,
        // an int for overlay2, an empty quality, the string "off" for a boolean, and a boolean for
        // a set.
        preferences().edit()
                .putString(SettingOverlay1.KEY, "left")
                .putInt(SettingOverlay2.KEY, Gravity.TOP)
                .putString(SettingRecord1.KEY, "")
                .putString(SettingRecord2.KEY, "off")
                .putBoolean(SettingRecord3.KEY, false)
                .commit();

        // Every setting falls back to its default: centred on both axes, 720p, audio on.
        assertEquals(Gravity.CENTER_HORIZONTAL, SettingOverlay1.getGravity());
        assertEquals(Gravity.CENTER_VERTICAL, SettingOverlay2.getGravity());
        assertEquals(CamcorderProfile.QUALITY_720P, SettingRecord1.getQuality());
        assertEquals(true, SettingRecord2.getValue());
        // record3's default holds all three: notify, screen and shake.
        assertEquals(new HashSet<>(Arrays.asList("notify", "screen", "shake")), SettingRecord3.getValues());
    }

    @Test
    public void record3AlwaysHoldsNotifyAndScreen() {
        SettingRecord3.setValues(Collections.<String>emptySet());

        // Even an empty set reads back with notify and screen, so only shake can be switched off.
        assertEquals(new HashSet<>(Arrays.asList("notify", "screen")), SettingRecord3.getValues());
        assertTrue(SettingRecord3.hasValue(SettingRecord3.VALUE.SCREEN));
    }

    @Test
    public void entriesFollowEntryOrderWithTheSeparatorBetween() {
        CharSequence[] entries = {"A", "B", "C"};
        CharSequence[] values = {"a", "b", "c"};

        // Values match entries by index, and the output follows the entries' order, not the set's:
        // {c, a} gives "A, C".
        assertEquals("A, C", UtilSetup.getEntries(entries, values, new HashSet<>(Arrays.asList("c", "a")), ", "));
        // An empty selection gives an empty string with no separator.
        assertEquals("", UtilSetup.getEntries(entries, values, Collections.<String>emptySet(), ", "));
    }
}
