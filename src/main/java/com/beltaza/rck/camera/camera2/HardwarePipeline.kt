package com.beltaza.rck.camera.camera2

import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.util.Size
import android.view.Surface

/**
 * Stand-in for the GL renderer that, on the device, draws the camera frames to the window and,
 * while recording, to the encoder's surface (a renderer is not rebuilt here). The camera session
 * outputs straight to the window surface; while recording, this pushes one plain frame per frame
 * interval into the encoder's surface so that the encoder and VideoCameraController run.
 */
class HardwarePipeline(
    private val width: Int,
    private val height: Int,
    private val fps: Int,
    private val rotation: Int
) {
    private var windowSurface: Surface? = null
    private var encoderSurface: Surface? = null
    private var previewSize: Size = Size(width, height)
    private var previewFrameSize: Size = previewSize
    private var previewFrameListener: ((Bitmap) -> Unit)? = null
    @Volatile
    private var recordingThread: Thread? = null

    /** The surfaces the capture session outputs to. */
    val targets: List<Surface>
        get() = listOfNotNull(windowSurface)

    fun setPreviewSize(size: Size) {
        previewSize = size
    }

    fun createResources(surfaces: PipelineSurfaces) {
        windowSurface = surfaces.surface
    }

    fun createCaptureRequest(session: CameraCaptureSession): CaptureRequest =
        session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
            targets.forEach { addTarget(it) }
        }.build()

    fun setPreviewFrameSize(size: Size) {
        previewFrameSize = size
    }

    /** The renderer hands its next preview frame, scaled to the preview frame size, to this listener. */
    fun setPreviewFrameListener(listener: ((Bitmap) -> Unit)?) {
        previewFrameListener = listener
    }

    fun clearFrameListener() {
        previewFrameListener = null
    }

    fun destroyWindowSurface() {
        windowSurface = null
    }

    fun createEncoderSurface(encoder: MediaCodecEncoder) {
        encoderSurface = encoder.inputSurface
    }

    fun destroyEncoderSurface() {
        encoderSurface = null
    }

    fun startRecording() {
        val surface = encoderSurface ?: return
        val frameMillis = 1000L / fps.coerceAtLeast(1)
        recordingThread = Thread {
            while (recordingThread == Thread.currentThread() && surface.isValid) {
                val canvas = surface.lockCanvas(null)
                canvas.drawColor(Color.DKGRAY)
                surface.unlockCanvasAndPost(canvas)
                Thread.sleep(frameMillis)
            }
        }.also { it.start() }
    }

    fun stopRecording() {
        val thread = recordingThread
        recordingThread = null
        thread?.join(1000)
    }

    fun cleanup() {
        stopRecording()
        windowSurface = null
        encoderSurface = null
        previewFrameListener = null
    }
}
