package com.beltaza.rck.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.InternalRecordingData;
import com.beltaza.rck.model.sharedRecording.SharedRecordingData;
import com.beltaza.rck.services.RecorderListener;
import com.beltaza.rck.services.RecordingTracker;
import com.beltaza.rck.view.recordControls.AdvancedCapturePresenter;
import com.beltaza.rck.view.recordControls.RecordControlsView;
import com.beltaza.rck.view.recordControls.RecordStatusBarView;

import java.io.File;

/**
 * The record screen that both cameras share, on activity_preview: the status bar, the coding
 * controls, the recorder that PlayCreationService drives and the advanced capture dialog after a
 * stop. Camera1PreviewActivity and Camera2PreviewActivity own the camera and its recorder.
 */
public abstract class PreviewActivity extends AppCompatActivity implements BeltaZaRecorder {
    private static final int STATUS_REFRESH_MILLIS = 1000;

    protected RCKApplication app;
    protected FrameLayout surfaceContainer;
    protected RecordControlsView recordControls;
    protected RecordStatusBarView statusBar;

    private PreviewMode previewMode;
    private RecorderListener recorderListener;
    /** The take being recorded, from startRecording until its file is complete. */
    private InternalRecordingData recordingData;
    private boolean showScoringPanel;
    private final AdvancedCapturePresenter advancedCapturePresenter = new AdvancedCapturePresenter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            statusBar.updateConnectionStatus(app.getConnectionStatus());
            statusBar.updateEventName();
            statusBar.updatePTU();
            checkCamera();
            handler.postDelayed(this, STATUS_REFRESH_MILLIS);
        }
    };

    /** Starts the camera's recorder writing to the file; recordingStarted follows once it runs. */
    protected abstract void startRecorder(File videoFile);

    /** Stops the camera's recorder; recordingFinished follows once the file is complete. */
    protected abstract void stopRecorder();

    /** Runs with each status refresh, once a second while the screen shows. */
    protected void checkCamera() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        setTitle(R.string.title_activity_preview);
        app = (RCKApplication) getApplication();
        previewMode = getIntent().getBooleanExtra(PreviewScreenConstants.INTENT_EXTRA_MONITOR_MODE_KEY, false)
                ? PreviewMode.PREVIEW : PreviewMode.RECORD;
        surfaceContainer = findViewById(R.id.surfaceViewContainer);
        statusBar = findViewById(R.id.recordStatusbarView);
        recordControls = findViewById(R.id.record_controls_view);

        statusBar.setup(app, previewMode);
        app.getPlayCreationService().registerBeltaZaRecorder(this);
        recordControls.setup(this, app.getRckUser().getRuleSet(), recorderListener, this, this);
        recordControls.setupVisibility(previewMode);
        advancedCapturePresenter.setup(app, recorderListener, this, this);
        if (previewMode == PreviewMode.RECORD) {
            // the current play comes through playUpdated, which sets up the coding controls
            recorderListener.recorderFinishedLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecordingTracker.getInstance().setOnRecordScreen(true);
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RecordingTracker.getInstance().setOnRecordScreen(false);
        handler.removeCallbacks(refresh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewMode == PreviewMode.RECORD) {
            recorderListener.recorderExiting();
        }
        app.getPlayCreationService().unRegisterBeltaZaRecorder();
    }

    @Override
    public PreviewMode getPreviewMode() {
        return previewMode;
    }

    @Override
    public boolean isRecordingVideo() {
        return recordingData != null;
    }

    @Override
    public void setRecorderListener(RecorderListener recorderListener) {
        this.recorderListener = recorderListener;
    }

    @Override
    public void playUpdated() {
        SharedRecordingData data = recorderListener.getCurrentPlayData();
        recordControls.playUpdated(data);
        if (data.getPlayNumber() != null) {
            statusBar.updatePlayNumber(data.getPlayNumber());
        }
        statusBar.updatePTU();
    }

    @Override
    public void registerForNotifications() {
        // the screen hears the host through PlayCreationService, which registerBeltaZaRecorder joins
    }

    @Override
    public void startRecording(InternalRecordingData recordingData) {
        this.recordingData = recordingData;
        startRecorder(new File(recordingData.getVideoPath()));
    }

    @Override
    public void stopRecording(boolean showScoringPanel) {
        this.showScoringPanel = showScoringPanel;
        stopRecorder();
    }

    @Override
    public Activity getRecordingActivity() {
        return this;
    }

    /** The recorder runs: the button now stops, and the status bar counts. */
    protected void recordingStarted() {
        recordControls.setCanRecord(false);
        recordControls.setIsRecording(true);
        statusBar.startChrono();
    }

    /** The take's file is complete: the play is saved and, when asked, the scoring panel opens. */
    protected void recordingFinished() {
        InternalRecordingData finished = recordingData;
        recordingData = null;
        statusBar.stopChrono();
        recordControls.setIsRecording(false);
        recordControls.setCanRecord(true);
        if (finished == null) {
            return;
        }
        recorderListener.recordingFinished(finished);
        if (showScoringPanel) {
            showScoringPanel = false;
            advancedCapturePresenter.showAdvancedCapture();
        }
    }
}
