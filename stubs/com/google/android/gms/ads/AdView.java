/*
 * Stand-in for the Google Mobile Ads SDK's AdView, which no package registry here serves. There is
 * no ad service: every load reports a failure to the listener, and nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdListener _listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        _listener = listener;
    }

    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                // 2: the SDK's network error code; no ad service can be reached.
                if (_listener != null) _listener.onAdFailedToLoad(2);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        _listener = null;
    }
}
