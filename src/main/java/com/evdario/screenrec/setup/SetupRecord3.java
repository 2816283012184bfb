/*
 * Presents a multi-select preference whose summary always lists the notify and screen labels,
 * followed by any chosen extras. Options exist only when RecordShake.isActive() holds, so the list
 * holds the shake option or nothing. The preference persists nothing itself: values come from
 * SettingRecord3 when it is attached and go back on each change. The notify and screen values are
 * stripped on load and re-added on save, so they stay stored but are never offered as choices.
 */
package com.evdario.screenrec.setup;

import android.content.Context;
import android.os.Parcelable;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evdario.screenrec.R;
import com.evdario.screenrec.record.RecordShake;
import com.evdario.screenrec.setting.SettingRecord3;
import com.evdario.screenrec.util.UtilSetup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SetupRecord3
        extends MultiSelectListPreference
        implements Preference.OnPreferenceChangeListener
{

    public SetupRecord3(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Storage goes through SettingRecord3 by hand below, so the framework must not also write
        // this key.
        setPersistent(false);
        setKey    (SettingRecord3.KEY);
        // getOptions and getEntries must add items under the same condition and in the same order,
        // since value i is shown as entry i.
        setEntryValues(getOptions());
        setEntries    (getEntries(context));
        setOnPreferenceChangeListener(this);
    }



    @Override
    protected void onAttachedToHierarchy(PreferenceManager manager) {
        super.onAttachedToHierarchy(manager);

        setValues(loadValues());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        saveValues((Set<String>) value);
        // Returning true lets the dialog go on to apply the new set through setValues, which also
        // rebuilds the summary.
        return true;
    }
	
    @Override
    protected void onClick() {
        CharSequence[] values = getEntryValues();
        CharSequence[] names = getEntries();
        // With the shake option inactive both arrays are empty, so a click does nothing instead of
        // opening an empty dialog.
        if (values.length > 0
                && names.length > 0)
            super.onClick();
    }
	
    @Override
    public void setValues(Set<String> values) {
        super.setValues(values);

        Context context = getContext();
        String sep = context.getString(R.string.setup_record_3_sep);
        String entries = UtilSetup.getEntries( // values order
                this.getEntries(), this.getEntryValues(), this.getValues(), sep);
        setSummary(getSummary(context, entries, sep));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Not being persistent, MultiSelectListPreference saves its own state but never reads it
        // back. Only the dialog's state inside it is restored; onAttachedToHierarchy loaded the
        // values.
        super.onRestoreInstanceState(((BaseSavedState) state).getSuperState());
    }


	
    private static CharSequence[] getOptions() {
        List<CharSequence> values = new ArrayList<>();
        if (RecordShake.isActive()) {
            values.add(SettingRecord3.VALUE.SHAKE);
        }
        return values.toArray(new CharSequence[values.size()]);
    }
	
    private static CharSequence[] getEntries(Context context) {
        List<CharSequence> entries = new ArrayList<>();
        if (RecordShake.isActive()) {
            entries.add(context.getString(R.string.setup_record_3_shake));
        }
        return entries.toArray(new CharSequence[entries.size()]);
    }

    private static String getSummary(Context context, String entries, String sep) {
        String summary = "";
		
        summary += context.getString(R.string.setup_record_3_notify);
        summary += sep;
        summary += context.getString(R.string.setup_record_3_screen);
		
        // With shake chosen the summary reads notify, sep, screen, sep, shake label; with nothing
        // chosen it stops after the screen label, with no trailing separator.
        if (!TextUtils.isEmpty(entries)) {
            summary += sep;
            summary += entries;
        }
		
        return summary;
    }
	
	
	
    private static Set<String> loadValues() {
        Set<String> values = SettingRecord3.getValues();
        values.remove(SettingRecord3.VALUE.NOTIFY);
        values.remove(SettingRecord3.VALUE.SCREEN);
        return values;
    }

    private static void saveValues(Set<String> values) {
        // Works on a copy so the set handed in by the dialog is left as given.
        Set<String> stored = new HashSet<>(values);
        stored.add(SettingRecord3.VALUE.NOTIFY);
        stored.add(SettingRecord3.VALUE.SCREEN);
        SettingRecord3.setValues(stored);
    }
	
}
