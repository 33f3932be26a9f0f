/*
 * Callback for HostListenerService's current host changing; the record may be null.
 */
package com.beltaza.rck.services;

import com.beltaza.rck.model.HostRecord;

public interface HostChangeListener {
    void hostChanged(HostRecord newRecord);
}
