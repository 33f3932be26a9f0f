package com.beltaza.rck.camera.camera2

/**
 * What VideoCameraController records: from which camera, at what size, frame rate and bitrate.
 */
data class RecordingSettings(
    val cameraId: String,
    val width: Int,
    val height: Int,
    val fps: Int,
    val bitrate: Int
)
