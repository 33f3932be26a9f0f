/*
 * Sends a video's record to the server through the LAN service once its file has been uploaded,
 * then marks the record synced so it is not sent again. The runnable reads the record by guid,
 * skips records already synced, and posts a detached copy. A success, or a 422 whose error body
 * contains "has already been taken", ends with the record marked synced. Any other failure only
 * finishes, with success false. nextActions then queues the delete action for the same guid.
 */
package com.beltaza.rck.services.Sync.actions;

import android.os.Process;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballPlayVideo;

import io.realm.Realm;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class FootballPlayVideoPostAction extends SyncActionBase {

    public FootballPlayVideoPostAction(RCKApplication application, String objectIdentifier) {
        super(application, objectIdentifier);
        this.type = SyncActionType.SYNC_ACTION_TYPE_POST_VIDEO;
    }


    @Override
    public SyncActionType getType() {
        return SyncActionType.SYNC_ACTION_TYPE_POST_VIDEO;
    }

    @Override
    public Runnable getRunnable() {
        return () -> {
            Process.setThreadPriority(getThreadPriority());
            delay();
            started();

            if (objectIdentifier == null) {
                XLog.e("FootballPlayVideoPostAction.getRunnable: objectIdentifier is null!!!!!");
                return;
            }

            try {
                try (Realm realm = Realm.getDefaultInstance()) {
                    FootballPlayVideo video = realm.where(FootballPlayVideo.class).equalTo("guid", objectIdentifier).findFirst();

                    if (video == null) {
                        XLog.e("FootballPlayVideoPostAction.getRunnable: video is null!!!!!");
                        finished();
                        return;
                    }

                    if (video.getSynced()) {
                        XLog.e("FootballPlayVideoPostAction.getRunnable: video already synced!!!!!");
                        failedDontRetry();
                        return;
                    }

                    // copyFromRealm gives an unmanaged copy, so the request is built from plain
                    // data instead of the live Realm object.
                    Response<ResponseBody> response = lanService.postFootballPlayVideoSync(realm.copyFromRealm(video));
                    // Both bodies are closed by try-with-resources. The error text is read only in
                    // the 422 branch, and the && chain skips that read when errorBody is null.
                    try (ResponseBody body = response.body(); ResponseBody errorBody = response.errorBody()) {

                        if (response.isSuccessful()) {
                            // success: the video is marked synced below
                        } else if (response.code() == 422 && errorBody != null && errorBody.string().toLowerCase().contains("has already been taken")) {
                            // The server already has this video; don't retry
                            XLog.e("FootballPlayVideoPost 422: already taken");
                            failedDontRetry();
                            return;
                        } else {
                            // Any other failure, e.g. a 500, finishes with actionSuccess still
                            // false and leaves the record unsynced, so it can be tried again.
                            XLog.e("FootballPlayVideoPost Failed:", response.message());
                            finished();
                            return;
                        }
                    }

                    // markVideoSynced opens its own Realm instance and looks the record up again
                    // by guid, rather than using the video read above.
                    this.markVideoSynced();
                    this.actionSuccess = true;

                }

            } catch (Exception ex) {
                XLog.e("FootballPlayVideoPostAction:getRunnable");
                XLog.st(5).e(ex.getMessage());
            }

            finished();
        };
    }

    @Override
    public ArrayList<SyncAction> nextActions() {
        ArrayList<SyncAction> nextActions = new ArrayList<>();
        // The delete action gets the same guid, so it finds the record this action has just marked
        // synced.
        nextActions.add(new FootballPlayVideoDeleteAction(this.application, this.objectIdentifier));
        return nextActions;
    }
}
