/*
 * List preference for the recording quality that offers only the qualities RecordServer reports
 * for the device. The constructor turns that quality list into matching value and label arrays
 * through two lookup tables. On attach the stored quality is passed through UtilRecord.getQuality
 * and selected, and each pick is written to SettingRecord1.
 */
package com.evdario.screenrec.setup;

import android.content.Context;
import android.media.CamcorderProfile;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evdario.screenrec.R;
import com.evdario.screenrec.record.RecordServer;
import com.evdario.screenrec.setting.SettingRecord1;
import com.evdario.screenrec.util.UtilRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @noinspection WeakerAccess, unused, JavaDoc
 */
public class SetupRecord1 extends ListPreference implements Preference.OnPreferenceChangeListener {

    /**
     * Maps each CamcorderProfile quality constant to the string SettingRecord1 stores for it.
     */
    private static final Map<Integer, String> VALUES = new HashMap<Integer, String>() {{
        put(CamcorderProfile.QUALITY_2160P, SettingRecord1.VALUE.Q2160P);
        put(CamcorderProfile.QUALITY_1080P, SettingRecord1.VALUE.Q1080P);
        put(CamcorderProfile.QUALITY_720P, SettingRecord1.VALUE.Q720P);
        put(CamcorderProfile.QUALITY_480P, SettingRecord1.VALUE.Q480P);
        put(CamcorderProfile.QUALITY_CIF, SettingRecord1.VALUE.CIF);
        put(CamcorderProfile.QUALITY_QVGA, SettingRecord1.VALUE.QVGA);
        put(CamcorderProfile.QUALITY_QCIF, SettingRecord1.VALUE.QCIF);
    }};

    /**
     * Maps the same constants to label string resources; it must hold exactly the keys of VALUES
     * so the value and label arrays stay index-aligned.
     */
    private static final Map<Integer, Integer> ENTRIES = new HashMap<Integer, Integer>() {{
        put(CamcorderProfile.QUALITY_2160P, R.string.setup_record_1_2160p);
        put(CamcorderProfile.QUALITY_1080P, R.string.setup_record_1_1080p);
        put(CamcorderProfile.QUALITY_720P, R.string.setup_record_1_720p);
        put(CamcorderProfile.QUALITY_480P, R.string.setup_record_1_480p);
        put(CamcorderProfile.QUALITY_CIF, R.string.setup_record_1_cif);
        put(CamcorderProfile.QUALITY_QVGA, R.string.setup_record_1_qvga);
        put(CamcorderProfile.QUALITY_QCIF, R.string.setup_record_1_qcif);
    }};

    public SetupRecord1(Context context, AttributeSet attributes) {
        super(context, attributes);
        // A null array gives empty value and label arrays.
        Integer[] qualities = RecordServer.getQualities();
        setPersistent(false);
        setKey(SettingRecord1.KEY);
        setEntryValues(getValues(qualities));
        setEntries(getEntries(context, qualities));
        setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager manager) {
        super.onAttachedToHierarchy(manager);
        // getQuality parses the stored string, giving 720p if it does not parse. The result is then
        // checked against the device qualities before it is shown.
        int quality = UtilRecord.getQuality(RecordServer.getQualities(), SettingRecord1.getQuality());
        // The chosen int is turned back into its stored string form through VALUES before it is
        // selected.
        setValue(VALUES.get(quality));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        SettingRecord1.setValue(value.toString());
        // Returning true lets ListPreference take the pick through setValue, which refreshes the
        // summary with its label.
        return true;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        setSummary(getEntry());
    }

    /**
     * For example, qualities [QUALITY_1080P, QUALITY_720P] give values [Q1080P, Q720P], and
     * getEntries gives their two labels in the same order.
     */
    private static CharSequence[] getValues(@Nullable Integer[] qualities) {
        // Qualities with no matching value are skipped.
        List<String> values = new ArrayList<>();
        if (qualities != null) {
            // Walking the same array as getEntries keeps each value at the same index as its
            // label.
            for (Integer quality : qualities) {
                String value = VALUES.get(quality);
                if (value != null)
                    values.add(value);
            }
        }
        return values.toArray(new CharSequence[values.size()]);
    }

    /**
     * Builds the labels the same way, resolving each resource id through the context; a null array
     * gives an empty result.
     */
    private static CharSequence[] getEntries(Context context, @Nullable Integer[] qualities) {
        List<String> entries = new ArrayList<>();
        if (qualities != null) {
            for (Integer quality : qualities) {
                Integer entry = ENTRIES.get(quality);
                if (entry != null)
                    entries.add(context.getString(entry));
            }
        }
        return entries.toArray(new CharSequence[entries.size()]);
    }

}
