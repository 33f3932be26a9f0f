package com.beltaza.rck.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.services.Sync.IncompleteUploadsService;
import com.beltaza.rck.view.Camera1PreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.HostStandIn;
import io.realm.Realm;

import static org.robolectric.Shadows.shadowOf;

/** J11 upload sync, J12 remote preview, J17 media purge, as the running app joins them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    private static final String EVENT = "00000000-0000-4000-8000-000000000001";
    private static final int REMOTE_PREVIEW = 32;
    private RCKApplication app;
    private HostStandIn host;

    @Before
    public void setUp() throws Exception {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
        // a disk with room, so the disk check only purges what is marked deleted
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
        host = TestSupport.connectedToHost(app, REMOTE_PREVIEW);
        EventTracker.getInstance().setCurrentEvent(TestSupport.storeEvent(EVENT, "Home game", 1_000L));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServices(app);
        host.stop();
    }

    /** A finished play of the event, with its thumbnail and video on disk, as the record screen leaves it. */
    private String finishedPlayWithMedia(String eventGuid) throws Exception {
        try (Realm realm = Realm.getDefaultInstance()) {
            FootballEvent event = realm.where(FootballEvent.class).equalTo("guid", eventGuid).findFirst();
            FootballPlayService plays = new FootballPlayService(realm);
            FootballPlay play = plays.createFootballPlay(null, event, app.getRckUser(), 14, false);
            Files.writeString(new File(app.getFileManager().getFilePathForImage(play.getImages().first())).toPath(), "jpeg");
            Files.writeString(new File(app.getFileManager().getFilePathForVideo(play.getVideos().first())).toPath(), "mp4");
            plays.markPlayFinished(play.getGuid());
            return play.getGuid();
        }
    }

    private static boolean synced(String playGuid) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(FootballPlay.class).equalTo("guid", playGuid).findFirst().getSynced();
        }
    }

    @Test
    public void uploadsAFinishedPlayWithItsMediaAndRetriesAfterAServerError() throws Exception {
        String guid = finishedPlayWithMedia(EVENT);
        IncompleteUploadsService uploads = new IncompleteUploadsService(EVENT);
        assertEquals(1, uploads.getPTU());
        host.failNext(1);

        app.getUploadSyncManager().addFootballPlayPostDirectly(guid);
        File received = new File(host.dataDir(), guid);
        TestSupport.await(() -> uploads.getPTU() == 0 && host.play(guid) != null && host.play(guid).has("videos")
                && host.play(guid).has("images") && received.list() != null && received.list().length == 2);

        assertEquals(0, host.failuresLeft());
        assertEquals(0, uploads.getPTU());
        assertTrue(synced(guid));
        assertEquals(2, received.list().length);
        assertTrue(host.play(guid).has("images") && host.play(guid).has("videos"));
    }

    @Test
    public void recordScreenSendsPreviewsWhenTheHostAsks() throws Exception {
        ActivityController<Camera1PreviewActivity> screen = Robolectric.buildActivity(Camera1PreviewActivity.class,
                new Intent(app, Camera1PreviewActivity.class)).setup();
        File previews = new File(host.dataDir(), "preview");
        TestSupport.await(() -> previews.list() != null && previews.list().length > 0);
        screen.pause().stop().destroy();
        assertTrue(previews.list().length > 0);
    }

    @Test
    public void purgesEveryDeletedEventInOneRunOfTheDiskWatch() throws Exception {
        List<String> deleted = List.of("00000000-0000-4000-8000-000000000002",
                "00000000-0000-4000-8000-000000000003", "00000000-0000-4000-8000-000000000004");
        List<File> videos = new ArrayList<>();
        for (String old : deleted) {
            TestSupport.storeEvent(old, "Practice", 500L);
            String guid = finishedPlayWithMedia(old);
            try (Realm realm = Realm.getDefaultInstance()) {
                videos.add(new File(app.getFileManager().getFilePathForVideo(
                        realm.where(FootballPlay.class).equalTo("guid", guid).findFirst().getVideos().first())));
            }
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> deleted.forEach(old ->
                    r.where(FootballEvent.class).equalTo("guid", old).findFirst().setDeleted(true)));
        }
        assertTrue(videos.stream().allMatch(File::exists));

        // the disk watch's timer comes due once in fifteen seconds; the clock then stands still
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        long end = System.currentTimeMillis() + 10_000;
        while (!(deleted.stream().allMatch(BackgroundWorkTest::purged) && videos.stream().noneMatch(File::exists))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(deleted.stream().allMatch(BackgroundWorkTest::purged));
        assertTrue(videos.stream().noneMatch(File::exists));
    }

    private static boolean purged(String eventGuid) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(FootballEvent.class).equalTo("guid", eventGuid).findFirst().getAllMediaDeleted();
        }
    }
}
