package com.evdario.screenrec.event;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * Posted by RecordServer when a recording starts and stops, with the recorded file.
 */
public class EventRecord {

    public static class Start {
        @Nullable
        public final File file;

        public Start(@Nullable File file) {
            this.file = file;
        }
    }

    public static class Stop {
        @Nullable
        public final File file;

        public Stop(@Nullable File file) {
            this.file = file;
        }
    }

}
