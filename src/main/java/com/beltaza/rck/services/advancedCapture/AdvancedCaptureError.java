package com.beltaza.rck.services.advancedCapture;

/**
 * Why AdvancedCaptureCalculator refused a value.
 */
public enum AdvancedCaptureError {
    YARD_LINE_OUT_OF_BOUNDS,
    DISTANCE_OUT_OF_BOUNDS
}
