/*
 * Builds the video record and its single rendition for a new play, and marks stored videos as
 * synced or their file as deleted. createFootballPlayVideo is static and returns an unmanaged
 * object, which is stored once the caller adds it to a stored play inside a transaction, as
 * FootballPlayService does. The other two methods need the realm given to the constructor.
 */
package com.beltaza.rck.services;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.FootballPlayVideo;
import com.beltaza.rck.model.FootballPlayVideoRendition;
import com.beltaza.rck.model.RCKUser;

import io.realm.Realm;

import java.util.UUID;

public class FootballPlayVideoService {
    private Realm realm;

    public FootballPlayVideoService(Realm realm) {
        this.realm = realm;
    }

    public static FootballPlayVideo createFootballPlayVideo(FootballPlay footballPlay, RCKUser user, Integer angleId, boolean isOfficialsOnly) {

        FootballPlayVideo fpv = new FootballPlayVideo();
        fpv.setGuid(UUID.randomUUID().toString());
        fpv.setPlayGuid(footballPlay.getGuid());
        fpv.setCameraId(user.getCameraId());
        fpv.setSynced(false);
        fpv.setAngleId(angleId);
        fpv.setOfficialsOnly(isOfficialsOnly);

        // Each video starts with one 1280x720 rendition with bitrate 2,000,000 and size 0. The
        // rendition's own guid names its .mp4 file.
        FootballPlayVideoRendition fpvr = new FootballPlayVideoRendition();
        fpvr.setGuid(UUID.randomUUID().toString());
        fpvr.setPlayGuid(footballPlay.getGuid());
        fpvr.setWidth(1280);
        fpvr.setHeight(720);

        fpvr.setBitrate(2_000_000);
        fpvr.setSize(0);
        // The bucket name from EnvironmentService is the first path segment, so the stored path
        // always starts with a slash.
        String root = "/" + new EnvironmentService().videoBucket();

        // /<bucket>/<team>/<play>/<camera>/<rendition>.mp4
        String filePath = "";
        filePath += root;
        filePath += "/" + user.getTeamGuid();
        filePath += "/" + footballPlay.getGuid();
        filePath += "/" + user.getCameraId();
        filePath += "/" + fpvr.getGuid() + ".mp4";
        fpvr.setFilePath(filePath);

        fpv.getRenditions().add(fpvr);

        return fpv;
    }

    public void markVideoSynced(final FootballPlayVideo video) {
        if (this.realm == null) {
            XLog.e("Realm is null !!!!");
            return;
        }
        this.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                video.setSynced(true);
            }
        });
    }

    public void markVideoDeleted(final FootballPlayVideo video) {
        // The video is looked up again by guid so that the change lands on the stored copy. Only
        // its first rendition is flagged.
        final FootballPlayVideo fpv = realm.where(FootballPlayVideo.class).equalTo("guid", video.getGuid()).findFirst();

        if (fpv != null) {
            final FootballPlayVideoRendition fpvr = fpv.getRenditions().first();
            if (fpvr != null) {
                realm.executeTransaction(realm -> fpvr.setFileDeleted(true));
            }
        }
    }
}
