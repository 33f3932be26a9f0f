package com.beltaza.rck.services;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.model.FootballEvent;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

/**
 * FootballEventService is responsible for managing football event entities.
 * It provides methods for creating, inserting, and updating football events
 * to be stored in a Realm database.
 */
public class FootballEventService {

    /**
     * Supplied by the caller, who owns its lifecycle and thread. Returned results are valid only
     * while it stays open.
     */
    private Realm realm;

    /**
     * Constructs a new FootballEventService instance.
     *
     * @param realm the Realm instance to be used for database operations
     */
    public FootballEventService(Realm realm) {
        this.realm = realm;
    }

    public int getLastRevision() {
        return 0;
    }

    /**
     * Creates a new football event entity based on the provided event data.
     * If an event with the same GUID already exists, it updates the existing event.
     *
     * @param event the FootballEvent object containing the data to be added or updated
     * @return the newly created or updated FootballEvent, or null if the Realm instance is null
     */
    public FootballEvent createNewEvent(final FootballEvent event) {
        if (realm == null) {
            XLog.e("FootballEventService:createNewEvent => Realm is null !!!!");
            return null;
        }
        final FootballEvent footballEvent = realm.where(FootballEvent.class).equalTo("guid", event.getGuid()).findFirst();
        if (footballEvent != null) {
            // Updates the managed row in place. Hosted and the media flags keep their stored
            // values here.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    footballEvent.setName(event.getName());
                    footballEvent.setDate(event.getDate());
                    footballEvent.setDeleted(event.getDeleted());
                    footballEvent.setCreatedAt(event.getCreatedAt());
                    footballEvent.setEventTypeId(event.getEventTypeId());
                    footballEvent.setHeadless(event.getHeadless());
                    footballEvent.setId(event.getId());
                    footballEvent.setRevision(event.getRevision());
                    footballEvent.setTeamId(event.getTeamId());
                    footballEvent.setUpdatedAt(event.getUpdatedAt());
                    realm.insertOrUpdate(footballEvent);
                }
            });
        } else {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The guid is the primary key. createObject would throw on a duplicate, which
                    // this branch avoids.
                    FootballEvent footballEvent = realm.createObject(FootballEvent.class, event.getGuid());
                    footballEvent.setName(event.getName());
                    footballEvent.setDate(event.getDate());
                    footballEvent.setDeleted(event.getDeleted());
                    footballEvent.setCreatedAt(event.getCreatedAt());
                    footballEvent.setEventTypeId(event.getEventTypeId());
                    footballEvent.setHeadless(event.getHeadless());
                    footballEvent.setId(event.getId());
                    footballEvent.setRevision(event.getRevision());
                    footballEvent.setTeamId(event.getTeamId());
                    footballEvent.setUpdatedAt(event.getUpdatedAt());
                    realm.insertOrUpdate(footballEvent);
                }
            });
        }
        // Re-queried so the caller gets the managed object.
        return realm.where(FootballEvent.class).equalTo("guid", event.getGuid()).findFirst();
    }

    /**
     * Inserts or updates a list of football events in the Realm database.
     * If an event with the same GUID already exists, it updates the existing event.
     * Otherwise, it inserts the new event into the database.
     *
     * @param events the list of FootballEvent objects to be inserted or updated
     */
    public void insertOrUpdateEvents(final List<FootballEvent> events) {
        // One transaction for the whole list, so either every event is saved or none is. This must
        // not be called while a transaction is already open on this Realm.
        realm.executeTransaction(realm -> {
            for (FootballEvent event : events) {
                FootballEvent existingEvent = realm.where(FootballEvent.class)
                        .equalTo("guid", event.getGuid())
                        .findFirst();
                // The existing row is patched field by field so local-only data such as
                // allMediaDeleted and plays survive. insertOrUpdate of the unmanaged server object
                // would overwrite every field.
                if (existingEvent != null) {
                    existingEvent.setId(event.getId());
                    existingEvent.setName(event.getName());
                    existingEvent.setDeleted(event.getDeleted());
                    existingEvent.setTeamId(event.getTeamId());
                    existingEvent.setEventTypeId(event.getEventTypeId());
                    existingEvent.setRevision(event.getRevision());
                    existingEvent.setDate(event.getDate());
                    existingEvent.setCreatedAt(event.getCreatedAt());
                    existingEvent.setUpdatedAt(event.getUpdatedAt());
                    existingEvent.setHosted(event.getHosted());
                    existingEvent.setHeadless(event.getHeadless());
                    realm.insertOrUpdate(existingEvent);
                } else {
                    realm.insertOrUpdate(event);
                }
            }
        });
    }

    /**
     * Retrieves a list of events that have videos or images on disk.
     *
     * @param eventGuid the GUID of the event to exclude from the search
     * @return a RealmResults object containing the events with videos or images on disk
     */
    public RealmResults<FootballEvent> getEventsWithMediaOnDisk(String eventGuid) {
        // Finds events other than eventGuid, not yet purged, with at least one image or rendition
        // file still on disk, oldest first. A list-link condition matches if any element matches.
        RealmQuery<FootballEvent> query = realm.where(FootballEvent.class)
                .notEqualTo("guid", eventGuid)
                .equalTo("allMediaDeleted", false)
                .beginGroup()
                .equalTo("plays.images.fileDeleted", false)
                .or()
                .equalTo("plays.videos.renditions.fileDeleted", false);

        return query.endGroup()
                .sort("date", Sort.ASCENDING)
                .findAll();
    }

    /**
     * Retrieves a list of deleted events that have not been purged.
     *
     * @return a RealmResults object containing the deleted events that have not been purged
     */
    public RealmResults<FootballEvent> getDeletedEventsNotPurged() {
        // Events deleted on the server whose local media has not yet been purged.
        return realm.where(FootballEvent.class)
                .equalTo("deleted",true)
                .equalTo("allMediaDeleted", false)
                .findAll();
    }


    public RealmResults<FootballEvent> getNonDeletedEvents() {
        // Newest first.
        return realm.where(FootballEvent.class)
                .equalTo("deleted",false)
                .sort("date", Sort.DESCENDING)
                .findAll();
    }

    /**
     * Sets only the purged flag and leaves files alone. An unknown guid does nothing.
     */
    public void markEventPurged(String eventGuid) {
        FootballEvent event = realm.where(FootballEvent.class)
                .equalTo("guid",eventGuid)
                .findFirst();
        if (event != null) {
            realm.executeTransaction(realm -> {
                event.setAllMediaDeleted(true);
            });
        }
    }

}
