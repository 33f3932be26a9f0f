/*
 * Shared state and helpers for sync actions that work on one object guid. Subclasses return a
 * runnable that calls started, does its work, sets actionSuccess and calls finished. finished logs
 * timing for the upload types and reports the action to the application's upload sync manager.
 * failedDontRetry marks image or video records synced so they are not sent again, and reports
 * success.
 */
package com.beltaza.rck.services.Sync.actions;

import android.os.Process;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.api.BeltaZaLANService;
import com.beltaza.rck.model.FootballPlayImage;
import com.beltaza.rck.model.FootballPlayVideo;
import com.beltaza.rck.services.FootballPlayImageService;
import com.beltaza.rck.services.FootballPlayVideoService;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;

public class SyncActionBase implements SyncAction {
    protected boolean actionSuccess = false;
    protected String objectIdentifier;
    protected RCKApplication application;
    protected Date startTime;
    protected BeltaZaLANService lanService;
    protected SyncActionType type;
    /**
     * Byte size of the uploaded file, read by finished for its log; it stays 0 unless a subclass
     * sets it.
     */
    protected long fileSize;

    public SyncActionBase(RCKApplication application, String objectIdentifier) {
        this.application = application;
        // The LAN service is fetched once at construction and used by every request this action
        // makes.
        this.lanService = this.application.getBeltaZaLANService();
        this.objectIdentifier = objectIdentifier;
    }

    @Override
    public SyncActionType getType() {
        return null;
    }

    @Override
    public Runnable getRunnable() {
        return null;
    }

    @Override
    public ArrayList<SyncAction> nextActions() {
        return null;
    }


    @Override
    public boolean getSuccess() {
        return actionSuccess;
    }

    @Override
    public String getIdentifier() {
        return objectIdentifier;
    }

    /**
     * Runnables apply this to their worker thread, so sync work runs at the lowest thread
     * priority.
     */
    protected int getThreadPriority() {
        return Process.THREAD_PRIORITY_LOWEST;
    }

    /**
     * Empty hook called before started; a subclass may override it to wait before running.
     */
    protected void delay() {}

    protected void started() {
        startTime = new Date();
        XLog.d("%s running: %s", type, objectIdentifier);
    }

    protected void finished() {
        if (startTime != null) {
            if (shouldTrackTime()) {
                // Elapsed time in milliseconds. For example, 2500 ms logs as 2.50 seconds, and a
                // fileSize of 10485760 bytes logs as 10.00 MB.
                double time = new Date().getTime() - startTime.getTime();
                double timeSeconds = time / 1000;
                double fileSizeMB = (double) fileSize / (1024 * 1024);

                XLog.d("%s finished: %s -> Size: %.02f MB -> Duration: %.02f seconds", type, objectIdentifier, fileSizeMB, timeSeconds);
            }
        }

        // This runs whether or not the action succeeded; the action passes itself so the manager
        // gets its type, guid and result.
        this.application.getUploadSyncManager().actionFinished(this);
    }

    // Marks the object as synced so the action is not retried
    protected void failedDontRetry() {
        // Types with no case here, such as the delete and play types, mark nothing but still
        // report success.
        switch (type) {
            case SYNC_ACTION_TYPE_UPLOAD_IMAGE:
            case SYNC_ACTION_TYPE_POST_IMAGE:
                markImageSynced();
                break;
            case SYNC_ACTION_TYPE_UPLOAD_VIDEO:
            case SYNC_ACTION_TYPE_POST_VIDEO:
                markVideoSynced();
                break;
        }

        this.actionSuccess = true;
        finished();
    }

    protected void markImageSynced() {
        try (Realm realm = Realm.getDefaultInstance()) {
            FootballPlayImage image = realm.where(FootballPlayImage.class).equalTo("guid", objectIdentifier).findFirst();

            // If no record matches, image is null and is passed on as is. Exceptions are logged
            // and not rethrown, so failedDontRetry still reports success.
            new FootballPlayImageService(realm).markImageSynced(image);
        } catch (Exception ex) {
            XLog.st(5).e(ex.getMessage());
        }
    }

    protected void markVideoSynced() {
        try (Realm realm = Realm.getDefaultInstance()) {
            FootballPlayVideo video = realm.where(FootballPlayVideo.class).equalTo("guid", objectIdentifier).findFirst();

            // Same as markImageSynced, but for the video record with this guid.
            new FootballPlayVideoService(realm).markVideoSynced(video);
        } catch (Exception ex) {
            XLog.st(5).e(ex.getMessage());
        }
    }

    private boolean shouldTrackTime() {
        // Timing is logged only for the two upload types.
        return type == SyncActionType.SYNC_ACTION_TYPE_UPLOAD_IMAGE || type == SyncActionType.SYNC_ACTION_TYPE_UPLOAD_VIDEO;
    }
}
