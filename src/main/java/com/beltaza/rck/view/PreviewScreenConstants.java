/*
 * Shared intent extra key and the record button throttle interval in milliseconds.
 */
package com.beltaza.rck.view;

public class PreviewScreenConstants {
    static final String INTENT_EXTRA_MONITOR_MODE_KEY = "MONITOR_MODE_KEY";
    static final int RECORD_BUTTON_THROTTLE_MILLIS = 200;
}
