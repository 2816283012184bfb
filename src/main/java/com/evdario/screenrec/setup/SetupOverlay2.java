/*
 * List preference for the vertical overlay position that stores nothing itself. It reads
 * SettingOverlay2 when attached, writes it on each pick, and shows the chosen label as its
 * summary.
 */
package com.evdario.screenrec.setup;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.evdario.screenrec.R;
import com.evdario.screenrec.setting.SettingOverlay2;

/**
 * @noinspection WeakerAccess, unused, JavaDoc
 */
public class SetupOverlay2 extends ListPreference implements Preference.OnPreferenceChangeListener {

    public SetupOverlay2(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Not persistent, so SettingOverlay2 is the only store for this key.
        setPersistent(false);
        setKey(SettingOverlay2.KEY);
        // Values and labels are index-aligned: top, center, bottom in both arrays.
        setEntryValues(new CharSequence[]{SettingOverlay2.VALUE.TOP, SettingOverlay2.VALUE.CENTER, SettingOverlay2.VALUE.BOTTOM});
        setEntries(new CharSequence[]{context.getString(R.string.setup_overlay_2_top), context.getString(R.string.setup_overlay_2_center), context.getString(R.string.setup_overlay_2_bottom)});
        setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager manager) {
        super.onAttachedToHierarchy(manager);
        setValue(SettingOverlay2.getValue());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        SettingOverlay2.setValue(value.toString());
        // Returning true lets ListPreference take the pick through setValue, which refreshes the
        // summary.
        return true;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // If the value matches no entry, getEntry returns null and the summary is cleared.
        setSummary(getEntry());
    }

}
