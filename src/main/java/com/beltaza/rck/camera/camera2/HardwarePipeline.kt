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
 * outputs straight to the window surface. From createResources to cleanup this ticks once per frame
 * interval: while recording it pushes one plain frame into the encoder's surface, so that the
 * encoder and VideoCameraController run, and on every tick it hands a plain preview frame to the
 * preview-frame listener.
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
    @Volatile
    private var previewFrameSize: Size = previewSize
    @Volatile
    private var previewFrameListener: ((Bitmap) -> Unit)? = null
    @Volatile
    private var frameThread: Thread? = null
    @Volatile
    private var recording = false
    private val encoderLock = Any()

    /** The surfaces the capture session outputs to. */
    val targets: List<Surface>
        get() = listOfNotNull(windowSurface)

    fun setPreviewSize(size: Size) {
        previewSize = size
    }

    fun createResources(surfaces: PipelineSurfaces) {
        windowSurface = surfaces.surface
        if (frameThread != null) return
        // set before it starts: the thread ticks while it is the pipeline's frame thread
        frameThread = Thread { frameTicks() }
        frameThread?.start()
    }

    private fun frameTicks() {
        val frameMillis = 1000L / fps.coerceAtLeast(1)
        while (frameThread == Thread.currentThread()) {
            synchronized(encoderLock) {
                val surface = encoderSurface
                if (recording && surface != null && surface.isValid) {
                    val canvas = surface.lockCanvas(null)
                    canvas.drawColor(Color.DKGRAY)
                    surface.unlockCanvasAndPost(canvas)
                }
            }
            previewFrameListener?.let { listener ->
                val size = previewFrameSize
                listener(Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) })
            }
            Thread.sleep(frameMillis)
        }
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
        if (encoderSurface != null) recording = true
    }

    /** After this returns no frame goes into the encoder's surface. */
    fun stopRecording() {
        synchronized(encoderLock) { recording = false }
    }

    fun cleanup() {
        stopRecording()
        val thread = frameThread
        frameThread = null
        thread?.join(1000)
        windowSurface = null
        encoderSurface = null
        previewFrameListener = null
    }
}
