package com.evdario.screenrec.event;

/**
 * Posted by SettingServer when the setting under key changes.
 */
public class EventSetting {

    public static class Change {
        public final String key;

        public Change(String key) {
            this.key = key;
        }
    }

}
