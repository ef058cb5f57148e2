package com.drabedex.module.video.event.core;

import com.drabedex.module.video.support.callback.SongListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The video screens' registry: one listener per key; a post hands its arguments to that
 * listener's handleResult and returns its answer (null when nobody listens).
 */
public class EventBus {
    private static final EventBus instance = new EventBus();
    private final Map<String, Object> listeners = new HashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public void register(String key, Object listener) {
        listeners.put(key, listener);
    }

    public void unregister(Object listener) {
        Iterator<Map.Entry<String, Object>> it = listeners.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == listener) {
                it.remove();
            }
        }
    }

    public Object post(String key, Object... args) {
        Object listener = listeners.get(key);
        if (listener instanceof SongListView) {
            return ((SongListView) listener).handleResult(args);
        }
        return null;
    }
}
