/*
 * Callback that receives a flag whenever readiness to record changes.
 */
package com.beltaza.rck.view;

public interface RecordListener {
    void readyToRecordStateChanged(Boolean isReady);
}
