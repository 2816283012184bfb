/*
 * Helpers for preference screens: emptying a preference tree, building a summary from selected
 * multi-select values, and opening a preference's fragment through its hosting activity.
 */
package com.evdario.screenrec.util;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import java.util.Set;

public class UtilSetup {

    /**
     * Nested groups are emptied depth-first before this group drops its own children.
     */
    public static void detach(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            if (pref instanceof PreferenceGroup) {
                detach((PreferenceGroup)pref);
            }
        }
        group.removeAll();
    }

    /* Joins the entries whose values are in the set, in entry order. */
    public static String getEntries(CharSequence[] entries, CharSequence[] values,
                                    Set<String> valueSet, String sep) {
        StringBuilder result = new StringBuilder();
        // Separators go only between items and the loop stops at the shorter array; entries A, B,
        // C with values a, b, c, set {c, a} and sep "/" give "A/C".
        for (int i = 0; i < entries.length && i < values.length; i++) {
            if (valueSet.contains(values[i].toString())) {
                if (result.length() > 0) {
                    result.append(sep);
                }
                result.append(entries[i]);
            }
        }
        return result.toString();
    }

    public static boolean startFragment(Preference pref) {
        Context context = pref.getContext();
        // Returns false unless the context is the callback host; the fragment argument is null.
        if (context instanceof PreferenceFragment.OnPreferenceStartFragmentCallback) {
            return ((PreferenceFragment.OnPreferenceStartFragmentCallback)context).
					onPreferenceStartFragment(null, pref);
        }
        return false;
    }

}
