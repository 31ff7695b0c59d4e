package com.ixlero.ownsdk.Event;

import org.greenrobot.eventbus.EventBus;

// The one app-wide event bus.
public class GlobalBus {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
