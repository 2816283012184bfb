package com.evdario.screenrec.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus. init must run before any other call.
 */
public class EventServer {

    private static EventBus _bus;

    public static void init() {
        _bus = EventBus.builder().build();
    }

    public static void register(Object subscriber) {
        _bus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        _bus.unregister(subscriber);
    }

    public static void post(Object event) {
        _bus.post(event);
    }

}
