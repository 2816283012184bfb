/*
 * Walks the settings screen that the overlay's setup button opens, checking that each preference
 * shows its setting as its summary and writes the setting back when changed. choose calls a
 * preference's change listener and stores the value only if the listener accepts it, as a list
 * dialog does; tap clicks a preference within the fragment's screen and lets posted work run. The
 * test stays in one activity through a configuration change, a nested attribution fragment and
 * back, and ends with the home key closing the screen.
 */
package com.evdario.screenrec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.DocumentsContract;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.evdario.screenrec.capture.CaptureServer;
import com.evdario.screenrec.media.MediaServer;
import com.evdario.screenrec.setting.SettingExit;
import com.evdario.screenrec.setting.SettingOverlay1;
import com.evdario.screenrec.setting.SettingRecord1;
import com.evdario.screenrec.setting.SettingRecord2;
import com.evdario.screenrec.setting.SettingRecord3;
import com.evdario.screenrec.setup.SetupAttrib;
import com.evdario.screenrec.util.UtilText;

import java.util.Collections;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The settings screen, opened from the overlay's setup button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public class SetupTest {

    @After
    public void end() {
        Device.end();
    }

    /** What a list's dialog does when the user picks value and closes it. */
    @SuppressWarnings("unchecked")
    static void choose(Preference pref, Object value) {
        // The listener runs first and may reject the value, in which case nothing is stored and
        // the list stays as it was; the preference must have a listener set.
        if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
            // Lists take a String and multi-select lists a Set<String>; any other preference type
            // fails the cast.
            if (pref instanceof ListPreference) ((ListPreference) pref).setValue((String) value);
            else ((MultiSelectListPreference) pref).setValues((Set<String>) value);
        }
    }

    static void tap(PreferenceFragment content, Preference pref) {
        // performClick needs the enclosing PreferenceScreen to dispatch the click.
        pref.performClick(content.getPreferenceScreen());
        Device.idle();
    }

    @Test
    public void eachPreferenceReadsAndWritesItsSetting() {
        Device.launch();
        OverlayTest.tap(R.id.setup);
        ActivityController<Setup> controller = OverlayTest.setup();
        Setup setup = controller.get();
        // Preferences are found by key in the fragment placed in R.id.content.
        PreferenceFragment content = (PreferenceFragment) setup.getFragmentManager().findFragmentById(R.id.content);

        Preference media1 = content.findPreference("media1");
        assertEquals(MediaServer.getDir().getPath(), media1.getSummary());
        // Tapping the media folder asks for it to be opened with ACTION_VIEW and the directory
        // MIME type.
        tap(content, media1);
        Intent view = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(DocumentsContract.Document.MIME_TYPE_DIR, view.getType());

        Preference capture1 = content.findPreference("capture1");
        assertEquals(UtilText.getSize(setup, CaptureServer.getSize().x, CaptureServer.getSize().y),
                capture1.getSummary());
        // Turning to landscape changes the configuration; the summary must follow the new capture
        // size, whose width now exceeds its height.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(UtilText.getSize(setup, CaptureServer.getSize().x, CaptureServer.getSize().y),
                capture1.getSummary());
        assertTrue(CaptureServer.getSize().x > CaptureServer.getSize().y);

        ListPreference record1 = (ListPreference) content.findPreference(SettingRecord1.KEY);
        // Only the qualities RecordServer reports, 1080p and 720p, are offered.
        assertArrayEquals(new CharSequence[]{"1080p", "720p"}, record1.getEntries());
        assertEquals("720p", record1.getSummary());
        // Choosing 1080p both stores it and refreshes the summary.
        choose(record1, SettingRecord1.VALUE.Q1080P);
        assertEquals(SettingRecord1.VALUE.Q1080P, SettingRecord1.getValue());
        assertEquals("1080p", record1.getSummary());

        SwitchPreference record2 = (SwitchPreference) content.findPreference(SettingRecord2.KEY);
        assertTrue(record2.isChecked());
        // A tap flips the switch, and the setting follows.
        tap(content, record2);
        assertFalse(SettingRecord2.getValue());

        MultiSelectListPreference record3 = (MultiSelectListPreference) content.findPreference(SettingRecord3.KEY);
        // Only shake is offered, yet the summary still names notify and screen, which are always
        // on.
        assertArrayEquals(new CharSequence[]{SettingRecord3.VALUE.SHAKE}, record3.getEntryValues());
        assertEquals("notification tap, screen off, shaking the device", record3.getSummary());
        // Choosing none removes shake and leaves the two fixed entries.
        choose(record3, Collections.<String>emptySet());
        assertFalse(SettingRecord3.hasValue(SettingRecord3.VALUE.SHAKE));
        assertEquals("notification tap, screen off", record3.getSummary());

        choose(content.findPreference(SettingOverlay1.KEY), SettingOverlay1.VALUE.RIGHT);
        Device.idle();
        View overlay = OverlayTest.overlay();
        // RIGHT sets the END bits of the gravity; the mask ignores the vertical part.
        assertEquals(Gravity.END, ((WindowManager.LayoutParams) overlay.getLayoutParams()).gravity & Gravity.END);

        ListPreference exit = (ListPreference) content.findPreference(SettingExit.KEY);
        assertEquals("Normal", exit.getSummary());
        choose(exit, SettingExit.VALUE.FORCE);
        assertEquals(SettingExit.VALUE.FORCE, SettingExit.getValue());
        // Set back to NORMAL once the stored FORCE value has been checked.
        SettingExit.setValue(SettingExit.VALUE.NORMAL);

        // The about entry's summary starts with the version line.
        assertTrue(content.findPreference("about").getSummary().toString()
                .startsWith("Version 1.0\nCopyright"));

        // Opens a second fragment in R.id.content that loads the asset attrib.html into a WebView
        // and retitles the screen.
        tap(content, content.findPreference("attrib"));
        SetupAttrib.Content attrib = (SetupAttrib.Content) setup.getFragmentManager().findFragmentById(R.id.content);
        assertEquals("file:///android_asset/attrib.html", shadowOf((WebView) attrib.getView()).getLastLoadedUrl());
        assertEquals(setup.getString(R.string.setup_attrib), setup.getTitle());
        // Popping the back stack returns to the settings, and the title goes back to the app's
        // name.
        setup.getFragmentManager().popBackStackImmediate();
        assertEquals(setup.getString(R.string.app_name), setup.getTitle());

        // The home key closes the screen, and the overlay comes back.
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // The overlay is still hidden here; the broadcast only finishes Setup, and the overlay is
        // shown again once destroy runs.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        Device.idle();
        assertTrue(setup.isFinishing());
        controller.destroy();
        Device.idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }
}
