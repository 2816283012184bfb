/*
 * An abstract panel holding at most one AdView, created only when AdsServer.is() allows it.
 * createView adds the AdView hidden. setView builds a request, filled through
 * onCreate(AdRequest.Builder) and AdsServer.build, and loads it while the panel stays out of
 * sight. The AdListener shows the panel with an entry animation once an ad arrives and hides it on
 * failure. The AdView is paused and resumed with window visibility and destroyed on detach.
 */
package com.evdario.screenrec.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evdario.screenrec.R;
import com.evdario.screenrec.ads.AdsServer;

abstract class PanelAds extends FrameLayout {
    /**
     * Null whenever no AdView exists; isView reports this.
     */
    private AdView _view;

    private final Animation _anim_enter;

    //----------------------------------------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------------------------------------

    PanelAds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        _anim_enter = AnimationUtils.loadAnimation(context, R.anim.panel_ads_enter);
    }

    //----------------------------------------------------------------------------------------------
    // View methods
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The panel starts hidden on every attach; it becomes visible only through onAdLoaded.
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        destroyView();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            if (_view != null) _view.resume();
        } else if (visibility == GONE) {
            // Only GONE pauses the ad; INVISIBLE leaves it running.
            if (_view != null) _view.pause();
        }
    }

    //----------------------------------------------------------------------------------------------
    // PanelAds methods
    //----------------------------------------------------------------------------------------------

    void onCreate(AdView view) {
        // This listener is the only code that makes the panel visible after an ad loads.
        view.setAdListener(onListener);
    }

    void onCreate(AdRequest.Builder builder) {
        AdsServer.build(builder);
    }

    boolean isView() {
        return _view != null;
    }

    void createView() {
        // When ads are not allowed, no view is created, and later setView calls just hide the
        // panel.
        if (!AdsServer.is()) return;

        if (_view == null) {
            AdView view = new AdView(getContext());

            onCreate(view);
            addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            _view = view;

            // The panel stays hidden until setView runs and an ad loads.
            setVisibility(GONE);
        }
    }

    void destroyView() {
        if (_view != null) {
            _view.destroy();
            _view = null;

            // Removing the destroyed AdView lets a later createView add a fresh one.
            removeAllViews();

            setVisibility(GONE);
        }
    }

    void setView() {
        if (_view != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            onCreate(builder);
            _view.loadAd(builder.build());

            // INVISIBLE lets the AdView lay out and load unseen, while a panel already showing an
            // ad stays visible during the reload.
            if (getVisibility() != VISIBLE) setVisibility(INVISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Privates
    //----------------------------------------------------------------------------------------------

    private final AdListener onListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // The entry animation plays only when the panel was hidden, not when an ad refreshes
            // in place.
            if (getVisibility() != VISIBLE) startAnimation(_anim_enter);

            setVisibility(VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            // A failed load hides the panel entirely, taking back its space.
            setVisibility(GONE);
        }
    };
}
