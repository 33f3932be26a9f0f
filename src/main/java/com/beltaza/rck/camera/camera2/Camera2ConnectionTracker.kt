/*
 * Keeps a camera open and checks that it keeps delivering frames, reporting whether it is
 * connected. start() makes a background looper thread and opens the camera through
 * RxCameraManager. It then chains an ImageReader, a capture session and a repeating preview
 * request, and the frames only update a timestamp. A periodic checker compares that timestamp with
 * a timeout. Any failure in the chain, or a stale timestamp, goes to tryToOpenCameraWithDelay,
 * which tears down on the camera thread, waits a second and reopens with needToKillCamera set.
 */
package com.beltaza.rck.camera.camera2

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.HandlerThread
import com.elvishew.xlog.XLog
import com.beltaza.rck.camera.CameraConnectionTracker
import com.beltaza.rck.camera.camera2.CameraConstants.FRAME_CHECKING_INTERVAL
import com.beltaza.rck.camera.camera2.CameraConstants.FRAME_CHECKING_TIMEOUT
import com.beltaza.rck.camera.camera2.CameraConstants.IMAGE_READER_MAX_IMAGES
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class Camera2ConnectionTracker(private val rxCameraManager: RxCameraManager) :
    CameraConnectionTracker {
    companion object {
        private const val CAMERA_THREAD_NAME = "CameraConnectionTrackerThread"
        private const val IMAGE_READER_WIDTH = 1920
        private const val IMAGE_READER_HEIGHT = 1080

        private const val TAG = "CameraConnectionTracker"
    }

    /**
     * Starts as CONNECTING, so isCameraConnected is false until a full session is set up; only
     * startFrameRequests publishes CONNECTED.
     */
    private val cameraConnectionState =
        BehaviorSubject.createDefault(CameraConnectionState.CONNECTING)

    /**
     * Holds the subscriptions of one open attempt; clear() disposes them yet leaves the container
     * usable for the next attempt.
     */
    private val disposables = CompositeDisposable()

    private var imageReader: ImageReader? = null

    /**
     * Millis of the last received frame, written by the image listener and read by the checker;
     * while it is null the checker never reports a disconnect.
     */
    private var lastFrameTimestamp: Long? = null

    private var cameraThread: HandlerThread? = null

    private var frameCheckingDisposable: Disposable? = null
    /**
     * The pending retry; while it is not disposed, further retry requests return at once.
     */
    private var openCameraWithDelayDisposable: Disposable? = null

    private var session: CameraCaptureSession? = null

    /**
     * Needs the thread that start() creates; camera calls and the image listener are moved onto
     * this thread's looper.
     */
    private fun getCameraScheduler() = AndroidSchedulers.from(cameraThread?.looper)

    override fun isCameraConnected() = cameraConnectionState.value == CameraConnectionState.CONNECTED

    override fun start() {
        cameraConnectionState.onNext(CameraConnectionState.CONNECTING)
        cameraThread = HandlerThread(CAMERA_THREAD_NAME).apply {
            start()
        }
        tryToOpenCamera(false)
    }

    /**
     * Synchronized because failures can call this from several threads; together with the disposed
     * check it keeps only one retry pending.
     */
    @Synchronized
    private fun tryToOpenCameraWithDelay() {
        val currentOpenCameraSubscription = openCameraWithDelayDisposable
        if (currentOpenCameraSubscription != null && !currentOpenCameraSubscription.isDisposed) return

        cameraConnectionState.onNext(CameraConnectionState.CONNECTING)
        // Teardown runs on the camera thread, and only then does a one second timer delay the
        // reopen.
        val teardownThenWait = Single.fromCallable {
            imageReader?.close()
            imageReader = null
            session?.close()
            session = null
            // Disposes the old attempt's subscriptions so their callbacks cannot start more work
            // after teardown.
            disposables.clear()
            stopFrameChecking()
        }
            .subscribeOn(getCameraScheduler())
            .flatMap { Single.timer(1, TimeUnit.SECONDS) }

        // Retries reopen with needToKillCamera true; if the teardown itself fails, the whole retry
        // is scheduled again.
        openCameraWithDelayDisposable = teardownThenWait
            .subscribeBy(
                onSuccess = { tryToOpenCamera(true) },
                onError = {
                    XLog.e("tryToOpenCameraWithDelay: $it")
                    tryToOpenCameraWithDelay()
                }
            )
    }

    /**
     * needToKillCamera is false on the first open from start() and true on retries. The reader is
     * created before the session because the session needs its surface.
     */
    private fun tryToOpenCamera(needToKillCamera: Boolean) {
        val disposable = rxCameraManager
            .getOrOpenCamera(needToKillCamera)
            .subscribeBy(
                onSuccess = { camera ->
                    startFrameTracking()
                    startCaptureSession(camera)
                },
                onError = {
                    XLog.e("tryToOpenCamera: $it")
                    tryToOpenCameraWithDelay()
                }
            )
        disposables += disposable
    }

    /**
     * Frames are only counted, never read. Each image is acquired and closed at once so the
     * reader, limited to IMAGE_READER_MAX_IMAGES, does not run out of buffers.
     */
    private fun startFrameTracking() {
        val imageReader = ImageReader.newInstance(
            IMAGE_READER_WIDTH,
            IMAGE_READER_HEIGHT,
            ImageFormat.YUV_420_888,
            IMAGE_READER_MAX_IMAGES
        )
        this.imageReader = imageReader
        // A null handler makes the listener run on the looper of the registering thread, and
        // subscribeOn makes that the camera thread.
        val disposable = Observable.create<Unit> { emitter ->
            imageReader.setOnImageAvailableListener({ reader ->
                val image = reader?.acquireLatestImage()
                if (image != null) {
                    emitter.onNext(Unit)
                }
                image?.close()
            }, null)
        }
            .subscribeOn(getCameraScheduler())
            .subscribeBy(
                onNext = {
                    lastFrameTimestamp = System.currentTimeMillis()
                },
                onError = {
                    XLog.e("startFrameTracking: $it")
                }
            )
        disposables += disposable
    }

    private fun startCaptureSession(camera: CameraDevice) {
        // The reader's surface is the only output; if the reader is already gone the method
        // returns without scheduling a retry.
        val outputSurfaces = listOf(imageReader?.surface ?: return)
        val disposable = rxCameraManager
            .createCaptureSession(camera, outputSurfaces)
            .subscribeOn(getCameraScheduler())
            .subscribeBy(
                onSuccess = { session ->
                    this.session = session
                    startFrameRequests(camera, session)
                },
                onError = {
                    XLog.e("startCaptureSession: $it")
                    tryToOpenCameraWithDelay()
                }
            )
        disposables += disposable
    }

    private fun startFrameRequests(camera: CameraDevice, session: CameraCaptureSession) {
        val imageReader = imageReader ?: return

        // Builds a preview request aimed at the reader's surface. On success, CONNECTED is
        // published right away, before any frame arrives; the checker reverts this if no frame
        // comes within the timeout.
        val disposable = Single.fromCallable {
            camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(imageReader.surface)
            }.build()
        }
            .subscribeOn(getCameraScheduler())
            .subscribeBy(
                onSuccess = { captureRequest ->
                    startRepeatingRequest(session, captureRequest)
                    startFrameChecking()
                    cameraConnectionState.onNext(CameraConnectionState.CONNECTED)
                },
                onError = {
                    XLog.e("startFrameRequests: $it")
                    tryToOpenCameraWithDelay()
                }
            )
        disposables += disposable
    }

    /**
     * A failure of the repeating request after the session is up also leads to a retry.
     */
    private fun startRepeatingRequest(session: CameraCaptureSession, captureRequest: CaptureRequest) {
        val disposable = rxCameraManager.startRepeatingRequest(session, captureRequest)
            .subscribeOn(getCameraScheduler())
            .subscribeBy(
                onError = {
                    XLog.e("startRepeatingRequest: $it")
                    tryToOpenCameraWithDelay()
                }
            )
        disposables += disposable
    }

    private fun startFrameChecking() {
        // The timeout runs from the start of this session, so a camera that never sends a frame
        // counts as disconnected too.
        lastFrameTimestamp = System.currentTimeMillis()
        // Disposing any earlier checker keeps a single interval running.
        frameCheckingDisposable?.dispose()
        // Without a scheduler, interval ticks on RxJava's computation scheduler: once at once,
        // then every FRAME_CHECKING_INTERVAL ms.
        frameCheckingDisposable = Observable.interval(0L, FRAME_CHECKING_INTERVAL, TimeUnit.MILLISECONDS)
            .subscribeBy(
                onNext = {
                    if (isCameraDisconnected()) {
                        rxCameraManager.removeCamera()
                        XLog.e("Camera disconnected")
                        tryToOpenCameraWithDelay()
                        // Nulling the timestamp stops later ticks from triggering again before
                        // teardown disposes this checker; the next startFrameChecking sets it
                        // afresh.
                        lastFrameTimestamp = null
                    }
                }
            )
    }

    private fun isCameraDisconnected(): Boolean {
        val currentTimestamp = System.currentTimeMillis()
        val lastTimestamp = lastFrameTimestamp
        // Example: a last frame at 1000 and a check at 1350 give 350 > 300, so the camera counts
        // as disconnected.
        return lastTimestamp != null && currentTimestamp - lastTimestamp > FRAME_CHECKING_TIMEOUT
    }

    private fun stopFrameChecking() {
        frameCheckingDisposable?.dispose()
    }

    /**
     * Subscriptions are disposed first so no callback can reopen the camera while its resources
     * are released.
     */
    override fun stop() {
        disposables.clear()
        openCameraWithDelayDisposable?.dispose()
        stopFrameChecking()
        imageReader?.close()
        imageReader = null

        // close() sits in finally so the session is closed even when stopRepeating throws.
        session?.let {
            try {
                it.stopRepeating()
            } catch (e: Exception) {
                XLog.e("Error stopping repeating request: $e")
            } finally {
                it.close()
            }
        }
        session = null

        // quitSafely lets messages already due run before the looper stops; a later start() makes
        // a new thread.
        cameraThread?.quitSafely()
        cameraThread = null
        // No longer connected once stopped
        cameraConnectionState.onNext(CameraConnectionState.CONNECTING)
    }
}
