/*
 * Callback that EventTracker invokes with the new current event, which may be null.
 */
package com.beltaza.rck.services;

import com.beltaza.rck.model.FootballEvent;

public interface EventTrackerListener {
    void eventChanged(FootballEvent event);
}
