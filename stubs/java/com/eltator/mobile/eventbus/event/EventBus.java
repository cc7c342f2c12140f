/*
 * Stand-in for the repackaged EventBus 2.x (com.eltator.mobile.eventbus.event) the SDK was built with: it hands on
 * to the served de.greenrobot:eventbus 2.4.0 (handlers found by name: onEvent, onEventMainThread), called members only.
 */
package com.eltator.mobile.eventbus.event;

public class EventBus {

    private static final EventBus sDefault = new EventBus();

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
