package com.beltaza.rck.camera.camera2

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import android.view.Display
import kotlin.math.max
import kotlin.math.min

/** Preview sizes are capped at 1080p. */
private val SIZE_1080P = Size(1920, 1080)

/**
 * The largest size the camera outputs for targetClass that fits both the display and 1080p,
 * comparing long sides and short sides; the smallest size when none fits.
 */
fun <T> getPreviewOutputSize(
    display: Display,
    characteristics: CameraCharacteristics,
    targetClass: Class<T>
): Size {
    val screen = Point().also { display.getRealSize(it) }
    val maxLong = min(max(screen.x, screen.y), SIZE_1080P.width)
    val maxShort = min(min(screen.x, screen.y), SIZE_1080P.height)

    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    val sizes = config.getOutputSizes(targetClass).sortedByDescending { it.width * it.height }
    return sizes.firstOrNull { max(it.width, it.height) <= maxLong && min(it.width, it.height) <= maxShort }
        ?: sizes.last()
}
