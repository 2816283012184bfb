/*
 * List preference for the exit mode that stores nothing itself. It reads SettingExit when
 * attached, writes SettingExit on each pick, and shows the chosen entry's label as its summary.
 */
package com.evdario.screenrec.setup;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.evdario.screenrec.R;
import com.evdario.screenrec.setting.SettingExit;

/**
 * @noinspection WeakerAccess, unused, JavaDoc
 */
public class SetupExit extends ListPreference implements Preference.OnPreferenceChangeListener {

    public SetupExit(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Not persistent, so the value is saved only through SettingExit.
        setPersistent(false);
        setKey(SettingExit.KEY);
        // Entry values and labels are index-aligned: NORMAL with setup_exit_normal, FORCE with
        // setup_exit_force.
        setEntryValues(new CharSequence[]{SettingExit.VALUE.NORMAL, SettingExit.VALUE.FORCE});
        setEntries(new CharSequence[]{context.getString(R.string.setup_exit_normal), context.getString(R.string.setup_exit_force)});
        setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager manager) {
        super.onAttachedToHierarchy(manager);
        setValue(SettingExit.getValue());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        SettingExit.setValue(value.toString());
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
