/*
 * A floating control panel with capture, record, setup and close buttons. After a short delay, a
 * click plays the panel's exit animation, makes the overlay invisible, and then, after another
 * delay, starts CaptureServer or RecordServer, shows Setup or stops ProjectionServer. While
 * attached, the overlay listens on EventServer for the end of a capture, recording or setup, and
 * for an ACTION_SETUP broadcast that acts like the setup button. Each end event brings the overlay
 * back unless a capture, recording or setup is still active. A missing output file or a failed
 * start shows an error toast.
 */
package com.evdario.screenrec.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evdario.screenrec.R;
import com.evdario.screenrec.Setup;
import com.evdario.screenrec.capture.CaptureServer;
import com.evdario.screenrec.event.EventCapture;
import com.evdario.screenrec.event.EventRecord;
import com.evdario.screenrec.event.EventServer;
import com.evdario.screenrec.event.EventSetup;
import com.evdario.screenrec.projection.ProjectionServer;
import com.evdario.screenrec.record.RecordServer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Overlay extends FrameLayout
    implements View.OnClickListener {
    /**
     * Broadcast action that triggers the same path as tapping setup; it is received only while the
     * overlay is attached.
     */
    public static final String ACTION_SETUP = Overlay.class.getName() + ".Setup";

    /**
     * Milliseconds for each postDelayed step: before the exit animation, before starting, and
     * before showing the overlay again.
     */
    private static final int DELAY = 100;

    private final View      _view_panel;
    private final Animation _anim_enter;

    private final Animation _anim_exit;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------

    public Overlay(Context context) {
        super(context);

        // Inflating with this as the root adds the layout's views as children of the overlay.
        inflate(context, R.layout.overlay, this);

        View view_cap   = findViewById(R.id.capture);
        View view_rec   = findViewById(R.id.record);
        View view_set   = findViewById(R.id.setup);
        View view_close = findViewById(R.id.close);

        view_cap.setOnClickListener(this);
        view_rec.setOnClickListener(this);
        view_set.setOnClickListener(this);
        view_close.setOnClickListener(this);

        _view_panel = findViewById(R.id.panel);
        _anim_enter = AnimationUtils.loadAnimation(context, R.anim.overlay_enter);
        _anim_exit  = AnimationUtils.loadAnimation(context, R.anim.overlay_exit);
    }

    //----------------------------------------------------------------------------------------------
    // View methods
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with unregistration in onDetachedFromWindow, so events and broadcasts reach the
        // overlay only while it is attached.
        EventServer.register(this);

        getContext().registerReceiver(onSetup, new IntentFilter(ACTION_SETUP));
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver and subscriber are removed in the reverse order they were added.
        getContext().unregisterReceiver(onSetup);

        EventServer.unregister(this);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // The panel animates in every time the window becomes visible, including when stop
        // restores it.
        if (visibility == View.VISIBLE) _view_panel.startAnimation(_anim_enter);
    }

    //----------------------------------------------------------------------------------------------
    // View.OnClickListener methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onClick(final View view) {
        // The view is captured as final so the delayed runnable knows which button was pressed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Overlay.this.start(view);
            }
        }, DELAY);
    }

    //----------------------------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCapture.End event) {
        // A capture that ends without a file counts as failed and shows the toast; the overlay is
        // restored either way.
        stop();

        if (event.file == null) error(R.string.overlay_err);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRecord.Stop event) {
        // Restores the overlay, and reports an error if the recording produced no file.
        stop();

        if (event.file == null) error(R.string.overlay_err);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSetup.Stop event) {
        // A setup end has no file to check, so it only restores the overlay.
        stop();
    }

    //----------------------------------------------------------------------------------------------
    // Privates
    //----------------------------------------------------------------------------------------------

    private void start(final View view) {
        // The listener is replaced on each start, so when the exit animation ends only the latest
        // click's button is acted on.
        _anim_exit.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the overlay attached and laid out, so its receiver and event
                // subscription stay active while hidden.
                setVisibility(View.INVISIBLE);

                start(view.getId());
            }
        });

        _view_panel.startAnimation(_anim_exit);
    }

    private void start(@IdRes final int id) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the chosen action reports failure, the error is shown and the overlay is
                // restored through stop.
                if (!start(getContext(), id)) {
                    error(R.string.overlay_err);
                    stop();
                }
            }
        }, DELAY);
    }

    private void stop() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The overlay comes back only when nothing is running. For example, if a recording
                // is still active when a capture ends, it stays hidden.
                if (!isActive()) setVisibility(View.VISIBLE);
            }
        }, DELAY);
    }

    private void error(@StringRes int res) {
        Toast.makeText(getContext(), res, Toast.LENGTH_LONG).show();
    }

    //----------------------------------------------------------------------------------------------

    private static boolean isActive() {
        return CaptureServer.isActive() || RecordServer.isActive() || Setup.isActive();
    }

    private static boolean start(Context context, @IdRes int id) {
        // Setup and close always report success; only capture and record can return false.
        boolean is = true;

        if (id == R.id.capture) is = CaptureServer.start();
        else if (id == R.id.record) is = RecordServer.start();
        else if (id == R.id.setup) Setup.show(context);
        else if (id == R.id.close) ProjectionServer.stop();
        return is;
    }

    //----------------------------------------------------------------------------------------------

    private final BroadcastReceiver onSetup = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reuses the click path with the setup button, so a broadcast plays the exit animation
            // and shows setup just as a tap does.
            start(findViewById(R.id.setup));
        }
    };

    //----------------------------------------------------------------------------------------------

    private static abstract class AnimationListener implements Animation.AnimationListener {
        /**
         * Empty callbacks, so the anonymous listener in start(View) only has to implement
         * onAnimationEnd.
         */
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
