/*
 * Enumerates the record button states: none, loading, start and stop.
 */
package com.beltaza.rck.view;

public enum RecordButtonState {
    NONE,
    LOADING,
    START,
    STOP,
}
