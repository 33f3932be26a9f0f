/*
 * Creates new image records for a play and flips their synced and fileDeleted flags in the Realm
 * passed to the constructor.
 */
package com.beltaza.rck.services;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.FootballPlayImage;

import io.realm.Realm;

import java.util.UUID;

public class FootballPlayImageService {
    private Realm realm;
    public FootballPlayImageService(Realm realm) {
        this.realm = realm;
    }

    /**
     * Returns an unmanaged object not yet stored; one random UUID serves as both guid and file
     * name base, so the file is the guid plus .jpg, sized 1920 by 1080 and unsynced.
     */
    public static FootballPlayImage createFootballPlayImage(final FootballPlay play, Integer cameraId, Integer angleId) {
        FootballPlayImage incomingImage = new FootballPlayImage();
        String fileName = UUID.randomUUID().toString();
        incomingImage.setGuid(fileName);
        incomingImage.setSynced(false);
        incomingImage.setAngleId(angleId);
        incomingImage.setCameraId(cameraId);
        incomingImage.setPlayGuid(play.getGuid());
        incomingImage.setFileName(fileName + ".jpg");
        incomingImage.setWidth(1920);
        incomingImage.setHeight(1080);
        return incomingImage;
    }

    /**
     * The change persists only if playImage is a managed object of this Realm, whereas
     * markImageDeleted looks the image up by guid and does nothing when none is found.
     */
    public void markImageSynced(FootballPlayImage playImage) {
        if (realm == null) {
            XLog.e("Realm is null !!!!");
            return;
        }
        realm.executeTransaction(realm -> {
            playImage.setSynced(true);
        });
    }

    public void markImageDeleted(FootballPlayImage playImage) {
        FootballPlayImage image = realm.where(FootballPlayImage.class).equalTo("guid", playImage.getGuid()).findFirst();
        if (image != null) {
            realm.executeTransaction(realm -> {
                image.setFileDeleted(true);
            });
        }
    }


}
