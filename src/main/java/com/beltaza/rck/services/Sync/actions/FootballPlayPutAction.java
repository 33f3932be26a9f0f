/*
 * Sends the current local state of an existing play to the server as a put request. The Runnable
 * loads the play by guid from the default Realm, sends a detached copy, and sets actionSuccess
 * only on a successful response; unlike the post action it changes nothing locally and queues no
 * follow-up actions.
 */
package com.beltaza.rck.services.Sync.actions;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballPlay;

import io.realm.Realm;

import java.util.ArrayList;

import retrofit2.Response;

public class FootballPlayPutAction extends SyncActionBase implements SyncAction {
    public FootballPlayPutAction(RCKApplication application, String objectGuid) {
        super(application, objectGuid);
        this.type = SyncActionType.SYNC_ACTION_TYPE_PUT_PLAY;
    }

    @Override
    public SyncActionType getType() {
        return SyncActionType.SYNC_ACTION_TYPE_PUT_PLAY;
    }

    @Override
    public Runnable getRunnable() {
        return () -> {
            android.os.Process.setThreadPriority(getThreadPriority());
            delay();
            started();

            if (this.objectIdentifier == null) {
                XLog.e("FootballPlayPutAction.getRunnable: objectIdentifier is null!!!!!");
                return;
            }

            // The Realm is opened on the worker thread running this Runnable and closed by
            // try-with-resources on every exit.
            try (Realm realm = Realm.getDefaultInstance()){
                // Retrieve by guid in the local db (offline / read it)
                FootballPlay play = realm.where(FootballPlay.class)
                        .equalTo("guid", this.objectIdentifier).findFirst();

                if (play == null) {
                    XLog.e("FootballPlayPutAction.getRunnable: play is null!!!!!");
                    finished();
                    return;
                }

                Response<FootballPlay> response = null;
                try {
                    // Create a put sync to the server
                    response = this.lanService.putFootballPlaySync(realm.copyFromRealm(play));
                } catch (Exception ex) {
                    XLog.e("FootballPlayPutAction:getRunnable");
                    XLog.st(5).e( ex.getMessage());
                    finished();
                    return;
                }

                // Both outcomes call finished(); only actionSuccess tells them apart, and a failed
                // response is logged with its message.
                if (response.isSuccessful()) {
                    this.actionSuccess = true;
                    finished();
                } else {
                    //cant think we should make plays "succeed" if server throws error??
                    XLog.e("FootballPlayPut Failed:", response.message());
                    finished();
                }
            } catch (Exception ex) {
                XLog.e("FootballPlayPutAction:getRunnable");
                XLog.st(5).e( ex.getMessage());
                finished();
            }
        };
    }

    @Override
    public ArrayList<SyncAction> nextActions() {
        // No next actions
        return new ArrayList<>();
    }
}
