/*
 * Deletes the image and video files of one event's plays on a new background thread, so the caller
 * returns at once. The thread opens its own Realm, copies the event found by guid out of the
 * database, and walks that copy, calling the app's file manager for each file. After each
 * successful file deletion it fetches the stored record again by guid in a short write transaction
 * and flags it. Finally the event itself is flagged as having all media deleted and the counts are
 * logged; exceptions are only logged.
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

public class EventMediaDeleter {
    /**
     * Source of the file manager used for every file deletion.
     */
    private final RCKApplication app;

    public EventMediaDeleter(RCKApplication app) {
        this.app = app;
    }

    public void deleteEventMedia(String eventGuid) {
        // Realm instances are bound to the thread that opens them, so the instance is opened
        // inside this thread and closed by the try block when it ends.
        new Thread(() -> {
            XLog.d("Starting media deletion for event: " + eventGuid);

            try (Realm realm = Realm.getDefaultInstance()) {
                FootballEvent event = realm.where(FootballEvent.class)
                        .equalTo("guid", eventGuid)
                        .findFirst();

                if (event == null) {
                    XLog.e("Failed to find event for media deletion: " + eventGuid);
                    return;
                }

                // The detached copy is a plain object graph, so the loop below walks a fixed
                // snapshot that the write transactions inside it do not change; writes go through
                // managed records fetched again by guid.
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
                            // Only a true result from the file manager counts the image and flags
                            // its record; a false result leaves the record untouched.
                            boolean deleted = app.getFileManager().deleteImage(image);
                            if (deleted) {
                                deletedImages++;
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
                                            // Only the first rendition of the stored video is
                                            // flagged, and the video counts once however many
                                            // renditions it has.
                                            FootballPlayVideoRendition rendition = storedVideo.getRenditions().first();
                                            rendition.setFileDeleted(true);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

            // Runs once the loop finishes, even if some file deletions returned false, as long as
            // no exception was thrown.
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
        }).start();
    }
}
