/*
 * Walks Launch through its grant chain with Robolectric shadows. The order is the overlay
 * permission through the settings screen, then storage, then audio, then screen capture consent.
 * The test checks each request in turn, and at the end checks that the projection runs, one
 * overlay shows and Launch finishes. A second test declines storage and expects nothing to start.
 */
package com.evdario.screenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.evdario.screenrec.projection.ProjectionServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app starts from its manifest, and Launch asks for each missing grant in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void end() {
        Device.end();
    }

    @Test
    public void asksEachGrantInTurnThenShowsTheOverlay() {
        assertTrue(Device.app() instanceof App);
        // Overlays are not allowed yet, so Launch's first request opens the overlay settings
        // screen.
        Launch launch = Robolectric.buildActivity(Launch.class).setup().get();
        ShadowActivity shadow = shadowOf(launch);

        // Overlay: the settings screen opens; the user allows it there.
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // Set before the result arrives, so the permission already reads as granted when Launch
        // handles that result.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(overlay.intent, Activity.RESULT_OK, null);

        // Storage, then audio.
        for (String permission : Device.PERMISSIONS) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            // Granting in the shadow too keeps any later permission check in line with the result
            // array passed below.
            shadowOf(Device.app()).grantPermissions(permission);
            launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }

        // Screen capture.
        Device.accept(launch);
        Device.idle();

        assertTrue(ProjectionServer.isActive());
        assertEquals(1, Device.overlays().size());
        // Launch finishes once the projection and the overlay are in place.
        assertTrue(launch.isFinishing());
    }

    @Test
    public void declinedStorageFinishesWithNoOverlay() {
        // Overlays are allowed from the start, so the first request is for storage.
        ShadowSettings.setCanDrawOverlays(true);
        Launch launch = Robolectric.buildActivity(Launch.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        shadowOf(Device.app()).denyPermissions(request.requestedPermissions);
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Device.idle();

        assertTrue(launch.isFinishing());
        assertEquals(0, Device.overlays().size());
        // Declining storage stops the chain before the screen capture request.
        assertEquals(false, ProjectionServer.isActive());
    }
}
