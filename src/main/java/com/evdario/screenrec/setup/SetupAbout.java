package com.evdario.screenrec.setup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evdario.screenrec.R;
import com.evdario.screenrec.util.UtilError;

/**
 * @noinspection WeakerAccess, unused
 */
public class SetupAbout extends Preference {

    public SetupAbout(Context context, AttributeSet attributes) {
        super(context, attributes);
        PackageInfo info = getInfo(context);
        // The version name, or the unknown text when getInfo returns null, is filled into the
        // setup_about_version format string.
        String summary = context.getString(R.string.setup_about_version, info != null ? info.versionName : context.getString(R.string.unknown));
        summary += context.getString(R.string.setup_about_sep);
        summary += context.getString(R.string.setup_about_copyright);
        setSummary(summary);
    }

    /**
     * @noinspection CatchMayIgnoreException
     */
    @Nullable
    private static PackageInfo getInfo(final Context context) {
        try {
            String name = context.getPackageName();
            PackageManager manager = context.getPackageManager();
            // Looks up the app's own package by name; on failure the exception is logged and null
            // returned, so the constructor can fall back.
            return manager.getPackageInfo(name, PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException exception) {
            UtilError.log(exception);
            return null;
        }
    }

}
