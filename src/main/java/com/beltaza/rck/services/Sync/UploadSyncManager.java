/*
 * Keeps uploads for the current event moving: right after construction and then every 60 s it asks
 * IncompleteUploadsService for pending plays, images and videos and submits actions for them to an
 * UploadEngine. Guids of queued or running work are kept in three lists so a later scan does not
 * queue them again. When EventTracker reports a new event, the query service, engine and timer are
 * rebuilt for it. startWork, addSyncAction, addSyncActions and actionFinished are synchronized on
 * this manager, and timer scans and retries run on a dedicated lowest-priority handler thread.
 */
package com.beltaza.rck.services.Sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.model.FootballPlayImage;
import com.beltaza.rck.model.FootballPlayVideo;
import com.beltaza.rck.services.EventTracker;
import com.beltaza.rck.services.EventTrackerListener;
import com.beltaza.rck.services.Sync.actions.FootballPlayImageUploadAction;
import com.beltaza.rck.services.Sync.actions.FootballPlayPostAction;
import com.beltaza.rck.services.Sync.actions.FootballPlayPutAction;
import com.beltaza.rck.services.Sync.actions.FootballPlayVideoUploadAction;
import com.beltaza.rck.services.Sync.actions.SyncAction;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class UploadSyncManager implements EventTrackerListener {

    /**
     * Interval between full scans, in milliseconds; RETRY_PERIOD is the delay before a failed
     * action is resubmitted.
     */
    private static final int SYNC_PERIOD = 60000;
    private static final int RETRY_PERIOD = 5000;

    private RCKApplication application;

    private Timer syncTimer;
    /**
     * Bound to the constructing thread's looper until setEventGuid replaces it with one on
     * timerHandlerThread.
     */
    private Handler timerHandler = new Handler();
    private HandlerThread timerHandlerThread;

    private String eventGuid;
    private IncompleteUploadsService incompleteUploadsService;
    private UploadEngine uploadEngine;

    /**
     * Guids currently queued or running; the add helpers keep each list free of duplicates.
     */
    private volatile ArrayList<String> currentPlayGuids = new ArrayList<>();
    private volatile ArrayList<String> currentImageGuids = new ArrayList<>();
    private volatile ArrayList<String> currentVideoGuids = new ArrayList<>();

    /**
     * setEventGuid must run before startWork because it creates the service and engine that
     * startWork uses.
     */
    public UploadSyncManager(RCKApplication application) {
        this.application = application;
        this.timerHandlerThread = new HandlerThread("UPLOAD_SYNC_THREAD", Process.THREAD_PRIORITY_LOWEST);
        this.timerHandlerThread.start();

        EventTracker.getInstance().addListener(this);

        if (EventTracker.getInstance().getCurrentEvent() != null) {
            this.setEventGuid(EventTracker.getInstance().getCurrentEvent().getGuid());
        } else {
            this.setEventGuid("");
        }
        // This immediate scan comes alongside the timer's first run at delay 0; the guids marked
        // during it make the second pass skip the same items.
        startWork();
    }

    private void setEventGuid(final String eventGuid) {
        // Repeated notifications for the same event are ignored, so the engine and timer are not
        // rebuilt.
        if (Objects.equals(eventGuid, this.eventGuid)) return;
        // The old engine is shut down; actions already queued on it still run to completion.
        stopWork();

        this.eventGuid = eventGuid;
        this.incompleteUploadsService = new IncompleteUploadsService(this.eventGuid);
        this.uploadEngine = new UploadEngine();
        this.uploadEngine.start();

        if (this.syncTimer != null) {
            this.syncTimer.cancel();
        }

        // Scans and retries are posted to this looper, so they run on UPLOAD_SYNC_THREAD rather
        // than on the Timer's own thread.
        this.timerHandler = new Handler(this.timerHandlerThread.getLooper());

        this.syncTimer = new Timer();
        // The first run fires at once, with delay 0, and later runs follow every SYNC_PERIOD.
        this.syncTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.post(() -> startWork());
            }
        }, 0, SYNC_PERIOD);
    }

    /**
     * Play actions are submitted before image and video uploads. The image and video queries
     * return only media whose play is already synced, so a play's media follow it in a later scan.
     */
    synchronized public void startWork() {
        XLog.d("uploadsyncmanager Startwork called");

        if (this.eventGuid == null) XLog.e("UploadSyncManager.startWork => eventGuid is null!!!!!");

        ArrayList<SyncAction> playActions = getIncompletePlayActions();
        for (SyncAction action : playActions) {
            this.uploadEngine.addSyncAction(action);
        }

        ArrayList<SyncAction> imageActions = getIncompleteImageActions();
        for (SyncAction action : imageActions) {
            this.uploadEngine.addSyncAction(action);
        }

        ArrayList<SyncAction> videoActions = getIncompleteVideoActions();
        for (SyncAction action : videoActions) {
            this.uploadEngine.addSyncAction(action);
        }
    }

    /**
     * Marks the guid only for play post/put and image/video upload types before submitting; media
     * post and delete types are submitted without marking.
     */
    synchronized public void addSyncAction(SyncAction syncAction) {
        switch (syncAction.getType()) {
            case SYNC_ACTION_TYPE_POST_PLAY:
            case SYNC_ACTION_TYPE_PUT_PLAY:
                addPlayGuid(syncAction.getIdentifier());
                break;
            case SYNC_ACTION_TYPE_UPLOAD_IMAGE:
                addImageGuid(syncAction.getIdentifier());
                break;
            case SYNC_ACTION_TYPE_UPLOAD_VIDEO:
                addVideoGuid(syncAction.getIdentifier());
                break;
            default: break;
        }
        this.uploadEngine.addSyncAction(syncAction);
    }

    /**
     * A null list is ignored; otherwise each action is marked and submitted in list order.
     */
    synchronized public void addSyncActions(List<SyncAction> actions) {
        if (null == actions) return;
        for (SyncAction action : actions) {
            addSyncAction(action);
        }
    }

    /**
     * Releases the tracked guid of a finished action and queues its follow-up actions,
     * or schedules a retry when it failed.
     */
    synchronized public void actionFinished(SyncAction syncAction) {
        switch(syncAction.getType()) {
            case SYNC_ACTION_TYPE_POST_PLAY:
            case SYNC_ACTION_TYPE_PUT_PLAY:
                // A failed play stays marked until its retry below, so a scan does not queue it twice
                if (syncAction.getSuccess()) removePlayGuid(syncAction.getIdentifier());
                break;
            case SYNC_ACTION_TYPE_POST_IMAGE:
            case SYNC_ACTION_TYPE_UPLOAD_IMAGE:
            case SYNC_ACTION_TYPE_POST_VIDEO:
            case SYNC_ACTION_TYPE_UPLOAD_VIDEO:
                // The guid stays marked: on success while its follow-up actions run, on failure
                // until the retry below queues the action again.
                break;
            // Delete types release the guid whether or not the delete succeeded; a failed delete
            // is still retried below.
            case SYNC_ACTION_TYPE_DELETE_IMAGE:
                removeImageGuid(syncAction.getIdentifier());
                break;
            case SYNC_ACTION_TYPE_DELETE_VIDEO:
                removeVideoGuid(syncAction.getIdentifier());
                break;
            default: break;
        }
        // A failed action is resubmitted after 5 s through addSyncAction, its guid still marked.
        // This repeats for as long as the action keeps failing.
        if (syncAction.getSuccess()) {
            addSyncActions(syncAction.nextActions());
        } else {
            timerHandler.postDelayed(() -> addSyncAction(syncAction), RETRY_PERIOD);
        }
    }
    /**
     * Goes through addSyncAction, so the play guid is marked and a concurrent scan skips it.
     */
    public void addFootballPlayPostDirectly(String guid) {
        addSyncAction(new FootballPlayPostAction(application, guid));
    }

    public void addFootballPlayPutDirectly(String guid) {
        addSyncAction(new FootballPlayPutAction(application, guid));
    }

    /**
     * A play is posted only once this user's camera has both an image and a video recorded for it;
     * otherwise it is skipped here and checked again on the next scan.
     */
    private ArrayList<SyncAction> getIncompletePlayActions() {
        ArrayList<SyncAction> actions = new ArrayList<>();
        ArrayList<String> guids = this.incompleteUploadsService.getIncompleteFootballPlayGuids();
        for (String guid : guids) {
            if (!shouldDoWorkForPlay(guid)) continue;
            try (Realm realm = Realm.getDefaultInstance()) {
                FootballPlayImage playImage = realm.where(FootballPlayImage.class)
                        .equalTo("playGuid", guid)
                        .equalTo("cameraId", application.getRckUser().getCameraId())
                        .findFirst();

                FootballPlayVideo playVideo = realm.where(FootballPlayVideo.class)
                        .equalTo("playGuid", guid)
                        .equalTo("cameraId", application.getRckUser().getCameraId())
                        .findFirst();

                if (playImage == null || playVideo == null) {
                    XLog.e("IncompleteUploadsWorker:loadIncompletePlays => image or video is null!!!!!!!");
                    continue;
                }
            } catch (Exception ex) {
                XLog.e("UploadSyncManager:getIncompletePlayActions");
                XLog.st(5).e(ex.getMessage());
            }

            SyncAction action = new FootballPlayPostAction(application, guid);
            actions.add(action);
            // Marked here so the next timer scan skips it while the post is pending.
            addPlayGuid(guid);
        }
        return actions;
    }

    /**
     * Skips images already marked and queues an upload for each of the rest, marking it so the
     * next scan passes it over.
     */
    private ArrayList<SyncAction> getIncompleteImageActions() {
        ArrayList<SyncAction> actions = new ArrayList<>();
        ArrayList<String> guids = this.incompleteUploadsService.getIncompleteFootballPlayImageGuids(application.getRckUser().getCameraId());
        for (String guid : guids) {
            if (!shouldDoWorkForImage(guid)) continue;
            SyncAction action = new FootballPlayImageUploadAction(application, guid);
            actions.add(action);
            addImageGuid(guid);
        }
        return actions;
    }

    /**
     * Same flow as for images, queuing video upload actions and marking their guids.
     */
    private ArrayList<SyncAction> getIncompleteVideoActions() {
        ArrayList<SyncAction> actions = new ArrayList<>();
        ArrayList<String> guids = this.incompleteUploadsService.getIncompleteFootballPlayVideoGuids(application.getRckUser().getCameraId());
        for (String guid : guids) {
            if (!shouldDoWorkForVideo(guid)) continue;
            SyncAction action = new FootballPlayVideoUploadAction(application, guid);
            actions.add(action);
            addVideoGuid(guid);
        }
        return actions;
    }

    /**
     * The null check covers the first setEventGuid call, made before any engine exists; the sync
     * timer is not cancelled here.
     */
    public void stopWork() {
        if (this.uploadEngine != null) this.uploadEngine.stop();
    }

    @Override
    public void eventChanged(FootballEvent event) {
        // A missing event is treated as the empty guid, as in the constructor, so the service,
        // engine and timer are rebuilt for it.
        if (event == null) {
            setEventGuid("");
            return;
        }
        setEventGuid(event.getGuid());
    }

    /**
     * Check if the given guid is already being worked on, to prevent doing work twice.
     */
    public boolean shouldDoWorkForPlay(String playGuid) {
        return !currentPlayGuids.contains(playGuid);
    }
    public boolean shouldDoWorkForImage(String imageGuid) {
        return !currentImageGuids.contains(imageGuid);
    }
    public boolean shouldDoWorkForVideo(String videoGuid) {
        return !currentVideoGuids.contains(videoGuid);
    }

    /**
     * Duplicates are skipped, so the single ArrayList.remove in removePlayGuid, which drops only
     * the first match, fully clears the entry; the image and video helpers follow the same rule.
     */
    private void addPlayGuid(String playGuid) {
        if (!currentPlayGuids.contains(playGuid)) {
            currentPlayGuids.add(playGuid);
        }
    }
    private void removePlayGuid(String playGuid) {
        currentPlayGuids.remove(playGuid);
    }
    private void addImageGuid(String imageGuid) {
        if (!currentImageGuids.contains(imageGuid)) {
            currentImageGuids.add(imageGuid);
        }
    }
    private void removeImageGuid(String imageGuid) {
        currentImageGuids.remove(imageGuid);
    }
    private void addVideoGuid(String videoGuid) {
        if (!currentVideoGuids.contains(videoGuid)) {
            currentVideoGuids.add(videoGuid);
        }
    }
    private void removeVideoGuid(String videoGuid) {
        currentVideoGuids.remove(videoGuid);
    }
}
