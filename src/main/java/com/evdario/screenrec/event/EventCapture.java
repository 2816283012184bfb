package com.evdario.screenrec.event;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * Posted by CaptureServer when a screenshot ends. A null file means it failed.
 */
public class EventCapture {

    public static class End {
        @Nullable
        public final File file;

        public End(@Nullable File file) {
            this.file = file;
        }
    }

}
