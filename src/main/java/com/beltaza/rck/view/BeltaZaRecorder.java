/*
 * Contract for a recording screen. Callers query camera connection, preview mode and recording
 * state, grab a preview bitmap of a given size, attach a listener, and start or stop recording on
 * its activity.
 */
package com.beltaza.rck.view;

import android.app.Activity;
import android.graphics.Bitmap;

import com.beltaza.rck.model.InternalRecordingData;
import com.beltaza.rck.services.RecorderListener;

public interface BeltaZaRecorder {
    boolean isCameraConnected();

    PreviewMode getPreviewMode();

    boolean isRecordingVideo();

    Bitmap takePreviewBitmap(int width, int height);

    void setRecorderListener(RecorderListener recorderListener);

    void playUpdated();

    void registerForNotifications();

    void startRecording(InternalRecordingData recordingData);

    void stopRecording(boolean showScoringPanel);

    Activity getRecordingActivity();
}
