/*
 * Runs a Camera2 preview and recording flow in which a surface view's Surface feeds a
 * HardwarePipeline, which in turn feeds a MediaCodecEncoder, and reports progress through RxJava
 * subjects. startPreview registers a SurfaceHolder callback whose surfaceCreated picks a capture
 * size, resizes the view and calls startCamera, which builds the camera thread and pipeline, opens
 * the camera and creates a capture session. Each result of the repeating request stamps
 * lastFrameTimestamp, and that one subject drives both the stall watchdog and the fps estimate.
 * Camera, session and request failures funnel into openCameraWithDelay, which tears the session
 * down and reopens one second later, while an "Unsupported set of inputs/outputs" session error
 * takes a kill-and-fallback-resolution path instead. recordingState moves CONNECTING → PREVIEW →
 * RECORDING_REQUESTED → RECORDING and back to PREVIEW, and stopPreview releases everything.
 */
package com.beltaza.rck.camera.camera2

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.ImageReader
import android.media.MediaRecorder
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import com.beltaza.rck.camera.camera2.CameraConstants.FRAME_CHECKING_TIMEOUT
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * recordingSettings supplies the camera id plus the encoder's output width, height, bitrate and
 * fps; the capture size is chosen separately from the surface, so the two sizes can differ.
 */
class VideoCameraController(
    private val rxCameraManager: RxCameraManager,
    private val recordingSettings: RecordingSettings
) {
    companion object {
        private const val TAG = "VideoCameraController"
        /**
         * Zero serves as a "no frame yet" sentinel: isCameraDisconnected ignores it, so the
         * watchdog cannot fire before the first frame of a session arrives.
         */
        private const val DEFAULT_LAST_FRAME_TIMESTAMP = 0L
        /**
         * Used for two things: the watchdog's polling period and the length of each fps window,
         * both in milliseconds.
         */
        private const val TIMESTAMP_COLLECTION_WINDOW = 500L
        /**
         * Starting value of the recording countdown. Because the first tick reports 60 and the
         * stop happens on the tick that reports 0, a recording lasts about 61 seconds.
         */
        private const val MAX_RECORDING_TIME_SECONDS = 60L
        /**
         * Seconds that openCameraWithDelay waits between tearing down the session and calling
         * openCamera(true).
         */
        private const val OPEN_CAMERA_DELAY = 1L
        private const val DEFAULT_ORIENTATION = 0

        private const val CAMERA_THREAD_NAME = "VideoCameraControllerThread"
        private const val ORIENTATION_HINT = 0
        
        // Default fallback size
        private val defaultPreviewSize = Size(1920, 1080)
    }

    /**
     * recordingStartMillis and recordingRequestMillis are only used to log how long recording took
     * to start.
     */
    private var recordingStartMillis: Long = 0L
    private var recordingRequestMillis: Long = 0L
    
    // Camera capture dimensions (actual hardware resolution)
    private var actualCameraWidth: Int = 0
    /**
     * actualCameraWidth and actualCameraHeight hold the capture size, set by startCamera and by
     * the fallback path; the shown code uses them only in log messages.
     */
    private var actualCameraHeight: Int = 0

    /**
     * Holds the camera-open, session, repeating-request and recording chains. It is cleared both
     * on reconnect and in stopCamera, which disposes all of them at once.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept outside disposables, so the clear inside the reconnect's own teardown does not cancel
     * the reconnect itself. Its isDisposed state also serves as the guard against scheduling a
     * second reconnect.
     */
    private var openCameraWithDelayDisposable: Disposable? = null
    /**
     * The watchdog, fps and countdown subscriptions each have their own field, so they can be
     * stopped individually without clearing the camera chains.
     */
    private var frameCheckingDisposable: Disposable? = null
    private var fpsTrackingDisposable: Disposable? = null
    private var recordingTimeCheckingDisposable: Disposable? = null

    /**
     * Becomes true once an open attempt has produced any outcome, whether success, camera error or
     * session error; only stopCamera resets it.
     */
    private var triedToOpenCamera = false

    private var outputFile: File? = null
    private var encoder: MediaCodecEncoder? = null
    private var session: CameraCaptureSession? = null
    private var pipeline: HardwarePipeline? = null
    private var surfaceView: AutoFitSurfaceView? = null
    private var cameraThread: HandlerThread? = null
    /**
     * Created once, so that stopPreview can remove exactly the instance that startPreview added.
     */
    private val surfaceHolderCallback = createSurfaceHolderCallBack()

    /**
     * Built on every access from the current cameraThread's looper, so callers always target the
     * thread created by the latest startCamera.
     */
    private val cameraScheduler: Scheduler
        get() = AndroidSchedulers.from(cameraThread?.looper)

    /**
     * Updated on every capture result. The watchdog reads its current value, while
     * startFpsTracking windows its stream of emissions.
     */
    private val lastFrameTimestampSubject: BehaviorSubject<Long> =
        BehaviorSubject.createDefault(DEFAULT_LAST_FRAME_TIMESTAMP)
    private val recordingStateSubject: BehaviorSubject<RecordingState> =
        BehaviorSubject.createDefault(RecordingState.CONNECTING)
    private val fpsStateSubject: BehaviorSubject<Long> =
        BehaviorSubject.createDefault(0)
    private val remainingSecondsSubject: BehaviorSubject<Long> =
        BehaviorSubject.createDefault(MAX_RECORDING_TIME_SECONDS)
    /**
     * A PublishSubject, unlike the BehaviorSubjects above, so subscribers only get events emitted
     * after they subscribe.
     */
    private val videoCameraEvents = PublishSubject.create<VideoCameraEvent>()

    /**
     * Thin wrapper that publishes each write to the subject, so both readers see the same
     * timestamp.
     */
    private var lastFrameTimestamp: Long
        get() = lastFrameTimestampSubject.value ?: DEFAULT_LAST_FRAME_TIMESTAMP
        set(value) {
            lastFrameTimestampSubject.onNext(value)
        }


    /**
     * Each assignment is pushed to recordingStateSubject; reading falls back to CONNECTING only if
     * the subject somehow holds no value.
     */
    private var recordingState: RecordingState
        get() = recordingStateSubject.value ?: RecordingState.CONNECTING
        set(value) {
            recordingStateSubject.onNext(value)
        }

    fun subscribeToVideoCameraEvents(): Observable<VideoCameraEvent> =
        videoCameraEvents

    fun subscribeToFps(): Observable<Long> =
        fpsStateSubject

    /**
     * Every state except CONNECTING counts as connected, including RECORDING_REQUESTED.
     */
    fun isCameraConnected(): Boolean =
        recordingState != RecordingState.CONNECTING

    fun hasTriedToOpenCamera(): Boolean =
        triedToOpenCamera

    fun isCurrentlyRecording(): Boolean =
        recordingState == RecordingState.RECORDING

    /**
     * surfaceCreated is the only entry point that starts the camera. surfaceDestroyed releases
     * only the pipeline's window surface, and surfaceChanged does nothing.
     */
    private fun createSurfaceHolderCallBack(): SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // A callback arriving after stopPreview nulled the view is ignored.
            val targetSurfaceView = surfaceView ?: return
            
            // Deferred to the view's message queue, so the sizing work runs after surfaceCreated
            // has returned.
            targetSurfaceView.post {
                val surfaceFrame = holder.surfaceFrame
                val surfaceWidth = surfaceFrame.width()
                val surfaceHeight = surfaceFrame.height()
                
                // This size is used for every surface except the exact 3840x2256 case checked
                // below.
                val maxCameraSize = createPreviewSize(targetSurfaceView)
                
                Log.i(TAG, "Surface detected: ${surfaceWidth}x${surfaceHeight}")
                Log.i(TAG, "Camera max resolution: ${maxCameraSize.width}x${maxCameraSize.height}")
                
                // A 4K HDMI surface uses the camera's largest output size, any other surface the preview size
                val optimalSize = if (surfaceWidth == 3840 && surfaceHeight == 2256) {
                    Log.i(TAG, "4K HDMI surface detected - using max camera resolution for full frame capture")
                    // If the characteristics or the configuration map are missing, the chain
                    // yields null and the else branch keeps maxCameraSize.
                    val cameraCharacteristics = rxCameraManager.getCameraCharacteristics(recordingSettings.cameraId)
                    val outputSizes = cameraCharacteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                        ?.getOutputSizes(SurfaceTexture::class.java)
                    
                    // Find the absolute maximum resolution supported by the camera
                    val maxCameraResolution = outputSizes?.maxByOrNull { it.width * it.height }
                    
                    if (maxCameraResolution != null) {
                        Log.i(TAG, "Using camera's maximum resolution: ${maxCameraResolution.width}x${maxCameraResolution.height}")
                        Size(maxCameraResolution.width, maxCameraResolution.height)
                    } else {
                        Log.w(TAG, "Could not determine max camera size, using default")
                        maxCameraSize // fallback to our current selection
                    }
                } else {
                    Log.i(TAG, "Standard surface - using default preview size")
                    maxCameraSize
                }
                
                // Update aspect ratio and start camera
                targetSurfaceView.setAspectRatio(optimalSize.width, optimalSize.height)
                Log.i(TAG, "Pre-configured surface aspect ratio to: ${optimalSize.width}x${optimalSize.height}")
                
                // Start camera after aspect ratio is configured
                targetSurfaceView.post {
                    val updatedFrame = holder.surfaceFrame
                    Log.i(TAG, "Surface after aspect ratio update: ${updatedFrame.width()}x${updatedFrame.height()}")
                    
                    // The holder's Surface becomes the pipeline's window target in startCamera.
                    startCamera(optimalSize, holder.surface)
                }
            }
        }

        // Size changes after creation are deliberately not acted on; the capture size stays as
        // chosen in surfaceCreated.
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Only the pipeline's window surface is released here; the camera, session and
            // pipeline keep running until stopPreview calls stopCamera.
            pipeline?.destroyWindowSurface()
        }
    }

    /**
     * Asks getPreviewOutputSize for a size suited to SurfaceHolder on the view's display, and
     * falls back to 1920x1080 when the camera characteristics are unavailable.
     */
    private fun createPreviewSize(surfaceView: AutoFitSurfaceView): Size {
        val cameraCharacteristics = rxCameraManager.getCameraCharacteristics(cameraId = recordingSettings.cameraId)
        return cameraCharacteristics?.let { characteristics ->
            getPreviewOutputSize(
                display = surfaceView.display,
                characteristics = characteristics,
                targetClass = SurfaceHolder::class.java
            )
        } ?: defaultPreviewSize
    }

    /**
     * Marks the state CONNECTING, records previewSize as the capture size, starts a new
     * HandlerThread, builds a pipeline at previewSize and opens the camera. The support check and
     * the surface-size comparison only log; neither changes what is captured.
     */
    private fun startCamera(previewSize: Size, surface: Surface) {
        recordingState = RecordingState.CONNECTING
        
        Log.i(TAG, "Starting camera with preview size: ${previewSize.width}x${previewSize.height}")
        
        val cameraCharacteristics = rxCameraManager.getCameraCharacteristics(recordingSettings.cameraId)
        val outputSizes = cameraCharacteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(SurfaceTexture::class.java)
        
        // Check if camera supports the recording settings resolution
        // Comparing with true makes a missing size list count as unsupported.
        val supportsRecordingSize = outputSizes?.any { 
            it.width == recordingSettings.width && it.height == recordingSettings.height 
        } == true
        
        // Either way, capture stays at previewSize and the encoder is created at
        // recordingSettings' size.
        if (!supportsRecordingSize) {
            Log.w(TAG, "Camera doesn't support recording settings ${recordingSettings.width}x${recordingSettings.height}")
            Log.i(TAG, "Camera will capture at: ${previewSize.width}x${previewSize.height}")
            Log.i(TAG, "Encoder will scale down to: ${recordingSettings.width}x${recordingSettings.height}")
        } else {
            Log.i(TAG, "Camera supports recording settings: ${recordingSettings.width}x${recordingSettings.height}")
        }
        
        // Store actual camera capture dimensions - this should match previewSize
        actualCameraWidth = previewSize.width
        actualCameraHeight = previewSize.height
        
        Log.i(TAG, "Surface should already be configured to camera output: ${previewSize.width}x${previewSize.height}")
        
        val currentSurfaceHolder = surfaceView?.holder
        val currentSurfaceFrame = currentSurfaceHolder?.surfaceFrame
        Log.i(TAG, "Current surface holder frame: ${currentSurfaceFrame?.width()}x${currentSurfaceFrame?.height()}")
        
        // Verify surface is the expected size
        if (currentSurfaceFrame?.width() != previewSize.width || currentSurfaceFrame?.height() != previewSize.height) {
            // A mismatch is only logged; startup continues with previewSize.
            Log.w(TAG, "WARNING: Surface frame size mismatch! Expected: ${previewSize.width}x${previewSize.height}, Got: ${currentSurfaceFrame?.width()}x${currentSurfaceFrame?.height()}")
        }
        
        // Create camera thread
        cameraThread = HandlerThread(CAMERA_THREAD_NAME).also { it.start() }
        
        // Create pipeline with camera capture dimensions
        pipeline = HardwarePipeline(previewSize.width, previewSize.height, recordingSettings.fps, DEFAULT_ORIENTATION).apply {
            // The preview size is set equal to the capture size, whereas the fallback path uses
            // defaultPreviewSize.
            setPreviewSize(previewSize)  // Use same size for preview
        }
        
        Log.i(TAG, "Pipeline configured for camera resolution: ${previewSize.width}x${previewSize.height}")
        Log.i(TAG, "Will record full camera frame and scale to: ${recordingSettings.width}x${recordingSettings.height}")
        
        // Debug surface and create resources
        Log.i(TAG, "Surface passed to pipeline: $surface")
        Log.i(TAG, "Surface is valid: ${surface.isValid}")
        
        // createResources must run before openCamera, because startCaptureSession reads
        // pipeline.targets. The first open passes false, while reconnects pass true.
        pipeline?.let { pipeline ->
            val pipelineSurfaces = PipelineSurfaces(surface)
            pipeline.createResources(pipelineSurfaces)
            openCamera(false)
        }
    }

    /**
     * Only registers the callback; the camera starts once surfaceCreated runs for this holder.
     */
    fun startPreview(surfaceView: AutoFitSurfaceView) {
        this.surfaceView = surfaceView
        surfaceView.holder.addCallback(surfaceHolderCallback)
    }

    /**
     * The callback is removed first so no further startCamera can be triggered, and surfaceView is
     * nulled before stopCamera tears down the session and pipeline.
     */
    fun stopPreview() {
        surfaceView?.holder?.removeCallback(surfaceHolderCallback)
        surfaceView = null
        stopCamera()
    }

    /**
     * Blocks the calling thread for up to one second waiting for the pipeline's next preview frame
     * at the requested size. It returns null if there is no pipeline or no frame arrives in time.
     */
    fun takePreviewBitmap(width: Int, height: Int): Bitmap? {
        val pipeline = pipeline ?: return null
        val latch = CountDownLatch(1)
        var frameBitmap: Bitmap? = null
        pipeline.setPreviewFrameSize(Size(width, height))
        pipeline.setPreviewFrameListener { bitmap ->
            frameBitmap = bitmap
            latch.countDown()
        }
        try {
            // The await result is ignored; on timeout frameBitmap is still null and null is
            // returned.
            latch.await(1, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            Log.e(TAG, "takePreviewBitmap interrupted: $e")
        }
        // The listener is cleared whether or not a frame arrived, so later frames are not
        // delivered to this call's closure.
        pipeline.setPreviewFrameListener(null)
        return frameBitmap
    }

    /**
     * If a reconnect is already pending, this call does nothing. Otherwise it closes the session
     * and stops recording and the monitors on an io thread, waits OPEN_CAMERA_DELAY seconds, then
     * calls openCamera(true). A failure in the teardown schedules another attempt by calling
     * itself again.
     */
    private fun openCameraWithDelay() {
        // A null field or a disposed one both compare unequal to false, so the first call and any
        // call after a finished reconnect both proceed.
        if (openCameraWithDelayDisposable?.isDisposed != false) {
            // Read before the next lines overwrite the state with CONNECTING, so the teardown
            // knows which kind of recording to end.
            val isRecording = recordingState == RecordingState.RECORDING
            val isRecordingRequested = recordingState == RecordingState.RECORDING_REQUESTED
            recordingState = RecordingState.CONNECTING
            openCameraWithDelayDisposable = Single
                .fromCallable {
                    if (isRecording) {
                        // A confirmed recording is stopped fully, emitting RECORDING_FINISHED; one
                        // still waiting for its first frame is interrupted without that event.
                        stopVideoRecording()
                    }
                    if (isRecordingRequested) {
                        interruptVideoRecording()
                    }

                    session?.close()
                    session = null
                    outputFile = null
                    // This also disposes the chain whose failure triggered the reconnect;
                    // openCameraWithDelayDisposable is kept outside this set, so the reconnect
                    // chain itself survives.
                    disposables.clear()
                    stopFrameChecking()
                    stopRecordingTimeChecking()
                    stopFpsTracking()
                }
                .subscribeOn(Schedulers.io())
                .flatMap { Single.timer(OPEN_CAMERA_DELAY, TimeUnit.SECONDS) }
                .subscribeBy(
                    onError = {
                        Log.e(TAG, "tryToOpenCameraWithDelay: $it")
                        openCameraWithDelay()
                    },
                    onSuccess = {
                        openCamera(true)
                    }
                )
        }
    }

    /**
     * Passes needToKillCamera straight to getOrOpenCamera. Any error schedules a delayed
     * reconnect, and success moves on to creating the capture session.
     */
    private fun openCamera(needToKillCamera: Boolean) {
        disposables += rxCameraManager
            .getOrOpenCamera(needToKillCamera)
            .subscribeBy(
                onError = {
                    Log.e(TAG, "tryToOpenCamera: $it")
                    openCameraWithDelay()
                    triedToOpenCamera = true
                },
                onSuccess = { camera: CameraDevice ->
                    startCaptureSession(camera)
                }
            )
    }

    /**
     * Returns silently if stopCamera has already dropped the pipeline. Everything before the
     * session request is diagnostic logging, and the session itself is created on the camera
     * thread.
     */
    private fun startCaptureSession(camera: CameraDevice) {
        val pipeline = pipeline ?: return
        val cameraId = camera.id
        
        // Do detailed camera capability logging
        logCameraCapabilities(cameraId)
        
        // Log available surface targets for debugging
        val surfaceTargets = pipeline.targets
        Log.i(TAG, "Requesting ${surfaceTargets.size} surface targets for capture session:")
        Log.i(TAG, "Pipeline dimensions: ${actualCameraWidth}x${actualCameraHeight}")
        // The frame logged inside this loop is the view holder's frame, so it is the same for
        // every target.
        surfaceTargets.forEachIndexed { index, surface ->
            Log.i(TAG, "  Target $index: Surface $surface")
            // Try to get surface info if possible
            try {
                val surfaceHolder = surfaceView?.holder
                val surfaceFrame = surfaceHolder?.surfaceFrame
                if (surfaceFrame != null) {
                    Log.i(TAG, "    SurfaceHolder frame: ${surfaceFrame.width()}x${surfaceFrame.height()}")
                    Log.i(TAG, "    Surface valid: ${surface.isValid}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Could not get surface details", e)
            }
        }
        
        Log.i(TAG, "=== CAPTURE SESSION DEBUG ===")
        Log.i(TAG, "Camera configured resolution: ${actualCameraWidth}x${actualCameraHeight}")
        Log.i(TAG, "Recording output resolution: ${recordingSettings.width}x${recordingSettings.height}")
        Log.i(TAG, "Surface frame resolution: ${surfaceView?.holder?.surfaceFrame?.width()}x${surfaceView?.holder?.surfaceFrame?.height()}")
        
        // Session creation is subscribed on the camera thread, so cameraThread must already have
        // been started by startCamera.
        disposables += rxCameraManager
            .createCaptureSession(
                camera = camera,
                surfaces = surfaceTargets
            )
            .subscribeOn(cameraScheduler)
            .subscribeBy(
                onError = { error ->
                    Log.e(TAG, "createPreviewCaptureSession: $error")
                    
                    // An unsupported surface configuration triggers a camera restart
                    if (error.message?.contains("Unsupported set of inputs/outputs") == true) {
                        Log.w(TAG, "Configuration failed, attempting HDMI-in camera restart for VIM4 firmware")
                        tryHdmiCameraRestart()
                    } else {
                        openCameraWithDelay()
                    }
                    triedToOpenCamera = true
                },
                onSuccess = { captureSession ->
                    session = captureSession
                    captureSession.startRepeatingRequest()
                    startFrameChecking()
                    startFpsTracking()
                    videoCameraEvents.onNext(VideoCameraEvent.PREVIEW_STARTED)
                    recordingState = RecordingState.PREVIEW
                    triedToOpenCamera = true
                }
            )
    }

    
    /**
     * Kills the camera and sleeps 500 ms on an io thread, then runs
     * tryFallbackResolutionAfterRestart on the main thread. Exceptions inside the callable are
     * caught and logged, so the fallback still runs even if the kill threw; onError handles only
     * failures outside it.
     */
    private fun tryHdmiCameraRestart() {
        // For VIM4/HDMI-in: the camera is fully restarted to clear the configuration state
        Log.i(TAG, "HDMI-in camera configuration failed - attempting restart sequence for VIM4 firmware")
        
        val restartDisposable = Single.fromCallable {
            try {
                // Force-close the camera completely
                rxCameraManager.forceKillCamera()
                
                // Small delay after shutdown
                Thread.sleep(500)
                
                Log.i(TAG, "Camera services restarted, attempting reconnection")
            } catch (e: Exception) {
                Log.e(TAG, "Error restarting camera services", e)
            }
        }
        .subscribeOn(Schedulers.io())
        // The fallback resizes the surface view, which only the main thread may do
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onSuccess = {
                // After camera restart, try a fallback resolution
                tryFallbackResolutionAfterRestart()
            },
            onError = {
                Log.e(TAG, "Camera restart failed", it)
                openCameraWithDelay()
            }
        )
        
        disposables += restartDisposable
    }
    
    /**
     * Picks the first of 1280x720, 1920x1080 and 640x480 that appears in the SurfaceTexture sizes,
     * or failing that the largest listed size. It then rebuilds the pipeline on the existing
     * surface and opens the camera. For example, with sizes [3840x2160, 1920x1080], 720p is
     * absent, so 1920x1080 is used. Any null, missing surface or exception ends in
     * openCameraWithDelay.
     */
    private fun tryFallbackResolutionAfterRestart() {
        // After camera restart, pick a fallback resolution supported by SurfaceTexture
        try {
            val cameraCharacteristics = rxCameraManager.getCameraCharacteristics(recordingSettings.cameraId)
            val streamConfigurationMap = cameraCharacteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            
            if (streamConfigurationMap != null) {
                // Log the NV21 and SurfaceTexture sizes
                val nv21Sizes = streamConfigurationMap.getOutputSizes(ImageFormat.NV21)
                val surfaceSizes = streamConfigurationMap.getOutputSizes(SurfaceTexture::class.java)
                
                Log.i(TAG, "HDMI NV21 supported resolutions: ${nv21Sizes?.joinToString { "${it.width}x${it.height}" } ?: "none"}")
                Log.i(TAG, "SurfaceTexture supported resolutions: ${surfaceSizes.joinToString { "${it.width}x${it.height}" }}")
                
                // Candidate resolutions in order of preference
                val conservativeSizes = listOf(
                    Size(1280, 720),   // 720p
                    Size(1920, 1080),  // 1080p if needed
                    Size(640, 480)     // Last resort
                )
                
                // Find first conservative size that's supported by SurfaceTexture
                val fallbackSize = conservativeSizes.firstOrNull { targetSize ->
                    surfaceSizes.any { it.width == targetSize.width && it.height == targetSize.height }
                } ?: surfaceSizes.maxByOrNull { it.width * it.height } // Last resort: largest available
                
                if (fallbackSize != null) {
                    Log.i(TAG, "Using HDMI-compatible resolution: ${fallbackSize.width}x${fallbackSize.height}")
                    
                    // Update the surface and pipeline with the fallback resolution
                    surfaceView?.setAspectRatio(fallbackSize.width, fallbackSize.height)
                    Log.i(TAG, "Updated surface aspect ratio to ${fallbackSize.width}x${fallbackSize.height}")
                    
                    actualCameraWidth = fallbackSize.width
                    actualCameraHeight = fallbackSize.height
                    Log.i(TAG, "Camera capture resolution updated to fallback: ${actualCameraWidth}x${actualCameraHeight}")
                    
                    // The old pipeline is cleaned up before it is replaced, and the new one gets
                    // its resources from the same holder surface.
                    pipeline?.cleanup()
                    
                    // Create new pipeline with the fallback resolution
                    pipeline = HardwarePipeline(fallbackSize.width, fallbackSize.height, recordingSettings.fps, DEFAULT_ORIENTATION).apply {
                        // Unlike startCamera, the preview size here is defaultPreviewSize rather
                        // than the capture size.
                        setPreviewSize(defaultPreviewSize)  // Use default preview size for filters
                    }
                    val surface = surfaceView?.holder?.surface
                    if (surface != null) {
                        pipeline?.createResources(PipelineSurfaces(surface))
                        Log.i(TAG, "HDMI-in pipeline created, retrying camera connection")
                        // Opened without the kill flag, since the camera was force-killed just
                        // before.
                        openCamera(false)
                        return
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error during HDMI-in configuration", e)
        }
        
        // If all else fails, go back to delay retry
        openCameraWithDelay()
    }

    /**
     * Diagnostic only: it logs formats, sizes and support for output classes, and checks whether
     * recordingSettings' size is a SurfaceTexture size. Every exception is caught, so session
     * creation continues whatever happens here.
     */
    private fun logCameraCapabilities(cameraId: String) {
        try {
            val cameraCharacteristics = rxCameraManager.getCameraCharacteristics(cameraId)
            if (cameraCharacteristics == null) {
                Log.e(TAG, "Camera characteristics is null for camera $cameraId")
                return
            }
            
            Log.i(TAG, "=== Camera $cameraId Detailed Capabilities ===")
            val streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            
            if (streamConfigurationMap == null) {
                Log.e(TAG, "StreamConfigurationMap is null - camera may not be properly initialized")
                return
            }
            
            // Log all supported output formats and their resolutions
            val outputFormats = streamConfigurationMap.outputFormats
            Log.i(TAG, "Supported output formats (${outputFormats.size}):")
            
            outputFormats.forEach { format ->
                val formatName = when (format) {
                    ImageFormat.YUV_420_888 -> "YUV_420_888"
                    ImageFormat.JPEG -> "JPEG"
                    ImageFormat.NV21 -> "NV21"
                    ImageFormat.RAW_SENSOR -> "RAW_SENSOR"
                    ImageFormat.RAW10 -> "RAW10"
                    ImageFormat.RAW12 -> "RAW12"
                    else -> "Format_$format"
                }
                
                val sizes = streamConfigurationMap.getOutputSizes(format)
                Log.i(TAG, "  $formatName ($format): ${sizes.joinToString { "${it.width}x${it.height}" }}")
            }
            
            Log.i(TAG, "Supported output classes:")
            // isOutputSupportedFor is a static check on the class itself, independent of this
            // camera's map.
            if (StreamConfigurationMap.isOutputSupportedFor(SurfaceTexture::class.java)) {
                val sizes = streamConfigurationMap.getOutputSizes(SurfaceTexture::class.java)
                Log.i(TAG, "  SurfaceTexture: ${sizes.joinToString { "${it.width}x${it.height}" }}")
            } else {
                Log.w(TAG, "  SurfaceTexture: NOT SUPPORTED")
            }
            if (StreamConfigurationMap.isOutputSupportedFor(MediaRecorder::class.java)) {
                val sizes = streamConfigurationMap.getOutputSizes(MediaRecorder::class.java)
                Log.i(TAG, "  MediaRecorder: ${sizes.joinToString { "${it.width}x${it.height}" }}")
            } else {
                Log.w(TAG, "  MediaRecorder: NOT SUPPORTED")
            }
            
            if (StreamConfigurationMap.isOutputSupportedFor(ImageReader::class.java)) {
                val sizes = streamConfigurationMap.getOutputSizes(ImageReader::class.java)
                Log.i(TAG, "  ImageReader: ${sizes.joinToString { "${it.width}x${it.height}" }}")
            } else {
                Log.w(TAG, "  ImageReader: NOT SUPPORTED")
            }
            
            // Also check what specific resolution we're trying to use
            Log.i(TAG, "Current RecordingSettings: ${recordingSettings.width}x${recordingSettings.height} @ ${recordingSettings.fps}fps")
            
            // Check if this size is supported by SurfaceTexture
            val surfaceTextureSizes = streamConfigurationMap.getOutputSizes(SurfaceTexture::class.java)
            val targetSize = Size(recordingSettings.width, recordingSettings.height)
            val isSupported = surfaceTextureSizes.any { it.width == targetSize.width && it.height == targetSize.height }
            Log.i(TAG, "Current settings supported by SurfaceTexture: $isSupported")
            
            if (!isSupported) {
                Log.w(TAG, "MISMATCH: Requested ${targetSize.width}x${targetSize.height} not in supported SurfaceTexture sizes")
                // Nearest size is measured by pixel-count difference. For example, a 1280x720
                // request (921600) against 1920x1080 (difference 1152000) and 640x480 (difference
                // 614400) picks 640x480.
                val closestSize = surfaceTextureSizes.minByOrNull { 
                    Math.abs(it.width * it.height - targetSize.width * targetSize.height) 
                }
                Log.i(TAG, "Closest supported size: ${closestSize?.width}x${closestSize?.height}")
            }
            
            Log.i(TAG, "=== End Camera Capabilities ===")
            
        } catch (e: Exception) {
            Log.e(TAG, "Error logging camera capabilities", e)
        }
    }

    /**
     * Builds the capture request from the pipeline for this session, then starts it through
     * rxCameraManager on the camera thread. Each onNext stamps lastFrameTimestamp, which feeds the
     * watchdog and fps tracking, and any error schedules a reconnect.
     */
    private fun CameraCaptureSession.startRepeatingRequest() {
        val pipeline = pipeline ?: return
        Single.fromCallable { pipeline.createCaptureRequest(session = this) }
            .flatMapObservable { captureRequest ->
                rxCameraManager.startRepeatingRequest(
                    session = this,
                    captureRequest = captureRequest
                )
            }
            .subscribeOn(cameraScheduler)
            .subscribeBy(
                onError = {
                    Log.e(TAG, "startRepeatingRequest: $it")
                    openCameraWithDelay()
                },
                onNext = {
                    lastFrameTimestamp = System.currentTimeMillis()
                }
            ).let { disposables += it }
    }

    /**
     * Resets the timestamp to the sentinel so a stale value from a previous session cannot trip
     * the check, then replaces any earlier watchdog. It polls every 500 ms starting immediately;
     * on a stall it removes the camera, schedules a reconnect and stops polling.
     */
    private fun startFrameChecking() {
        lastFrameTimestamp = DEFAULT_LAST_FRAME_TIMESTAMP
        frameCheckingDisposable?.dispose()
        frameCheckingDisposable = Observable
            .interval(
                0L,
                TIMESTAMP_COLLECTION_WINDOW,
                TimeUnit.MILLISECONDS
            )
            .subscribeBy {
                if (isCameraDisconnected()) {
                    rxCameraManager.removeCamera()
                    openCameraWithDelay()
                    stopFrameChecking()
                }
            }
    }

    /**
     * For example, with the last frame at 10000 ms and the current time at 10000 +
     * FRAME_CHECKING_TIMEOUT + 1 ms, this returns true. While the sentinel 0 is stored, it always
     * returns false.
     */
    private fun isCameraDisconnected(): Boolean {
        val currentTime = System.currentTimeMillis()
        val frameTimestamp = lastFrameTimestamp
        return frameTimestamp != DEFAULT_LAST_FRAME_TIMESTAMP &&
            currentTime - frameTimestamp > FRAME_CHECKING_TIMEOUT
    }

    private fun stopFrameChecking() {
        frameCheckingDisposable?.dispose()
    }

    /**
     * Collects the timestamps emitted in each 500 ms window and estimates fps from the average gap
     * between them. For example, 1000, 1033, 1066 and 1100 span 100 ms over 3 gaps, giving 33 ms
     * by integer division and 1000 / 33 = 30. A window with fewer than two timestamps reports 0.
     */
    private fun startFpsTracking() {
        fpsStateSubject.onNext(0L)
        fpsTrackingDisposable = lastFrameTimestampSubject
            .window(TIMESTAMP_COLLECTION_WINDOW, TimeUnit.MILLISECONDS)
            .flatMapSingle(Observable<Long>::toList)
            .subscribeBy(
                onError = {
                    Log.e(TAG, "startFpsTracking: $it")
                },
                onNext = { list ->
                    val fps = if (list.size > 1) {
                        val windowTime = list.last() - list.first()
                        val framesCount = list.size - 1
                        val frameIntervalMs = windowTime / framesCount
                        1000 / frameIntervalMs
                    } else {
                        0L
                    }
                    fpsStateSubject.onNext(fps)
                }
            )
    }

    private fun stopFpsTracking() {
        fpsTrackingDisposable?.dispose()
    }

    /**
     * Proceeds only when there is a pipeline and the state is PREVIEW. Setting RECORDING_REQUESTED
     * immediately makes repeated calls return early. On an io thread it creates the encoder,
     * attaches its surface to the pipeline, starts the encoder and then starts pipeline recording;
     * RECORDING is reached only later, in subscribeToRecordingStart.
     */
    fun startRecording(outputFile: File) {
        val pipeline = pipeline ?: return
        if (recordingState != RecordingState.PREVIEW) return
        
        recordingState = RecordingState.RECORDING_REQUESTED
        recordingRequestMillis = System.currentTimeMillis()
        // Kept for the stop log; reconnects and stopCamera set it back to null.
        this.outputFile = outputFile
        
        Log.i(TAG, "Starting recording with camera capture: ${actualCameraWidth}x${actualCameraHeight}")
        Log.i(TAG, "Encoder will output at: ${recordingSettings.width}x${recordingSettings.height}")
        
        Single
            .fromCallable {
                // Create encoder and its surface
                val newEncoder = createEncoder(outputFile)
                encoder = newEncoder
                
                // Create hardware encoder surface
                pipeline.createEncoderSurface(newEncoder)
                
                // Start encoder
                newEncoder.start()
                
                // Start pipeline recording
                pipeline.startRecording()
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    Log.e(TAG, "startRecording: $it")
                    // Back to preview, with whatever was set up released, so recording can start again
                    interruptVideoRecording()
                    recordingState = RecordingState.PREVIEW
                },
                onSuccess = {
                    recordingStartMillis = System.currentTimeMillis()
                    Log.d(TAG, "Recording started in ${recordingStartMillis - recordingRequestMillis} ms")
                    startRecordingTimeChecking()
                    subscribeToRecordingStart()
                }
            )
            .let { disposables += it }
    }

    /**
     * The encoder takes its size, bitrate and frame rate from recordingSettings and rotation
     * ORIENTATION_HINT; the pipeline scales the capture-size frames into it.
     */
    private fun createEncoder(outputFile: File): MediaCodecEncoder {
        // Encoder outputs at the final desired resolution (e.g., 720p)
        // while the camera captures at its own resolution
        Log.i(TAG, "Creating encoder with output resolution: ${recordingSettings.width}x${recordingSettings.height}")
        Log.i(TAG, "Camera input resolution: ${actualCameraWidth}x${actualCameraHeight} will be scaled down")
        
        return MediaCodecEncoder(
            width = recordingSettings.width,
            height = recordingSettings.height,
            bitRate = recordingSettings.bitrate,
            frameRate = recordingSettings.fps,
            rotation = ORIENTATION_HINT,
            file = outputFile
        )
    }


    /**
     * Ticks once per second on the computation scheduler: tick 0 reports 60 remaining, and tick 60
     * reports 0 and triggers the stop. stopRecording acts only in RECORDING, while the
     * MAX_RECORDING_TIME_REACHED event is emitted regardless.
     */
    private fun startRecordingTimeChecking() {
        remainingSecondsSubject.onNext(MAX_RECORDING_TIME_SECONDS)
        recordingTimeCheckingDisposable = Observable
            .interval(1, TimeUnit.SECONDS)
            .subscribeBy { seconds ->
                val remaining = MAX_RECORDING_TIME_SECONDS - seconds
                remainingSecondsSubject.onNext(remaining)
                if (remaining <= 0) {
                    stopRecording()
                    videoCameraEvents.onNext(VideoCameraEvent.MAX_RECORDING_TIME_REACHED)
                    recordingTimeCheckingDisposable?.dispose()
                }
            }
    }

    /**
     * Blocks an io thread in waitForFirstFrame. State is promoted only if it is still
     * RECORDING_REQUESTED, so a reconnect or stop that changed it in the meantime is not
     * overridden.
     */
    private fun subscribeToRecordingStart() {
        val currentEncoder = encoder ?: return
        
        Single.fromCallable {
            currentEncoder.waitForFirstFrame()
        }
        .subscribeOn(Schedulers.io())
        .subscribeBy(
            onError = {
                Log.e(TAG, "subscribeToRecordingStart: $it")
                // The encoder is stopped and its file finished, and the camera is back in preview
                stopRecordingTimeChecking()
                stopVideoRecording()
                recordingState = RecordingState.PREVIEW
            },
            onSuccess = {
                if (recordingState == RecordingState.RECORDING_REQUESTED) {
                    recordingState = RecordingState.RECORDING
                    videoCameraEvents.onNext(VideoCameraEvent.RECORDING_STARTED)
                }
            }
        )
        .let { disposables += it }
    }

    private fun stopRecordingTimeChecking() {
        recordingTimeCheckingDisposable?.dispose()
    }

    /**
     * Ends any recording while the pipeline still exists, then disposes every chain, including a
     * pending reconnect, and closes the session. Next it releases the pipeline and quits the
     * camera thread. recordingState is left as it was.
     */
    private fun stopCamera() {
        if (recordingState == RecordingState.RECORDING || recordingState == RecordingState.RECORDING_REQUESTED) {
            stopVideoRecording()
        }
        disposables.clear()
        openCameraWithDelayDisposable?.dispose()
        stopFrameChecking()
        stopRecordingTimeChecking()
        stopFpsTracking()
        
        // Close the capture session
        session?.let { captureSession ->
            try {
                // stopRepeating and close have separate try blocks, so the session is still closed
                // if stopRepeating throws.
                captureSession.stopRepeating()
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping repeating requests", e)
            }
            try {
                captureSession.close()
                Thread.sleep(100)
            } catch (e: Exception) {
                Log.e(TAG, "Error closing camera session", e)
            }
        }
        session = null
        
        // Clear frame listeners before cleanup
        pipeline?.clearFrameListener()
        // Listeners are cleared before cleanup, so frame callbacks are not delivered during
        // teardown.
        pipeline?.cleanup()
        pipeline = null
        
        outputFile = null
        
        // Clean up camera thread
        cameraThread?.let { thread ->
            thread.quitSafely()
            try {
                // quitSafely lets already queued messages run first; the join waits at most one
                // second and then moves on.
                thread.join(1000) // Wait up to 1 second for thread to finish
            } catch (e: InterruptedException) {
                Log.w(TAG, "Camera thread interrupted during shutdown", e)
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt()
            }
        }
        cameraThread = null
        
        triedToOpenCamera = false
    }

    /**
     * Acts only in RECORDING. The stop runs on an io thread; state returns to PREVIEW and the
     * countdown stops only on success, so after an error the state stays RECORDING.
     */
    fun stopRecording() {
        if (recordingState != RecordingState.RECORDING) return
        
        Single
            .fromCallable { stopVideoRecording() }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    Log.d(TAG, "stopRecording: $it")
                },
                onSuccess = {
                    Log.d(TAG, "Recording stopped. Output file: $outputFile")
                    stopRecordingTimeChecking()
                    recordingState = RecordingState.PREVIEW
                }
            )
            .let { disposables += it }
    }

    /**
     * Tears down in the reverse of startRecording's setup order: the pipeline stops recording,
     * then its encoder surface is destroyed, then the encoder is shut down. RECORDING_FINISHED is
     * emitted even when no encoder existed.
     */
    private fun stopVideoRecording() {
        // Stop pipeline recording first
        pipeline?.stopRecording()
        
        // Clean up encoder surface in pipeline
        pipeline?.destroyEncoderSurface()
        
        // Shutdown encoder
        encoder?.shutdown()
        encoder = null
        
        videoCameraEvents.onNext(VideoCameraEvent.RECORDING_FINISHED)
    }

    /**
     * Same teardown as stopVideoRecording but emits no event; it is used for recordings that never
     * reached RECORDING.
     */
    private fun interruptVideoRecording() {
        pipeline?.stopRecording()
        pipeline?.destroyEncoderSurface()
        encoder?.shutdown()
        encoder = null
    }

}
