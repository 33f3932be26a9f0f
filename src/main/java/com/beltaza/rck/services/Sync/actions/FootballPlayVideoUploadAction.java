/*
 * Uploads a video's local file through the LAN service, tagged with the guid of its first linked
 * play and the current user's camera id and team guid. The runnable checks, in order, that the
 * record exists, has at least one play, is not yet synced, has a non-null first play, and has a
 * file on disk. A missing record finishes without success. Each other failed check calls
 * failedDontRetry, which marks the video synced so it is not tried again. The file size is kept
 * for the timing log, and nextActions queues the post action for the same guid.
 */
package com.beltaza.rck.services.Sync.actions;

import android.os.Process;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.FootballPlayVideo;
import com.beltaza.rck.model.UploadResponse;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Response;

public class FootballPlayVideoUploadAction extends SyncActionBase {

    public FootballPlayVideoUploadAction(RCKApplication application, String objectIdentifier) {
        super(application, objectIdentifier);
        this.type = SyncActionType.SYNC_ACTION_TYPE_UPLOAD_VIDEO;
    }

    @Override
    public SyncActionType getType() {
        return SyncActionType.SYNC_ACTION_TYPE_UPLOAD_VIDEO;
    }

    @Override
    public Runnable getRunnable() {
        return () -> {
            Process.setThreadPriority(getThreadPriority());
            delay();
            started();

            if (objectIdentifier == null) {
                XLog.e("FootballPlayVideoUploadAction.getRunnable: objectIdentifier is null!!!!!");
                return;
            }

            try {
                try (Realm realm = Realm.getDefaultInstance()) {

                    FootballPlayVideo video = realm.where(FootballPlayVideo.class).equalTo("guid", objectIdentifier).findFirst();

                    if (video == null) {
                        XLog.e("FootballPlayVideoUploadAction.getRunnable => video is null!!!!!");
                        finished();
                        return;
                    }

                    // Checking the size first means first() below is only called on a non-empty
                    // list.
                    if (video.getFootballPlays().size() == 0) {
                        XLog.e("FootballPlayVideoUploadAction.getRunnable => footballplays is empty!!!!!");
                        failedDontRetry();
                        return;
                    }

                    FootballPlay play = video.getFootballPlays().first();

                    if (video.getSynced()) {
                        XLog.e("FootballPlayVideoUploadAction.getRunnable: video already synced!!!!!");
                        failedDontRetry();
                        return;
                    }

                    if (play == null) {
                        XLog.e("FootballPlayVideoUploadAction.getRunnable => play is null!!!!!");
                        failedDontRetry();
                        return;
                    }

                    // The path comes from the file manager for this video. A file missing on disk
                    // cannot be uploaded, so the video is marked synced and not retried.
                    String videoFilePath = this.application.getFileManager().getFilePathForVideo(video);
                    File videoFile = new File(videoFilePath);

                    if (!videoFile.exists()) {
                        XLog.e("FootballPlayVideoUploadAction.getRunnable => video file doesnt exist!!!!!");

                        failedDontRetry();
                        return;
                    }

                    // finished in the base class reads fileSize to log the size in MB; e.g.
                    // 5242880 bytes logs as 5.00 MB.
                    this.fileSize = videoFile.length();

                    // An exception from the upload is logged here and finishes the action with
                    // success still false, without reaching the outer handler.
                    try {
                        Response<UploadResponse> response = lanService.uploadPlayVideoSync(videoFile, play.getGuid(), this.application.getRckUser().getCameraId(), this.application.getRckUser().getTeamGuid());
                        if (!response.isSuccessful()) {
                            XLog.e("FootballPlayVideoUpload Failed:", response.message());
                            finished();
                            return;
                        }
                    } catch (Exception ex) {
                        XLog.e("FootballPlayVideoUploadAction:getRunnable");
                        XLog.st(5).e(ex.getMessage());
                        finished();
                        return;
                    }

                    // Success here only means the file was accepted. The record stays unsynced
                    // until the post action marks it.
                    this.actionSuccess = true;
                }

            } catch (Exception ex) {
                XLog.e("FootballPlayVideoUploadAction:getRunnable");
                XLog.st(5).e(ex.getMessage());
            }

            finished();
        };
    }

    @Override
    public ArrayList<SyncAction> nextActions() {
        ArrayList<SyncAction> nextActions = new ArrayList<>();
        // The post action for the same guid follows, sending the record once its file is on the
        // server.
        nextActions.add(new FootballPlayVideoPostAction(this.application, this.objectIdentifier));
        return nextActions;
    }
}
