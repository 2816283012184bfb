/*
 * Switch preference for the SettingRecord2 option that stores nothing itself: it loads the stored
 * boolean when attached and writes each toggle back through SettingRecord2.
 */
package com.evdario.screenrec.setup;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.evdario.screenrec.setting.SettingRecord2;

/**
 * @noinspection WeakerAccess, unused, JavaDoc
 */
public class SetupRecord2 extends SwitchPreference implements Preference.OnPreferenceChangeListener {

    public SetupRecord2(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Not persistent, so SettingRecord2 is the only store.
        setPersistent(false);
        setKey(SettingRecord2.KEY);
        setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager manager) {
        super.onAttachedToHierarchy(manager);
        setChecked(SettingRecord2.getValue());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        SettingRecord2.setValue((Boolean) value);
        // A SwitchPreference reports its new state as a Boolean; returning true lets the switch
        // flip.
        return true;
    }

}
