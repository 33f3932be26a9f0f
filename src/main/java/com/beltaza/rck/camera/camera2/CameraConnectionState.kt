/*
 * Connection states published by the tracker; CONNECTING also covers retries and stopped.
 */
package com.beltaza.rck.camera.camera2

enum class CameraConnectionState {
    CONNECTING, CONNECTED
}
