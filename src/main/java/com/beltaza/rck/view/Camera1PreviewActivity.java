/*
 * Runs the preview and the takes on the older android.hardware.Camera API, and the surface's life
 * owns the camera: surfaceCreated opens it and starts a preview whose callback keeps the newest
 * frame, stamps it for the detector and shows the record button, and surfaceDestroyed ends any
 * take and releases the camera. startRecorder and stopRecorder lend the camera to a MediaRecorder
 * and take it back, reporting to PreviewActivity through encoderStarted and encoderFinished.
 */
package com.beltaza.rck.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.model.RCKEncodingParameters;
import com.beltaza.rck.services.EncoderListener;
import com.beltaza.rck.services.FrameRateDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The record screen of FriendlyElec boxes: android.hardware.Camera's preview on a SurfaceView, and
 * MediaRecorder for the takes. Preview frames feed the FrameRateDetector that tells whether the
 * camera delivers video.
 */
public class Camera1PreviewActivity extends PreviewActivity implements EncoderListener, SurfaceHolder.Callback {
    private static final int PREVIEW_JPEG_QUALITY = 90;
    private final FrameRateDetector frameRateDetector = new FrameRateDetector();
    private SurfaceView surfaceView;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * Set on the preview callback and read by takePreviewBitmap on its caller's thread; volatile
     * makes the newest array visible there.
     */
    private volatile byte[] lastFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        surfaceContainer.addView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Set before startPreview so that every preview frame reaches the detector.
            camera.setPreviewCallback((data, previewCamera) -> {
                lastFrame = data;
                frameRateDetector.registerFrameTimeStamp();
                recordControls.showRecordButton();
            });
            camera.startPreview();
        } catch (Exception e) {
            XLog.e("Camera1PreviewActivity: camera failed to start", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A running take is ended first, without the scoring panel, since its recorder uses this
        // camera.
        if (isRecordingVideo()) {
            stopRecording(false);
        }
        if (camera != null) {
            // The callback is cleared before release so that no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        frameRateDetector.reset();
    }

    @Override
    public boolean isCameraConnected() {
        return frameRateDetector.isCameraConnected();
    }

    @Override
    protected void startRecorder(File videoFile) {
        RCKEncodingParameters parameters = new RCKEncodingParameters(this);
        try {
            // unlock hands the camera to MediaRecorder; releaseRecorder locks it back for the
            // preview.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs this order: source, output format, encoder and size, output,
            // then prepare and start.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(parameters.getEncodingWidth(), parameters.getEncodingHeight());
            mediaRecorder.setVideoEncodingBitRate(parameters.getEncodingBitrate());
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            encoderStarted();
        } catch (Exception e) {
            XLog.e("Camera1PreviewActivity: recorder failed to start", e);
            // Any failure releases the recorder, relocks the camera and reports a finish, so
            // PreviewActivity's recordingFinished runs with the take still set.
            releaseRecorder();
            encoderFinished();
        }
    }

    @Override
    protected void stopRecorder() {
        try {
            // stop throws when no valid data was recorded, for example right after start; the
            // release and the finish report still follow.
            mediaRecorder.stop();
        } catch (Exception e) {
            XLog.e("Camera1PreviewActivity: recorder failed to stop", e);
        }
        releaseRecorder();
        encoderFinished();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    public void encoderStarted() {
        recordingStarted();
    }

    @Override
    public void encoderFinished() {
        recordingFinished();
    }

    /** The last preview frame at the size asked for; RemotePreviewUploaderService asks for 320 by 180. */
    @Override
    public Bitmap takePreviewBitmap(int width, int height) {
        // Both fields are read once into locals, so a frame or camera changed by another thread
        // during the call is not mixed in.
        byte[] frame = lastFrame;
        Camera current = camera;
        if (frame == null || current == null) {
            return null;
        }
        Camera.Size size = current.getParameters().getPreviewSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(frame, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(new Rect(0, 0, size.width, size.height), PREVIEW_JPEG_QUALITY, jpeg);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // The JPEG round trip gives a full-size bitmap that is then scaled; a 1280 by 720 frame
        // asked for at 320 by 180 shrinks four times each way.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
