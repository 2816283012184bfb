/*
 * Picks a camera id by asking the camera2 service for each camera's lens facing, returning it as
 * the int that CamcorderProfile's methods take, or -1 on any failure.
 */
package com.evdario.screenrec.util;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class UtilCamera {

    /* Prefers the back camera, then the front camera; -1 if none. */
    public static int getId(Context context) {
        int id = -1;
        try {
            CameraManager manager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
            String back = null, front = null;
            // When several cameras face the same way the last one listed wins, since each match
            // overwrites the earlier one; cameras with another or no facing value are skipped.
            for (String i : manager.getCameraIdList()) {
                CameraCharacteristics chars = manager.getCameraCharacteristics(i);
                Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
                if (facing != null) {
                    if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                        back = i;
                    }
                    else if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                        front = i;
                    }
                }
            }
            if (back != null) {
                // Camera2 ids are strings; a non-numeric one makes parseInt throw, which the catch
                // below turns into -1.
                id = Integer.parseInt(back);
            }
            else if (front != null) {
                id = Integer.parseInt(front);
            }
            else {
                // Unsupported on the device?
                UtilError.log("Camera not found.");
            }
        }
        catch (Exception e) {
            // Unsupported on the device?
            UtilError.log(e);
        }
        return id;
    }

}
