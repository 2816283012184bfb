/*
 * Preference whose summary shows the capture size from CaptureServer, formatted by UtilText. It
 * registers itself for configuration callbacks while it sits in the hierarchy, so the summary is
 * rebuilt whenever the configuration changes.
 */
package com.evdario.screenrec.setup;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.evdario.screenrec.capture.CaptureServer;
import com.evdario.screenrec.util.UtilText;

/**
 * @noinspection WeakerAccess, unused
 */
public class SetupCapture1 extends Preference implements ComponentCallbacks {

    public SetupCapture1(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager manager) {
        super.onAttachedToHierarchy(manager);
        setView();
        // Registration here is undone in onPrepareForRemoval; without that pair the context would
        // keep calling this preference after removal.
        getContext().registerComponentCallbacks(this);
    }

    @Override
    protected void onPrepareForRemoval() {
        getContext().unregisterComponentCallbacks(this);
        super.onPrepareForRemoval();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        setView();
    }

    @Override
    public void onLowMemory() {
    }

    private void setView() {
        // Also runs when the configuration changes, such as the screen orientation.
        Point size = CaptureServer.getSize();
        setSummary(UtilText.getSize(getContext(), size.x, size.y));
    }

}
