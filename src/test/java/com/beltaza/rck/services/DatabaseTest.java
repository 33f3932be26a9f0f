/*
 * Exercises the database services directly on Realm. It checks events inserted or updated by guid
 * and listed newest first, and plays linked to their event, image and video in both directions. It
 * also checks that plays are stored even when their event is not, and how plays and media still to
 * upload are counted. Each test stores its fixtures through TestSupport, then opens one Realm in
 * try-with-resources and builds the service on it, so assertSame can compare objects from that
 * instance.
 */
package com.beltaza.rck.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beltaza.rck.TestSupport;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.RCKUser;
import com.beltaza.rck.model.sharedRecording.SharedRecordingData;
import com.beltaza.rck.services.Sync.IncompleteUploadsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmResults;

/** The app's database services on the Realm stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void eventsAreStoredUpdatedInPlaceAndListedNewestFirst() {
        // The two dates, 1,000 and 2,000 ms, give the expected order: "new" first, then "old".
        TestSupport.storeEvent("old", "Old game", 1_000L);
        TestSupport.storeEvent("new", "New game", 2_000L);

        try (Realm realm = Realm.getDefaultInstance()) {
            FootballEventService events = new FootballEventService(realm);
            FootballEvent old = realm.where(FootballEvent.class).equalTo("guid", "old").findFirst();
            // A local-only flag is set before the server's update arrives, to check that the
            // update keeps it.
            realm.executeTransaction(r -> old.setAllMediaDeleted(true));

            // An unmanaged event with the existing guid "old" and revision 2, as a server update
            // would carry it; insertOrUpdateEvents matches it by guid.
            FootballEvent renamed = new FootballEvent();
            renamed.setGuid("old");
            renamed.setName("Renamed");
            renamed.setDate(new Date(1_000L));
            renamed.setDeleted(false);
            renamed.setRevision(2);
            events.insertOrUpdateEvents(List.of(renamed));

            RealmResults<FootballEvent> listed = events.getNonDeletedEvents();
            assertEquals(2, listed.size());
            assertEquals("new", listed.get(0).getGuid());
            // The update changed the stored object in place. The earlier reference is the one
            // listed, and it already shows the new name.
            assertSame(old, listed.get(1));
            assertEquals("Renamed", old.getName());
            assertTrue("local-only fields survive the server's update", old.getAllMediaDeleted());
            // Exactly one row with guid "old", so the update did not add a second row.
            assertEquals(1, realm.where(FootballEvent.class).equalTo("guid", "old").findAll().size());
        }
    }

    @Test
    public void playsAreLinkedToTheirEventAndMediaBothWays() {
        RCKUser user = TestSupport.storeUser();
        FootballEvent event = TestSupport.storeEvent("e1", "Game", 1_000L);

        try (Realm realm = Realm.getDefaultInstance()) {
            FootballPlayService plays = new FootballPlayService(realm);
            FootballPlay first = plays.createFootballPlay(null, event, user, 14, false);
            FootballPlay stored = realm.where(FootballPlay.class).equalTo("guid", first.getGuid()).findFirst();
            // Passing the stored first play as the previous one makes the second play follow it,
            // with play number one higher.
            FootballPlay second = plays.createFootballPlay(stored, event, user, 14, false);

            assertEquals(2, event.getPlays().size());
            assertSame(event, stored.getEvents().first());
            // Each play gets one image, and the image's own play list points back to the same
            // stored play; the video does the same.
            assertEquals(1, stored.getImages().size());
            assertSame(stored, stored.getImages().first().getFootballPlays().first());
            assertSame(stored, stored.getVideos().first().getFootballPlays().first());
            assertEquals(second.getGuid(), plays.getLatestPlay(event).getGuid());
            assertEquals(stored.getPlayNumber() + 1, (int) plays.getLatestPlay(event).getPlayNumber());

            // copyFromRealm gives a detached copy: setting 77 on it leaves the stored play
            // unchanged, and the copy has no events list.
            FootballPlay detached = realm.copyFromRealm(stored);
            detached.setPlayNumber(77);
            assertFalse(stored.getPlayNumber() == 77);
            assertNull(detached.getEvents());

            // Deleting by guid removes the play from its event's list and from the store.
            plays.deletePlay(second.getGuid());
            assertEquals(1, event.getPlays().size());
            assertNull(realm.where(FootballPlay.class).equalTo("guid", second.getGuid()).findFirst());
        }
    }

    @Test
    public void newPlaysAreStoredWithTheirImageAndVideoWhenTheirEventIsNotStored() {
        RCKUser user = TestSupport.storeUser();
        // This event is never written to the database; the peer's recording data names it by guid
        // with a random play guid.
        FootballEvent notStored = new FootballEvent();
        notStored.setGuid("00000000-0000-4000-8000-0000000000ff");
        SharedRecordingData fromPeer = new SharedRecordingData();
        fromPeer.setPlayGuid(UUID.randomUUID());
        fromPeer.setEventGuid(UUID.fromString(notStored.getGuid()));

        try (Realm realm = Realm.getDefaultInstance()) {
            FootballPlayService plays = new FootballPlayService(realm);
            // Both ways of creating a play, from an unstored event and from a peer's recording
            // data, must return the stored play with one image and one video.
            for (FootballPlay play : List.of(plays.createFootballPlay(null, notStored, user, 14, false),
                    plays.createNewFootballPlay(fromPeer, user, 14, false))) {
                FootballPlay stored = realm.where(FootballPlay.class).equalTo("guid", play.getGuid()).findFirst();
                assertSame(stored, play);
                assertEquals(1, stored.getImages().size());
                assertEquals(1, stored.getVideos().size());
            }
        }
    }

    @Test
    public void ptuCountsFinishedPlaysWithMediaStillToUpload() {
        RCKUser user = TestSupport.storeUser();
        FootballEvent event = TestSupport.storeEvent("e1", "Game", 1_000L);
        IncompleteUploadsService uploads = new IncompleteUploadsService("e1");

        try (Realm realm = Realm.getDefaultInstance()) {
            FootballPlayService plays = new FootballPlayService(realm);
            FootballPlay play = plays.createFootballPlay(null, event, user, 14, false);
            // A new play is not counted until it is marked finished.
            assertEquals("an unfinished play is not counted", 0, uploads.getPTU());

            plays.markPlayFinished(play.getGuid());
            assertEquals(1, uploads.getPTU());
            assertEquals(List.of(play.getGuid()), uploads.getIncompleteFootballPlayGuids());
            // Image guids are not listed while the play itself is not synced; 3 is passed as it
            // stands.
            assertTrue("media waits for its play to be posted", uploads.getIncompleteFootballPlayImageGuids(3).isEmpty());

            FootballPlay stored = realm.where(FootballPlay.class).equalTo("guid", play.getGuid()).findFirst();
            // Once the play is synced, its image becomes listed for upload.
            plays.markPlaySynced(stored);
            assertEquals(List.of(stored.getImages().first().getGuid()), uploads.getIncompleteFootballPlayImageGuids(3));
            // Only when the image and the video are both synced does the count drop to 0. A play
            // stays counted until its record and all its media are synced.
            realm.executeTransaction(r -> {
                stored.getImages().first().setSynced(true);
                stored.getVideos().first().setSynced(true);
            });
            assertEquals(0, uploads.getPTU());
            assertTrue(uploads.getIncompleteFootballPlayGuids().isEmpty());
        }
    }
}
