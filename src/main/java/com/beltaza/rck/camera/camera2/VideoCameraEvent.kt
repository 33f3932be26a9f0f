package com.beltaza.rck.camera.camera2

enum class VideoCameraEvent {
    PREVIEW_STARTED, RECORDING_STARTED, RECORDING_FINISHED, MAX_RECORDING_TIME_REACHED
}
