/*
 * Reads the local Realm store to find which plays, images and videos of one event still need
 * uploading, which media of other events may be deleted, and how many plays of the event still
 * have media pending. Each method opens the default Realm in try-with-resources, so the instance
 * is closed before return. The matching guids are copied into a plain ArrayList that outlives the
 * Realm. A failure is logged with a five-frame stack trace. It then yields zero for the count, an
 * empty list for media, and for plays whatever guids were collected before the error.
 */
package com.beltaza.rck.services.Sync;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.FootballPlayImage;
import com.beltaza.rck.model.FootballPlayVideo;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class IncompleteUploadsService {

    /**
     * Event the queries are scoped to; there is no setter, so it is fixed at construction and
     * another event needs a new instance.
     */
    private String eventGuid;

    public IncompleteUploadsService(String eventGuid) {
        this.eventGuid = eventGuid;
    }

    /**
     * Returns plays of the event that are fully created but not yet synced; no camera filter
     * applies here. The list is created outside the try, so guids added before a Realm error are
     * still returned.
     */
    public ArrayList<String> getIncompleteFootballPlayGuids() {
        ArrayList<String> playGuids = new ArrayList<>();

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<FootballPlay> plays = realm.where(FootballPlay.class)
                    .equalTo("synced", false)
                    .equalTo("finishedCreating", true)
                    .equalTo("footballEventGuid", this.eventGuid)
                    .findAll();

            for (FootballPlay play : plays) {
                playGuids.add(play.getGuid());
            }
        } catch (Exception ex) {
            XLog.e("IncompleteUploadsService:getIncompleteFootballPlayGuids");
            XLog.st(5).e(ex.getMessage());
        }
        return playGuids;
    }

    /**
     * Image guids for this camera that are unsynced and whose file is not deleted, limited to
     * images whose linked play is finished, belongs to this event and is itself synced; images of
     * a play that has not synced yet are left out.
     */
    public ArrayList<String> getIncompleteFootballPlayImageGuids(Integer cameraId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<FootballPlayImage> images = realm.where(FootballPlayImage.class)
                    .equalTo("synced", false)
                    .equalTo("footballPlays.synced", true)
                    .equalTo("cameraId", cameraId)
                    .equalTo("footballPlays.finishedCreating", true)
                    .equalTo("footballPlays.footballEventGuid", eventGuid)
                    .equalTo("fileDeleted", false)
                    .findAll();

            ArrayList<String> imageGuids = new ArrayList<>();

            for (FootballPlayImage image : images) {
                imageGuids.add(image.getGuid());
            }
            return imageGuids;
        } catch (Exception ex) {
            XLog.e("IncompleteUploadsService:getIncompleteFootballPlayImageGuids");
            XLog.st(5).e(ex.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Images from this camera whose play is finished but belongs to any event other than this one;
     * neither synced nor fileDeleted is checked here.
     */
    public ArrayList<String> getDeletableFootballPlayImageGuids(Integer cameraId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<FootballPlayImage> images = realm.where(FootballPlayImage.class)
                    .equalTo("cameraId", cameraId)
                    .equalTo("footballPlays.finishedCreating", true)
                    .notEqualTo("footballPlays.footballEventGuid", eventGuid)
                    .findAll();

            ArrayList<String> imageGuids = new ArrayList<>();

            for (FootballPlayImage image : images) {
                imageGuids.add(image.getGuid());
            }

            return imageGuids;
        } catch (Exception ex) {
            XLog.e("IncompleteUploadsService:getDeletableFootballPlayImageGuids");
            XLog.st(5).e(ex.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Same filter as for images, except the file-deleted check goes through the video's
     * renditions.
     */
    public ArrayList<String> getIncompleteFootballPlayVideoGuids(Integer cameraId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<FootballPlayVideo> videos = realm.where(FootballPlayVideo.class)
                    .equalTo("synced", false)
                    .equalTo("footballPlays.synced", true)
                    .equalTo("cameraId", cameraId)
                    .equalTo("footballPlays.finishedCreating", true)
                    .equalTo("footballPlays.footballEventGuid", eventGuid)
                    .equalTo("renditions.fileDeleted", false)
                    .findAll();

            ArrayList<String> videoGuids = new ArrayList<>();

            for (FootballPlayVideo video : videos) {
                videoGuids.add(video.getGuid());
            }
            return videoGuids;
        } catch (Exception ex) {
            XLog.e("IncompleteUploadsService:getIncompleteFootballPlayVideoGuids");
            XLog.st(5).e(ex.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Unlike the other queries, this returns rendition guids, not video guids: for each matching
     * video of another event, the guid of its first rendition.
     */
    public ArrayList<String> getDeletableFootballPlayVideoGuids(Integer cameraId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<FootballPlayVideo> videos = realm.where(FootballPlayVideo.class)
                    .equalTo("cameraId", cameraId)
                    .equalTo("footballPlays.finishedCreating", true)
                    .notEqualTo("footballPlays.footballEventGuid", eventGuid)
                    .findAll();

            ArrayList<String> videoGuids = new ArrayList<>();

            for (FootballPlayVideo video : videos) {
                // Videos with no renditions contribute nothing, since first() on an empty Realm
                // list would throw.
                if (video.getRenditions().size() > 0) {
                    videoGuids.add(video.getRenditions().first().getGuid());
                }
            }
            return videoGuids;
        } catch (Exception ex) {
            XLog.e("IncompeleteUploadsService:getDeletableFootballPlayVideoGuids");
            XLog.st(5).e(ex.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Counts finished plays of this event that match either group: images with synced false and
     * fileDeleted false, or videos with synced false and renditions with fileDeleted false.
     * Example: four finished plays, one of which still has an unsynced, undeleted image, gives 1.
     */
    public int getPTU() {
        // With no event there is nothing to count, so the query is skipped entirely.
        if (this.eventGuid == null || this.eventGuid.isEmpty()) {
            return 0;
        }

        int ptuCount = 0;

        try (Realm realm = Realm.getDefaultInstance()) {
            // ptuCount stays 0 if the query throws, so a failure reads the same as nothing
            // pending.
            ptuCount = realm.where(FootballPlay.class)
                    .equalTo("finishedCreating", true)
                    .equalTo("footballEventGuid", this.eventGuid)
                    .beginGroup()
                        .beginGroup()
                            .equalTo("images.synced", false)
                            .equalTo("images.fileDeleted", false)
                        .endGroup()
                    .or()
                        .beginGroup()
                            .equalTo("videos.synced", false)
                            .equalTo("videos.renditions.fileDeleted", false)
                        .endGroup()
                    .endGroup()
                    .findAll().size();
        } catch (Exception ex) {
            XLog.e("IncompleteUploadsService:getPTU");
            XLog.st(5).e(ex.getMessage());
        }
        return ptuCount;
    }
}
