/*
 * Provides the same media deletion as a synchronous call on the caller's thread, plus a
 * database-only way to retire an event. deleteEventMediaFiles finds the event by guid and walks a
 * detached copy of its plays. It deletes each image and video file through the app's file manager
 * and flags each stored record whose file went away, each in its own transaction. It then flags
 * the event as having no media left. markEventAsDeletedInDatabase sets both the deleted and
 * all-media-deleted flags in one transaction and removes no files. Both methods log exceptions
 * instead of throwing them, so a caller cannot tell success from failure.
 */
package com.beltaza.rck.services.media;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.FootballPlayImage;
import com.beltaza.rck.model.FootballPlayVideo;
import com.beltaza.rck.model.FootballPlayVideoRendition;

import io.realm.Realm;

public class EventMediaManager {
    private final RCKApplication app;

    public EventMediaManager(RCKApplication app) {
        this.app = app;
    }

    /**
     * Blocks the calling thread until every file has been tried and every flag written.
     */
    public void deleteEventMediaFiles(String eventGuid) {
        XLog.d("Starting media deletion for event: " + eventGuid);

        // The try block closes the Realm on every exit, including the early returns for a missing
        // event or an event with no plays.
        try (Realm realm = Realm.getDefaultInstance()) {
            FootballEvent event = realm.where(FootballEvent.class)
                    .equalTo("guid", eventGuid)
                    .findFirst();

            if (event == null) {
                XLog.e("Failed to find event for media deletion: " + eventGuid);
                return;
            }

            // Iterating the unmanaged copy keeps the loop's lists fixed while transactions write
            // to the stored records; each write looks its record up again by guid because the copy
            // itself cannot be written.
            FootballEvent detachedEvent = realm.copyFromRealm(event);
            if (detachedEvent.getPlays() == null || detachedEvent.getPlays().isEmpty()) {
                XLog.d("No plays to delete for event: " + eventGuid);
                return;
            }

            int deletedImages = 0;
            int deletedVideos = 0;

            for (FootballPlay play : detachedEvent.getPlays()) {
                if (play.getImages() != null && !play.getImages().isEmpty()) {
                    for (FootballPlayImage image : play.getImages()) {
                        boolean deleted = app.getFileManager().deleteImage(image);
                        if (deleted) {
                            deletedImages++;
                            // One transaction per file, so an exception on a later file leaves the
                            // flags of earlier files committed.
                            realm.executeTransaction(r -> {
                                FootballPlayImage storedImage = r.where(FootballPlayImage.class)
                                        .equalTo("guid", image.getGuid())
                                        .findFirst();
                                if (storedImage != null) {
                                    storedImage.setFileDeleted(true);
                                }
                            });
                        }
                    }
                }

                if (play.getVideos() != null && !play.getVideos().isEmpty()) {
                    for (FootballPlayVideo video : play.getVideos()) {
                        boolean deleted = app.getFileManager().deleteVideo(video);
                        if (deleted) {
                            deletedVideos++;
                            realm.executeTransaction(r -> {
                                FootballPlayVideo storedVideo = r.where(FootballPlayVideo.class)
                                        .equalTo("guid", video.getGuid())
                                        .findFirst();
                                if (storedVideo != null) {
                                    if (storedVideo.getRenditions() != null && !storedVideo.getRenditions().isEmpty()) {
                                        // Only the first rendition is flagged; for a video with
                                        // three renditions, two keep their flag unchanged.
                                        FootballPlayVideoRendition rendition = storedVideo.getRenditions().first();
                                        rendition.setFileDeleted(true);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            realm.executeTransaction(r -> {
                FootballEvent storedEvent = r.where(FootballEvent.class)
                        .equalTo("guid", eventGuid)
                        .findFirst();
                if (storedEvent != null) {
                    storedEvent.setAllMediaDeleted(true);
                }
            });

            XLog.d("Deleted " + deletedImages + " images and " + deletedVideos + " videos for event: " + eventGuid);
        } catch (Exception e) {
            XLog.e("Error deleting event media files");
            XLog.st(5).e(e.getMessage());
        }
    }

    /**
     * Does not touch files on disk; if no event has this guid, the transaction commits with no
     * change.
     */
    public void markEventAsDeletedInDatabase(String eventGuid) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                FootballEvent event = r.where(FootballEvent.class)
                        .equalTo("guid", eventGuid)
                        .findFirst();

                if (event != null) {
                    event.setDeleted(true);
                    event.setAllMediaDeleted(true);
                }
            });
        } catch (Exception e) {
            XLog.e("Failed to mark event as deleted in database");
            XLog.st(5).e(e.getMessage());
        }
    }
}
