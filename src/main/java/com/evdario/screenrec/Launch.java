/*
 * Walks the user through every prerequisite for recording, one at a time, then starts the overlay
 * and closes. check returns the first unmet requirement in a fixed order: overlay permission,
 * storage write, audio record, then an active screen projection. Each result callback stores the
 * outcome, re-runs check, and either starts, asks for the next requirement, or finishes when the
 * same requirement is still unmet.
 */
package com.evdario.screenrec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.evdario.screenrec.overlay.OverlayPermission;
import com.evdario.screenrec.overlay.OverlayServer;
import com.evdario.screenrec.projection.ProjectionServer;
import com.evdario.screenrec.util.UtilPermission;

public class Launch extends Activity {
    private static final int REQUEST_NONE = 0x0000;
    private static final int REQUEST_OVERLAY = 0x0001;
    private static final int REQUEST_WRITE_STORAGE = 0x0002;
    private static final int REQUEST_RECORD_AUDIO = 0x0003;
    private static final int REQUEST_PROJECTION = 0x0004;

    @Override
    protected void onCreate(Bundle extra) {
        super.onCreate(extra);
        int request = check();
        if (request == REQUEST_NONE) {
            start();
        } else {
            request(request);
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        result(req, res, data);
        int request = check();
        if (request == REQUEST_NONE) {
            start();
        } else if (request != req) {
            request(request);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int req, @NonNull String[] per, @NonNull int[] res) {
        super.onRequestPermissionsResult(req, per, res);
        result(per, res);
        int request = check();
        if (request == REQUEST_NONE) {
            start();
        } else if (request != req) {
            request(request);
        } else {
            finish();
        }
    }

    /**
     * Order matters: a later requirement is only asked once all earlier ones pass, so projection
     * is requested last.
     */
    private int check() {
        return !OverlayPermission.check(this)
                ? REQUEST_OVERLAY
                : !UtilPermission.check(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                ? REQUEST_WRITE_STORAGE
                : !UtilPermission.check(this, "android.permission.RECORD_AUDIO")
                ? REQUEST_RECORD_AUDIO
                : !ProjectionServer.isActive()
                ? REQUEST_PROJECTION
                : REQUEST_NONE;
    }

    private void start() {
        OverlayServer.start(this);
        finish();
    }

    private void request(int request) {
        // Starts as true so any value not matched below, and any request call that returns false,
        // shows the error toast and closes.
        boolean error = true;
        if (request == REQUEST_OVERLAY) {
            error = !OverlayPermission.request(this, request);
        } else if (request == REQUEST_WRITE_STORAGE) {
            error = !UtilPermission.request(this, "android.permission.WRITE_EXTERNAL_STORAGE", request);
        } else if (request == REQUEST_RECORD_AUDIO) {
            error = !UtilPermission.request(this, "android.permission.RECORD_AUDIO", request);
        } else if (request == REQUEST_PROJECTION) {
            error = !ProjectionServer.request(this, request);
        }
        if (error) {
            error(R.string.launch_err);
            finish();
        }
    }

    /**
     * Only overlay and projection come back through activity results; the projection grant code
     * and data Intent are handed to ProjectionServer before check looks at isActive.
     */
    private void result(int req, int res, Intent data) {
        if (req == REQUEST_OVERLAY) {
            OverlayPermission.result(this);
        } else if (req == REQUEST_PROJECTION) {
            ProjectionServer.start(res, data);
        }
    }

    private void result(String[] per, int[] res) {
        UtilPermission.result(this, per, res);
    }

    private void error(@StringRes int res) {
        Toast.makeText(this, res, Toast.LENGTH_LONG).show();
    }
}
