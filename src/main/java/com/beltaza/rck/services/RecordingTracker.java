/*
 * Holds one process-wide flag telling whether the record screen is showing. The instance is
 * created on the first getInstance call, and the flag is volatile so polling threads see updates.
 */
package com.beltaza.rck.services;

public class RecordingTracker {
    private static RecordingTracker INSTANCE;
    private volatile boolean isOnRecordScreen;

    private RecordingTracker() {
    }

    public static RecordingTracker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RecordingTracker();
        }
        return INSTANCE;
    }

    public void setOnRecordScreen(boolean onRecordScreen) {
        isOnRecordScreen = onRecordScreen;
    }

    public boolean isOnRecordScreen() {
        return isOnRecordScreen;
    }
}
