/*
 * Posts a local play image record to the server and marks it synced on success, the step between
 * FootballPlayImageUploadAction and FootballPlayImageDeleteAction. The Runnable finds the image by
 * guid, refuses images already synced, sends a detached copy and then branches on the HTTP
 * response; nextActions always queues a delete action for the same guid.
 */
package com.beltaza.rck.services.Sync.actions;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballPlayImage;

import io.realm.Realm;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class FootballPlayImagePostAction extends SyncActionBase {

    @Override
    public SyncActionType getType() {
        return SyncActionType.SYNC_ACTION_TYPE_POST_IMAGE;
    }

    public FootballPlayImagePostAction(RCKApplication application, String objectGuid) {
        super(application, objectGuid);
        this.type = SyncActionType.SYNC_ACTION_TYPE_POST_IMAGE;
    }

    @Override
    public Runnable getRunnable() {
        return () -> {
            android.os.Process.setThreadPriority(getThreadPriority());
            delay();
            started();

            if (this.objectIdentifier == null) {
                XLog.e( "BELTAZA", "FootballPlayImagePostAction.getRunnable: objectIdentifier is null!!!!!");
                return;
            }

            try (Realm realm = Realm.getDefaultInstance()){
                // Retrieve by guid in the local db (offline / read it)
                FootballPlayImage image = realm.where(FootballPlayImage.class)
                        .equalTo("guid", this.objectIdentifier).findFirst();
                if (image == null) {
                    XLog.e("FootballPlayImagePostAction.getRunnable: image is null!!!!!");
                    finished();
                    return;
                }

                if (image.getSynced()) {
                    XLog.e("FootballPlayImagePostAction.getRunnable: image already synced!!!!!");
                    failedDontRetry();
                    return;
                }

                // Any exception from the call is rethrown so the outer catch logs it and calls
                // finished().
                Response<ResponseBody>  response = null;
                try {
                    // Create a post sync to the server
                    response = this.lanService.postFootballPlayImageSync(realm.copyFromRealm(image));
                } catch (Exception ex) {
                    // rethrow so our next block handles it
                    throw ex;
                }

                // todo: not sure this is the appropriate guard on status code body etc
                try (ResponseBody responseBody = response.body(); ResponseBody errorBody = response.errorBody()) {
                    if (response.isSuccessful()) {
                        markImageSynced();
                        this.actionSuccess = true;
                        finished();
                    } else if (response.code() == 422 && errorBody != null && errorBody.string().toLowerCase().contains("has already been taken")) {
                            XLog.e( "FootballPlayImagePost 422: already taken");
                            failedDontRetry();
                    } else {
                        XLog.e( "FootballPlayImagePost Failed:", response.message());
                        finished();
                    }
                }
            } catch (Exception ex) {
                XLog.e("FootballPlayImagePostAction:getRunnable");
                XLog.st(5).e( ex.getMessage());
                finished();
            }
        };
    }

    /**
     * The delete action is built regardless of how the post ended; its own Runnable refuses images
     * that are not marked synced.
     */
    @Override
    public ArrayList<SyncAction> nextActions() {
        ArrayList<SyncAction> nextActions = new ArrayList<>();
        nextActions.add(new FootballPlayImageDeleteAction(this.application, this.objectIdentifier));

        return nextActions;
    }
}
