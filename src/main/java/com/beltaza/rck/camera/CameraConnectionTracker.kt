package com.beltaza.rck.camera

/**
 * Watches whether the camera delivers frames.
 */
interface CameraConnectionTracker {
    fun isCameraConnected(): Boolean
    fun start()
    fun stop()
}
