/*
 * Loads, caches and deletes football events and fetches a play for an event, using the
 * application's network service for remote calls and the default Realm for storage. Remote calls
 * are asynchronous, report back through one of the three callback interfaces, and write fetched
 * data into Realm before the success callback fires. deleteEvent asks the server first and only
 * then updates local state, while deleteEventLocally removes files and rows without the server.
 * Both delete paths share the EventMediaManager built in the constructor.
 */
package com.beltaza.rck.services;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.model.FootballEventResponse;
import com.beltaza.rck.model.FootballEventsResponse;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.FootballPlayResponse;
import com.beltaza.rck.model.RCKUser;
import com.beltaza.rck.services.media.EventMediaManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventManager {

    private final RCKApplication application;
    private final EventMediaManager mediaManager;

    public EventManager(RCKApplication application) {
        this.application = application;
        this.mediaManager = new EventMediaManager(application);
    }

    public interface EventsCallback {
        void onEventsLoaded(List<FootballEvent> events);

        void onEventsLoadFailed(String errorMessage);
    }

    public interface EventDeleteCallback {
        void onEventDeleted();

        void onEventDeleteFailed(String errorMessage);
    }

    public interface PlayCallback {
        void onPlayLoaded(FootballPlay play);

        void onPlayLoadFailed();
    }

    /**
     * Requires a logged-in user with a team id; without one the failure callback fires
     * synchronously and no request is made. lastRevision is passed to the server call unchanged,
     * and getHighestRevision can derive it from an earlier batch.
     */
    public void fetchEvents(int lastRevision, EventsCallback callback) {
        RCKUser rckUser = application.getRckUser();
        if (rckUser == null || rckUser.getTeamId() == null) {
            callback.onEventsLoadFailed("No logged-in user yet");
            return;
        }

        application.getBeltaZaLANService().getFootballEvents(
                rckUser.getTeamId(),
                lastRevision,
                new Callback<FootballEventsResponse>() {
                    @Override
                    public void onResponse(Call<FootballEventsResponse> call,
                                           Response<FootballEventsResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<FootballEvent> events = response.body().getFootballEvents();
                            // A null or empty list counts as success with nothing new: the caller
                            // gets an empty list and Realm is not touched.
                            if (events != null && !events.isEmpty()) {
                                // Stored before the callback so Realm already holds these events
                                // inside onEventsLoaded; a failed save is only logged and the
                                // callback still fires.
                                saveEventsToDatabase(events);
                                callback.onEventsLoaded(events);
                            } else {
                                callback.onEventsLoaded(Collections.emptyList());
                            }
                        } else {
                            callback.onEventsLoadFailed("Server error: " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<FootballEventsResponse> call, Throwable t) {
                        callback.onEventsLoadFailed(t.getMessage());
                    }
                }
        );
    }

    /**
     * Opens its own default Realm and closes it via try-with-resources, so it does not rely on a
     * caller's Realm. insertOrUpdateEvents writes the whole batch in one transaction, so a failure
     * leaves none of it written.
     */
    private void saveEventsToDatabase(List<FootballEvent> events) {
        try (Realm realm = Realm.getDefaultInstance()) {
            FootballEventService service = new FootballEventService(realm);
            service.insertOrUpdateEvents(events);
        } catch (Exception e) {
            XLog.e("Failed to save events to database");
            XLog.st(5).e(e.getMessage());
        }
    }

    /**
     * Sorts the given list in place by revision, highest first, so the caller's list order
     * changes, then reads the first element. Example: revisions 3, 7, 5 become 7, 5, 3 and 7 is
     * returned; null or empty returns 0.
     */
    public int getHighestRevision(List<FootballEvent> events) {
        if (events == null || events.isEmpty()) {
            return 0;
        }

        // Sort events by revision and get the highest one
        Collections.sort(events, (e1, e2) -> e2.getRevision().compareTo(e1.getRevision()));
        return events.get(0).getRevision();
    }

    /**
     * The results are live and bound to the caller's Realm, which must stay open while they are
     * read; they come newest date first.
     */
    public RealmResults<FootballEvent> getNonDeletedEvents(Realm realm) {
        FootballEventService service = new FootballEventService(realm);
        return service.getNonDeletedEvents();
    }

    /**
     * As in fetchEvents, the play is stored before onPlayLoaded and a failed save is only logged.
     * Non-2xx, missing body and network errors all end in the same argument-less onPlayLoadFailed.
     */
    public void getLatestPlayForEvent(String eventGuid, PlayCallback callback) {
        application.getBeltaZaLANService().getLatestFootballPlayForEvent(
                eventGuid,
                new Callback<FootballPlayResponse>() {
                    @Override
                    public void onResponse(Call<FootballPlayResponse> call,
                                           Response<FootballPlayResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            FootballPlay play = response.body().getFootballPlay();
                            savePlayToDatabase(play);
                            callback.onPlayLoaded(play);
                        } else {
                            callback.onPlayLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<FootballPlayResponse> call, Throwable t) {
                        XLog.e("Failed to get latest play: " + t.getMessage());
                        callback.onPlayLoadFailed();
                    }
                }
        );
    }

    private void savePlayToDatabase(FootballPlay play) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.insertOrUpdate(play);
            });
        } catch (Exception e) {
            XLog.e("Failed to save play to database");
            XLog.st(5).e(e.getMessage());
        }
    }

    /**
     * Sends the event marked deleted to the server and changes local state only after the server
     * accepts it; on a server or network error nothing local changes.
     */
    public void deleteEvent(FootballEvent event, EventDeleteCallback callback) {
        try {
            FootballEvent detachedEvent;
            // copyFromRealm gives an unmanaged object that stays usable after this Realm closes,
            // and setting its deleted flag needs no transaction and leaves the stored event
            // untouched.
            try (Realm internalRealm = Realm.getDefaultInstance()) {
                // Create detached copy for sending to server
                detachedEvent = internalRealm.copyFromRealm(event);
            }
            detachedEvent.setDeleted(true);

            final String eventGuid = detachedEvent.getGuid();

            // Send single PUT request
            application.getBeltaZaLANService().putEvent(
                    detachedEvent,
                    new Callback<FootballEventResponse>() {
                        @Override
                        public void onResponse(
                                Call<FootballEventResponse> call,
                                Response<FootballEventResponse> response) {
                            if (response.isSuccessful()) {
                                // Delete physical files in background, once the server took the delete
                                new Thread(() -> {
                                    mediaManager.deleteEventMediaFiles(eventGuid);
                                }).start();
                                // Simply mark the event as deleted locally
                                // Using EventMediaManager for database operations
                                mediaManager.markEventAsDeletedInDatabase(eventGuid);
                                callback.onEventDeleted();
                            } else {
                                XLog.e("Error deleting event: " + response.code() + " " + response.message());
                                callback.onEventDeleteFailed("Server error: " + response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<FootballEventResponse> call, Throwable t) {
                            XLog.e("Failed to delete event: " + t.getMessage());
                            callback.onEventDeleteFailed(t.getMessage());
                        }
                    }
            );
        } catch (IOException | RuntimeException e) {
            XLog.e("IO error when deleting event", e);
            callback.onEventDeleteFailed(e.getMessage());
        }
    }

    /**
     * Removes an event and its stored plays without contacting the server, synchronously on the
     * caller's thread. Files go first, so if file removal throws, the database stays unchanged and
     * the failure callback fires.
     */
    public void deleteEventLocally(FootballEvent event, EventDeleteCallback callback) {
        try {
            String eventGuid = event.getGuid();

            // First, delete physical files from disk
            mediaManager.deleteEventMediaFiles(eventGuid);

            // Then, remove data from database
            try (Realm realm = Realm.getDefaultInstance()) {
                // One transaction covers both deletions, so plays and event are removed together
                // or not at all; plays match on footballEventGuid, the event on guid, and zero
                // matches are a no-op.
                realm.executeTransaction(r -> {
                    // 1. Delete plays associated with this event
                    RealmResults<FootballPlay> plays = r.where(FootballPlay.class)
                            .equalTo("footballEventGuid", eventGuid)
                            .findAll();
                    plays.deleteAllFromRealm();

                    // 2. Delete the event itself
                    RealmResults<FootballEvent> events = r.where(FootballEvent.class)
                            .equalTo("guid", eventGuid)
                            .findAll();
                    events.deleteAllFromRealm();
                });

                XLog.d("Event permanently deleted from database: " + eventGuid);
                callback.onEventDeleted();
            }
        } catch (Exception e) {
            XLog.e("Failed to delete event from database", e);
            callback.onEventDeleteFailed(e.getMessage());
        }
    }
}
