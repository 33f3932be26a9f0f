/*
 * Frame rate classification: 30 fps, 60 fps, or undetermined.
 */
package com.beltaza.rck.services;

public enum DetectedFrameRate {
    FPS_30,
    FPS_60,
    UNKNOWN
}
