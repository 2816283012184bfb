package com.evdario.screenrec.event;

/**
 * Posted by Setup when a settings screen opens and when it closes.
 */
public class EventSetup {

    public static class Start {
    }

    public static class Stop {
    }

}
