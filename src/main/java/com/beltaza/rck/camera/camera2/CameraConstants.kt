/*
 * Frame tracking limits: reader image count, and check interval and timeout in milliseconds.
 */
package com.beltaza.rck.camera.camera2

object CameraConstants {
    const val IMAGE_READER_MAX_IMAGES = 2
    const val FRAME_CHECKING_INTERVAL = 500L
    const val FRAME_CHECKING_TIMEOUT = 300L
}
