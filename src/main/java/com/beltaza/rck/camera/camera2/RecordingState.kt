package com.beltaza.rck.camera.camera2

/**
 * RECORDING_REQUESTED lasts until the encoder has written its first frame.
 */
enum class RecordingState {
    CONNECTING, PREVIEW, RECORDING_REQUESTED, RECORDING
}
