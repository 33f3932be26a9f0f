/*
 * Uploads a play image's file to the server, tagged with the guid of the image's first linked play
 * and the current user's camera id and team guid. The Runnable loads the image by guid, checks
 * that it has a play, is not yet synced and has a file on disk, then sends the file; only a
 * successful response sets actionSuccess. nextActions queues FootballPlayImagePostAction for the
 * same guid, which then posts the image record.
 */
package com.beltaza.rck.services.Sync.actions;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.FootballPlayImage;
import com.beltaza.rck.model.UploadResponse;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Response;

public class FootballPlayImageUploadAction extends SyncActionBase {

    @Override
    public SyncActionType getType() {
        return SyncActionType.SYNC_ACTION_TYPE_UPLOAD_IMAGE;
    }

    public FootballPlayImageUploadAction(RCKApplication application, String objectGuid) {
        super(application, objectGuid);
        this.type = SyncActionType.SYNC_ACTION_TYPE_UPLOAD_IMAGE;
    }

    @Override
    public Runnable getRunnable() {
        return () -> {
            android.os.Process.setThreadPriority(getThreadPriority());
            delay();
            started();

            if (this.objectIdentifier == null) {
                XLog.e("FootballPlayImageUploadAction.getRunnable: objectIdentifier is null!!!!!");
                return;
            }

            try (Realm realm = Realm.getDefaultInstance()){
                // Retrieve by guid in the local db (offline / read it)
                FootballPlayImage image = realm.where(FootballPlayImage.class)
                        .equalTo("guid", this.objectIdentifier).findFirst();
                if (image == null) {
                    XLog.e("FootballPlayImageUploadAction.getRunnable: image is null!!!!!");
                    finished();
                    return;
                }

                // Checks run in order: no linked plays, already synced, a null first play or a
                // missing file each end with failedDontRetry, while a missing image record ends
                // with finished().
                if (image.getFootballPlays().size() == 0) {
                    XLog.e("FootballPlayImageUploadAction.getRunnable: footballPlays is empty!!!!!");
                    failedDontRetry();
                    return;
                }

                if (image.getSynced()) {
                    XLog.e("FootballPlayImageUploadAction.getRunnable: image already synced!!!!!");
                    failedDontRetry();
                    return;
                }

                FootballPlay play = image.getFootballPlays().first();
                if (play == null) {
                    XLog.e("FootballPlayImageUploadAction.getRunnable: play is null!!!!!");
                    failedDontRetry();
                    return;
                }

                // The path comes from the file manager, so the existence check below tests exactly
                // the file that would be uploaded.
                String imageFilepath = this.application.getFileManager().getFilePathForImage(image);
                File imageFile = new File(imageFilepath);
                if (!imageFile.exists()) {
                    XLog.e("FootballPlayImageUploadAction.getRunnable => image file doesn't exist!!!!!");
                    failedDontRetry();
                    return;
                }

                // Upload the image
                fileSize = imageFile.length();
                // Upload exceptions are caught here rather than by the outer handler, so they log
                // an upload-specific message; both paths still call finished().
                try {
                    Response<UploadResponse> response = this.lanService.uploadPlayImageSync(imageFile, play.getGuid(), this.application.getRckUser().getCameraId(), this.application.getRckUser().getTeamGuid());
                    if (!response.isSuccessful()) {
                        XLog.e( "FootballPlayImageUpload Failed:", response.message());
                        finished();
                    } else {
                        this.actionSuccess = true;
                        finished();
                    }
                } catch (Exception ex) {
                    XLog.e( "FootballPlayImageUploadAction.getRunnable => upload failed!!!!!");
                    XLog.st(5).e( ex.getMessage());

                    // todo: address these states
                    finished();
                }
            } catch (Exception ex) {
                XLog.e("FootballPlayImageUploadAction.getRunnable");
                XLog.st(5).e( ex.getMessage());
                finished();
            }
        };
    }

    /**
     * The post action is queued regardless of the upload result; it stops on its own if the image
     * is already synced.
     */
    @Override
    public ArrayList<SyncAction> nextActions() {
        ArrayList<SyncAction> nextActions = new ArrayList<>();
        nextActions.add(new FootballPlayImagePostAction(this.application, this.objectIdentifier));

        return nextActions;
    }

}
