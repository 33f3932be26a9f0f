/*
 * Removes the local file of a video that has already been synced, and if that works, marks its
 * record as deleted. It is the step that follows the post action for the same guid. The runnable
 * looks the record up by guid in its own Realm instance and checks its synced flag. It then asks
 * the file manager to delete the file, and that result becomes the action's success flag. Calling
 * finished hands the action back to the application's upload sync manager.
 */
package com.beltaza.rck.services.Sync.actions;

import android.os.Process;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballPlayVideo;
import com.beltaza.rck.services.FootballPlayVideoService;

import io.realm.Realm;

import java.util.ArrayList;

public class FootballPlayVideoDeleteAction extends SyncActionBase {

    public FootballPlayVideoDeleteAction(RCKApplication application, String objectIdentifier) {
        super(application, objectIdentifier);
        this.type = SyncActionType.SYNC_ACTION_TYPE_DELETE_VIDEO;
    }

    @Override
    public Runnable getRunnable() {
        return () -> {
            Process.setThreadPriority(getThreadPriority());
            delay();
            started();

            if (objectIdentifier == null) {
                XLog.e("FootballPlayVideoDeleteAction.getRunnable: objectIdentifier is null!!!!!");
                return;
            }

            try {
                // The Realm instance is opened on the worker thread and closed by
                // try-with-resources, so the video object is only used inside this block.
                try (Realm realm = Realm.getDefaultInstance()) {
                    FootballPlayVideo video = realm.where(FootballPlayVideo.class).equalTo("guid", objectIdentifier).findFirst();

                    if (video == null) {
                        XLog.e("FootballPlayVideoDeleteAction.getRunnable: video is null!!!!!");
                        // A missing record ends the action with actionSuccess still false.
                        finished();
                        return;
                    }

                    // Only videos already synced to the server may be removed locally
                    if (!video.getSynced()) {
                        XLog.e("FootballPlayVideoDeleteAction.getRunnable: video isn't synced!!!!!");
                        // The switch in failedDontRetry has no case for the delete type, so here
                        // it marks nothing and only reports success and finishes.
                        failedDontRetry();
                        return;
                    }

                    this.actionSuccess = this.application.getFileManager().deleteVideo(video);

                    if (this.actionSuccess) {
                        // The record is marked deleted only after deleteVideo returns true; on
                        // false the record is left as is and success stays false.
                        new FootballPlayVideoService(realm).markVideoDeleted(video);
                    }
                }
            } catch (Exception ex) {
                XLog.e("FootballPlayVideoDeleteAction.getRunnable");
                XLog.st(5).e(ex.getMessage());
            }

            finished();
        };
    }

    @Override
    public SyncActionType getType() {
        return SyncActionType.SYNC_ACTION_TYPE_DELETE_VIDEO;
    }

    @Override
    public ArrayList<SyncAction> nextActions() {
        // No follow-up action is produced after a delete.
        return null;
    }
}
