/*
 * Records and previews through VideoCameraController on the first camera the system lists.
 * onCreate builds the controller from the stored encoding settings and frame rate, subscribes to
 * its events on the main thread, and then starts the preview on a new surface; onDestroy stops the
 * preview before disposing the subscription. Controller events switch the record controls and call
 * PreviewActivity's started and finished handlers, and checkCamera, run once a second, shows a
 * dialog when the camera drops.
 */
package com.beltaza.rck.view;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.beltaza.rck.R;
import com.beltaza.rck.camera.camera2.AutoFitSurfaceView;
import com.beltaza.rck.camera.camera2.RecordingSettings;
import com.beltaza.rck.camera.camera2.VideoCameraController;
import com.beltaza.rck.camera.camera2.VideoCameraEvent;
import com.beltaza.rck.model.RCKEncodingParameters;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The record screen of VIM4 boxes: VideoCameraController's preview on an AutoFitSurfaceView, and
 * its encoder for the takes. The controller's events drive the record button.
 */
public class Camera2PreviewActivity extends PreviewActivity {
    private VideoCameraController videoCameraController;
    /**
     * Held so that onDestroy can dispose it and stop events from reaching a destroyed screen.
     */
    private Disposable videoCameraEvents;
    /**
     * The connection seen at the previous check; it starts false, so a camera that is absent from
     * the start raises no dialog.
     */
    private boolean cameraWasConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RCKEncodingParameters parameters = new RCKEncodingParameters(this);
        // Reads the frame-rate preference as text, defaulting to "30"; parseInt needs a decimal
        // integer there.
        int fps = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.prefs_key_video_framerate), "30"));
        videoCameraController = new VideoCameraController(app.getRxCameraManager(), new RecordingSettings(
                firstCameraId(), parameters.getEncodingWidth(), parameters.getEncodingHeight(), fps, parameters.getEncodingBitrate()));
        // observeOn moves each event to the main thread, where videoCameraEvent changes views.
        videoCameraEvents = videoCameraController.subscribeToVideoCameraEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::videoCameraEvent);

        AutoFitSurfaceView surfaceView = new AutoFitSurfaceView(this);
        surfaceContainer.addView(surfaceView);
        // The subscription is made first, so it is in place before startPreview can emit.
        videoCameraController.startPreview(surfaceView);
    }

    @Override
    protected void onDestroy() {
        videoCameraController.stopPreview();
        videoCameraEvents.dispose();
        super.onDestroy();
    }

    /** The camera that RxCameraManager opens: the first one the system lists. */
    private String firstCameraId() {
        try {
            String[] ids = ((CameraManager) getSystemService(CAMERA_SERVICE)).getCameraIdList();
            // Falls back to "0" when no camera is listed or the list cannot be read.
            return ids.length > 0 ? ids[0] : "0";
        } catch (CameraAccessException e) {
            return "0";
        }
    }

    private void videoCameraEvent(VideoCameraEvent event) {
        // Any other event value passes through with no action.
        switch (event) {
            case PREVIEW_STARTED:
                recordControls.setRecordButtonState(RecordButtonState.START);
                break;
            case RECORDING_STARTED:
                recordingStarted();
                break;
            case RECORDING_FINISHED:
                recordingFinished();
                break;
            case MAX_RECORDING_TIME_REACHED:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.record_exceeded_max_duration_message)
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
                break;
        }
    }

    @Override
    protected void checkCamera() {
        boolean connected = videoCameraController.isCameraConnected();
        // Only a change from connected to disconnected shows the dialog, so a camera that stays
        // away warns once, not every second.
        if (cameraWasConnected && !connected) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.record_warning_camera_disconnected_title)
                    .setMessage(R.string.record_warning_camera_disconnected_message)
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        }
        cameraWasConnected = connected;
    }

    @Override
    public boolean isCameraConnected() {
        return videoCameraController.isCameraConnected();
    }

    @Override
    protected void startRecorder(File videoFile) {
        videoCameraController.startRecording(videoFile);
    }

    @Override
    protected void stopRecorder() {
        videoCameraController.stopRecording();
    }

    /** The next preview frame at the size asked for; RemotePreviewUploaderService asks for 320 by 180. */
    @Override
    public Bitmap takePreviewBitmap(int width, int height) {
        return videoCameraController.takePreviewBitmap(width, height);
    }
}
