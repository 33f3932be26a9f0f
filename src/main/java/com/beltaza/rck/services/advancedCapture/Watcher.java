/*
 * Interface whose setWatchingEnabled takes a boolean enabled flag.
 */
package com.beltaza.rck.services.advancedCapture;

public interface Watcher {
    void setWatchingEnabled(boolean enabled);
}
