package com.beltaza.rck.services;

import com.beltaza.rck.model.ReachableResponse;

/**
 * Follows the Observer design pattern for clients to register for notifications
 * of changes to the latest update from reachable calls.
 */
public interface ReachableChangeListener {
    /**
     * Called on the polling thread, only when a successful response differs from the previous one.
     */
    void reachableResponseChanged(ReachableResponse reachableResponse);
}
