package com.evdario.screenrec.ads;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;

/**
 * Ads settings for PanelAds: ads show once init has run, and requests carry nothing extra.
 */
public class AdsServer {

    private static boolean _init;

    public static void init(Application application) {
        _init = true;
    }

    public static boolean is() {
        return _init;
    }

    public static void build(AdRequest.Builder builder) {
        // No targeting is added to a request.
    }

}
