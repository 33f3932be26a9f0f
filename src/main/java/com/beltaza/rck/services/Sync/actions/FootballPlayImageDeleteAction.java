/*
 * Deletes an already-synced play image through the application's file manager and, when that
 * reports success, marks the local record deleted through FootballPlayImageService. The Runnable
 * sets the worker thread's priority, waits via delay(), reports started(), then looks the image up
 * by guid in the default Realm. It queues no further actions.
 */
package com.beltaza.rck.services.Sync.actions;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballPlayImage;
import com.beltaza.rck.services.FootballPlayImageService;

import io.realm.Realm;

import java.util.ArrayList;

public class FootballPlayImageDeleteAction extends SyncActionBase {
    @Override
    public SyncActionType getType() {
        return SyncActionType.SYNC_ACTION_TYPE_DELETE_IMAGE;
    }

    public FootballPlayImageDeleteAction(RCKApplication application, String objectGuid) {
        super(application, objectGuid);
        this.type = SyncActionType.SYNC_ACTION_TYPE_DELETE_IMAGE;
    }

    @Override
    public Runnable getRunnable() {
        return () -> {
            android.os.Process.setThreadPriority(getThreadPriority());
            delay();
            started();

            if (this.objectIdentifier == null) {
                XLog.e("FootballPlayImageDeleteAction.getRunnable: objectIdentifier is null!!!!!");
                return;
            }

            // The Realm is opened inside the Runnable so it belongs to the worker thread, and
            // try-with-resources closes it on every exit, including the early returns.
            try (Realm realm = Realm.getDefaultInstance()) {
                // Retrieve by guid in the local db (offline / read it)
                FootballPlayImage image = realm.where(FootballPlayImage.class)
                        .equalTo("guid", this.objectIdentifier).findFirst();
                if (image == null) {
                    XLog.e("FootballPlayImageDeleteAction.getRunnable: image is null!!!!!");
                    finished();
                    return;
                }

                // Only images already marked synced may be deleted; an unsynced one ends with
                // failedDontRetry and skips the trailing finished().
                if (!image.getSynced()) {
                    XLog.e("FootballPlayImageDeleteAction.getRunnable: image isn't synced!!!!!");
                    failedDontRetry();
                    return;
                }

                // DELETE IT HERE
                this.actionSuccess = this.application.getFileManager().deleteImage(image);

                if (this.actionSuccess) {
                    FootballPlayImageService service = new FootballPlayImageService(realm);
                    service.markImageDeleted(image);
                }

            } catch (Exception ex) {
                XLog.e("FootballImageDeleteAction:getRunnable");
                XLog.st(5).e( ex.getMessage());
            }
            // Reached after a delete attempt or a caught exception, whether or not actionSuccess
            // was set.
            finished();
        };
    }

    @Override
    public ArrayList<SyncAction> nextActions() {
        return new ArrayList<>();
    }

}
