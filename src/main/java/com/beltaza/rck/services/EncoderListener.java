/*
 * Callbacks marking the start and the end of an encoding job.
 */
package com.beltaza.rck.services;

public interface EncoderListener {
    void encoderStarted();
    void encoderFinished();
}
