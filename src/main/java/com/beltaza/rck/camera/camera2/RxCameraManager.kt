package com.beltaza.rck.camera.camera2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.beltaza.rck.camerakiller.CameraKiller
import io.reactivex.Observable
import io.reactivex.Single

/**
 * RxJava 2 wrapper of CameraManager that keeps the one camera device the app has open.
 */
class RxCameraManager(private val cameraManager: CameraManager) {
    private val handler = Handler(Looper.getMainLooper())

    @Volatile
    private var camera: CameraDevice? = null

    fun getCameraCharacteristics(cameraId: String): CameraCharacteristics =
        cameraManager.getCameraCharacteristics(cameraId)

    /** The open camera, else the first camera opened now; killing the camera's holders first when asked. */
    fun getOrOpenCamera(needToKillCamera: Boolean): Single<CameraDevice> {
        camera?.let { return Single.just(it) }
        return Single.create { emitter ->
            if (needToKillCamera) forceKillCamera()
            val cameraId = cameraManager.cameraIdList.firstOrNull()
            if (cameraId == null) {
                emitter.tryOnError(IllegalStateException("No camera found"))
                return@create
            }
            cameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(device: CameraDevice) {
                    camera = device
                    emitter.onSuccess(device)
                }

                override fun onDisconnected(device: CameraDevice) {
                    device.close()
                    if (camera == device) camera = null
                    emitter.tryOnError(IllegalStateException("Camera $cameraId disconnected"))
                }

                override fun onError(device: CameraDevice, error: Int) {
                    device.close()
                    if (camera == device) camera = null
                    emitter.tryOnError(IllegalStateException("Camera $cameraId error $error"))
                }
            }, handler)
        }
    }

    fun createCaptureSession(camera: CameraDevice, surfaces: List<Surface>): Single<CameraCaptureSession> =
        Single.create { emitter ->
            @Suppress("DEPRECATION")
            camera.createCaptureSession(surfaces, object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    emitter.onSuccess(session)
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    emitter.tryOnError(IllegalStateException("Capture session configuration failed"))
                }
            }, handler)
        }

    /** Emits each completed capture of the repeating request. */
    fun startRepeatingRequest(session: CameraCaptureSession, captureRequest: CaptureRequest): Observable<TotalCaptureResult> =
        Observable.create { emitter ->
            session.setRepeatingRequest(captureRequest, object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
                    emitter.onNext(result)
                }
            }, handler)
        }

    /** Closes and forgets the open camera. */
    fun removeCamera() {
        camera?.close()
        camera = null
    }

    /** Closes the camera and kills every process that still holds one. */
    fun forceKillCamera() {
        removeCamera()
        CameraKiller.kill()
    }
}
