/*
 * Preference showing the media folder path as its summary; a click opens that folder through
 * ActionView.
 */
package com.evdario.screenrec.setup;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.evdario.screenrec.action.ActionView;
import com.evdario.screenrec.media.MediaServer;

/**
 * @noinspection WeakerAccess, unused
 */
public class SetupMedia1 extends Preference implements Preference.OnPreferenceClickListener {

    public SetupMedia1(Context context, AttributeSet attributes) {
        super(context, attributes);
        // The path is read once, when the preference is constructed.
        setSummary(MediaServer.getDir().getPath());
        setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ActionView.start(getContext(), MediaServer.getDir());
        // Returning true marks the click as handled.
        return true;
    }

}
