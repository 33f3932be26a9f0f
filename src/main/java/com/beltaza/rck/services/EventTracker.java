/*
 * Holds one process-wide current event and tells registered listeners when it changes; all
 * instance methods lock on the shared instance.
 */
package com.beltaza.rck.services;

import com.beltaza.rck.model.FootballEvent;

import java.util.ArrayList;

public class EventTracker {
    private static EventTracker INSTANCE;
    private volatile FootballEvent currentEvent = null;
    private ArrayList<EventTrackerListener> listeners = new ArrayList<>();

    private EventTracker() {}

    public static synchronized EventTracker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EventTracker();
        }
        return INSTANCE;
    }

    /**
     * Listeners run synchronously on the caller's thread while the lock is held, in registration
     * order, and must not add or remove listeners inside eventChanged since the list is being
     * iterated.
     */
    public synchronized void setCurrentEvent(FootballEvent event) {
        this.currentEvent = event;
        for (EventTrackerListener listener : listeners) {
            listener.eventChanged(this.currentEvent);
        }
    }

    public synchronized FootballEvent getCurrentEvent() {
        return this.currentEvent;
    }


    public synchronized void addListener(EventTrackerListener listener) {
        this.listeners.add(listener);
    }

    public synchronized void removeListener(EventTrackerListener listener) {
        this.listeners.remove(listener);
    }
}
