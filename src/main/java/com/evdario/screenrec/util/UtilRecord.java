/*
 * Chooses video recording settings through CamcorderProfile: filters a list of quality levels to
 * those the camera supports, picks one with a fallback, loads its profile shaped to the screen and
 * derives a file extension from its container format. Platform failures are logged and turned into
 * null.
 */
package com.evdario.screenrec.util;

import android.graphics.Point;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class UtilRecord {

    @Nullable
    public static Integer[] getQualities(int camera, Integer[] qualities) {
        Integer[] available = null;
        try
        {
            List<Integer> list = new ArrayList<>();
            for (Integer quality : qualities) {
                if (CamcorderProfile.hasProfile(camera, quality)) {
                    list.add(quality);
                }
            }
            available = list.toArray(new Integer[list.size()]);
        }
        catch (Exception e) {
            // Unsupported on the device?
            UtilError.log(e);
            available = null;
        }
        return available;
    }

    /* Falls back to the last available quality if the given one is not available. */
    public static int getQuality(@Nullable Integer[] available, int quality) {
        boolean found = false;
        if (available != null) {
            for (Integer i : available) {
                if (i == quality) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            quality = 0;
        }

        // Example with available {4, 5, 6}: quality 5 gives 5, 8 gives 6, and 0 gives 6 even if 0
        // is listed; null or empty available gives 0.
        if (quality == 0 && available != null && available.length > 0) {
            return available[available.length - 1];
        }
        return quality;
    }

    @Nullable
    public static CamcorderProfile getProfile(int camera, int quality) {
        CamcorderProfile profile = null;
        try {
            profile = CamcorderProfile.get(camera, quality);
        }
        catch (Exception e) {
            // Unsupported resolution & format?
            UtilError.log(e);
            profile = null;
        }
        return profile;
    }

    @Nullable
    public static CamcorderProfile getProfile(int camera, int quality, Point point) {
        CamcorderProfile profile = UtilRecord.getProfile(camera, quality);
        // Portrait only when height exceeds width; a square point keeps the profile as is.
        // Example: a 1920x1080 profile with point 1080x2340 becomes 1080x1920.
        if (profile != null && point.y > point.x) {
			
            // swap width and height for portrait
            int temp = profile.videoFrameHeight;
            profile.videoFrameHeight = profile.videoFrameWidth;
            profile.videoFrameWidth = temp;
        }
        return profile;
    }

    @Nullable
    public static String getExt(@Nullable CamcorderProfile profile, @Nullable String ext) {
        // Formats other than these three keep the given ext, which a null profile also returns.
        if (profile != null) {
            if (profile.fileFormat == MediaRecorder.OutputFormat.MPEG_4) {
                ext = "mp4";
            }
            else if (profile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                ext = "3gp";
            }
            else if (profile.fileFormat == MediaRecorder.OutputFormat.WEBM) {
                ext = "webm";
            }
        }
        return ext;
    }

}
