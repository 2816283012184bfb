package com.evdario.screenrec.event;

/**
 * Posted by ProjectionServer when a screen projection starts and when it ends.
 */
public class EventProjection {

    public static class Start {
    }

    public static class Stop {
    }

}
