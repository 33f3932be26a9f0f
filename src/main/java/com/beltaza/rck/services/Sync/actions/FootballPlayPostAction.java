package com.beltaza.rck.services.Sync.actions;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.FootballPlayResponse;
import com.beltaza.rck.model.FootballPlayImage;
import com.beltaza.rck.model.FootballPlayVideo;
import com.beltaza.rck.services.FootballPlayService;

import io.realm.Realm;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Creates the play on the server and marks it synced locally. It then queues uploads for the
 * play's first image and first video.
 */
public class FootballPlayPostAction extends SyncActionBase implements SyncAction {

    @Override
    public SyncActionType getType() {
        return SyncActionType.SYNC_ACTION_TYPE_POST_PLAY;
    }

    public FootballPlayPostAction(RCKApplication application, String objectGuid) {
        super(application, objectGuid);
        this.type = SyncActionType.SYNC_ACTION_TYPE_POST_PLAY;
    }

    @Override
    public Runnable getRunnable() {
        return () -> {
            android.os.Process.setThreadPriority(getThreadPriority());
            delay();
            started();

            // A null guid returns without calling finished(), unlike every other exit.
            if (this.objectIdentifier == null) {
                XLog.e("FootballPlayPostAction.getRunnable: objectIdentifier is null!!!!!");
                return;
            }

            try (Realm realm = Realm.getDefaultInstance()){
                // Retrieve by guid in the local db (offline / read it)
                FootballPlay play = realm.where(FootballPlay.class)
                        .equalTo("guid", this.objectIdentifier).findFirst();
                FootballPlayService footballPlayService = new FootballPlayService(realm);

                if (play == null) {
                    XLog.e("FootballPlayPostAction.getRunnable: play is null!!!!!");
                    finished();
                    return;
                }

                Response<FootballPlay> response = null;
                try {
                    // Create a post sync to the server
                    response = this.lanService.postFootballPlaySync(realm.copyFromRealm(play));
                } catch (Exception ex) {
                    XLog.e("FootballPlayPostAction:getRunnable");
                    XLog.st(5).e( ex.getMessage());
                    finished();
                    return;
                }

                // The play is marked synced only after a successful response, so any other outcome
                // leaves it unsynced.
                if (response.isSuccessful()) {
                    footballPlayService.markPlaySynced(play);
                    this.actionSuccess = true;

                    // pull down the image where this play attaches too.... or rely on our guards to see local play/image is diff than remote one
                    finished();
                } else {
                    // make a poor choice so we don't have to fail via server
                    if (response.code() == 422 && response.errorBody() != null && response.errorBody().string().toLowerCase().contains("has already been taken")) {
                        // guid is already taken
                        Response<FootballPlayResponse> remotePlay = this.lanService.getPlaySync(play.getGuid());

                        // Reached when a 422 says the guid has already been taken. If fetching the
                        // remote play fails, the action still counts as a success, but the play
                        // stays unsynced locally.
                        if (!remotePlay.isSuccessful()) {
                            this.actionSuccess = true;
                            finished();
                            return;
                        }

                        // A successful fetch confirms the server copy exists, so the local play is
                        // marked synced as if the post had worked.
                        footballPlayService.markPlaySynced(play);
                        this.actionSuccess = true;
                        finished();
                    } else {
                        // Any other error response ends without success.
                        XLog.e( "FootballPlayPost Failed:", response.message());
                        // TODO: don't auto fail -- need to figure out what could go wrong
                        finished();
                    }
                }
            } catch (Exception ex) {
                XLog.e("FootballPlayPostAction:getRunnable");
                XLog.st(5).e( ex.getMessage());
                finished();
            }
        };
    }

    @Override
    public ArrayList<SyncAction> nextActions() {
        ArrayList<SyncAction> nextActions = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            FootballPlay play = realm.where(FootballPlay.class)
                    .equalTo("guid", this.objectIdentifier).findFirst();

            // Only the first image and the first video are considered, either may be missing. A
            // missing play makes this throw, and the catch below then returns an empty list.
            FootballPlayImage footballPlayImage = play.getImages().isEmpty() ? null : play.getImages().first();
            FootballPlayVideo footballPlayVideo = play.getVideos().isEmpty() ? null : play.getVideos().first();

            // Each upload is queued only if the upload sync manager wants work for that media
            // guid.
            if (footballPlayImage != null && application.getUploadSyncManager().shouldDoWorkForImage(footballPlayImage.getGuid()))
                nextActions.add(new FootballPlayImageUploadAction(this.application, footballPlayImage.getGuid()));
            if (footballPlayVideo != null && application.getUploadSyncManager().shouldDoWorkForVideo(footballPlayVideo.getGuid()))
                nextActions.add(new FootballPlayVideoUploadAction(this.application, footballPlayVideo.getGuid()));

        } catch (Exception ex) {
            XLog.e("FootballPlayPostAction:getNextActions");
            XLog.st(5).e( ex.getMessage());
            // don't let this prevent the overall action from being successful
        }

        return nextActions;
    }

}
