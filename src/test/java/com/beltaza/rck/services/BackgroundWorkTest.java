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
import com.beltaza.rck.model.InternalRecordingData;
import com.beltaza.rck.services.Sync.IncompleteUploadsService;
import com.beltaza.rck.services.ReachableService;
import com.beltaza.rck.view.Camera1PreviewActivity;
import com.beltaza.rck.view.Camera2PreviewActivity;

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
import java.lang.reflect.Field;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.HostStandIn;
import io.realm.Realm;

import static org.robolectric.Shadows.shadowOf;

/** J11 upload sync, J12 remote preview, J17 media purge, as the running app joins them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    private static final String EVENT = "00000000-0000-4000-8000-000000000001";
    /**
     * A feature mask with only one bit set, 32, so remote preview is the feature the host
     * advertises.
     */
    private static final int REMOTE_PREVIEW = 32;
    private RCKApplication app;
    private HostStandIn host;

    @Before
    public void setUp() throws Exception {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
        // a disk with room, so the disk check only purges what is marked deleted
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
        host = TestSupport.connectedToHost(app, REMOTE_PREVIEW);
        // Each test starts with EVENT as the current event, dated 1,000 ms.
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
            // With no previous play, a new play is created for the event and the app's user, with
            // one image and one video record.
            FootballPlay play = plays.createFootballPlay(null, event, app.getRckUser(), 14, false);
            // The files are written at the paths FileManager gives for the play's media, so the
            // upload finds non-empty files to send.
            Files.writeString(new File(app.getFileManager().getFilePathForImage(play.getImages().first())).toPath(), "jpeg");
            Files.writeString(new File(app.getFileManager().getFilePathForVideo(play.getVideos().first())).toPath(), "mp4");
            // Only finished plays are counted for upload.
            plays.markPlayFinished(play.getGuid());
            // The guid string is returned because the play object belongs to a Realm that closes
            // when this block ends.
            return play.getGuid();
        }
    }

    /**
     * Opens and closes a Realm on each call, so every poll reads the latest stored state. The play
     * must exist, since findFirst's result is used directly.
     */
    private static boolean synced(String playGuid) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(FootballPlay.class).equalTo("guid", playGuid).findFirst().getSynced();
        }
    }

    @Test
    public void uploadsARecordedPlayWithItsMediaAndRetriesAfterAServerError() throws Exception {
        // The current play's guid is read before recording; the host stores the upload under that
        // name.
        ActivityController<Camera1PreviewActivity> screen = TestSupport.friendlyElecScreen(app);
        String guid = app.getPlayCreationService().getCurrentPlayData().getPlayGuid().toString();
        // Counts, through getPTU, the plays of EVENT still to upload.
        IncompleteUploadsService uploads = new IncompleteUploadsService(EVENT);

        TestSupport.recordATake(app, screen.get());
        // the screen stops on the host's STOP; the sync removes the local file once the host has it,
        // so a second name keeps the recording's bytes
        Path video = Path.of(((InternalRecordingData) TestSupport.field(screen.get(), "recordingData")).getVideoPath());
        Path recorded = Files.createLink(video.resolveSibling("recorded"), video);
        // The host fails the next request once. failuresLeft reaching 0 while the play still
        // arrives shows the upload was retried.
        host.failNext(1);
        // The host keeps a play's files in a directory named by the play's guid.
        File received = new File(host.dataDir(), guid);
        // Done only when nothing is left to upload, the host's play has both videos and images,
        // and exactly two files have arrived.
        TestSupport.await(() -> uploads.getPTU() == 0 && host.play(guid) != null && host.play(guid).has("videos")
                && host.play(guid).has("images") && received.list() != null && received.list().length == 2);
        screen.pause().stop().destroy();

        assertEquals(0, host.failuresLeft());
        assertEquals(0, uploads.getPTU());
        assertTrue(synced(guid));
        assertEquals(2, received.list().length);
        assertTrue(host.play(guid).has("images") && host.play(guid).has("videos"));
        // The recorded bytes are non-empty, and the received video has the same size, so the whole
        // file was sent.
        assertTrue(Files.size(recorded) > 0);
        assertEquals(Files.size(recorded), new File(received, video.getFileName().toString()).length());
    }

    @Test
    public void aPostedPlayWithOnlyItsImageStillUploadsTheImage() throws Exception {
        String guid = finishedPlayWithMedia(EVENT);
        try (Realm realm = Realm.getDefaultInstance()) {
            // Clearing the play's video list in a transaction leaves the play with its image link
            // only.
            realm.executeTransaction(r -> r.where(FootballPlay.class).equalTo("guid", guid).findFirst().getVideos().clear());
        }
        app.getUploadSyncManager().addFootballPlayPostDirectly(guid);
        File received = new File(host.dataDir(), guid);
        // Exactly one file, the image, arrives and the play is marked synced, so the missing video
        // does not hold the upload back.
        TestSupport.await(() -> received.list() != null && received.list().length == 1);
        assertTrue(synced(guid));
        assertEquals(1, received.list().length);
    }

    @Test
    public void recordScreensSendPreviewsWhenTheHostAsks() throws Exception {
        // a FriendlyElec box whose camera gives nothing: the signal-lost image
        ActivityController<Camera1PreviewActivity> screen = Robolectric.buildActivity(Camera1PreviewActivity.class,
                new Intent(app, Camera1PreviewActivity.class)).setup();
        // The host writes each preview it receives to preview/preview.jpg in its data directory.
        File preview = new File(host.dataDir(), "preview/preview.jpg");
        TestSupport.await(preview::exists);
        screen.pause().stop().destroy();
        assertTrue(preview.exists());
        // The signal-lost bytes are kept so the VIM4 preview can be told apart from them.
        byte[] signalLost = Files.readAllBytes(preview.toPath());

        // a VIM4 box whose camera runs: a preview frame of its pipeline
        ActivityController<Camera2PreviewActivity> vim4 = TestSupport.vim4Screen(app);
        // Waits until the file content differs, meaning the VIM4 screen wrote its own frame.
        TestSupport.await(() -> !Arrays.equals(signalLost, bytesOf(preview)));
        vim4.pause().stop().destroy();
        assertFalse(Arrays.equals(signalLost, bytesOf(preview)));

        // with the host not answering, the previews taken meanwhile are not kept on the disk
        app.getReachableService().shutDown();
        Field lastResponse = ReachableService.class.getDeclaredField("lastResponseDateTime");
        lastResponse.setAccessible(true);
        lastResponse.set(app.getReachableService(), null);
        ActivityController<Camera1PreviewActivity> offline = Robolectric.buildActivity(Camera1PreviewActivity.class,
                new Intent(app, Camera1PreviewActivity.class)).setup();
        // Advances the main looper 12 seconds in 1-second steps, with 50 ms of real sleep after
        // each, so work posted for those ticks can run.
        for (int second = 0; second < 12; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        offline.pause().stop().destroy();
        // The app's preview directory must be empty once the offline screen is gone.
        assertEquals(0, new File(app.getFileManager().getPreviewPath()).list().length);
    }

    /**
     * A read failure gives an empty array, so polling the file never throws.
     */
    private static byte[] bytesOf(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }

    @Test
    public void purgesEveryDeletedEventInOneRunOfTheDiskWatch() throws Exception {
        List<String> deleted = List.of("00000000-0000-4000-8000-000000000002",
                "00000000-0000-4000-8000-000000000003", "00000000-0000-4000-8000-000000000004");
        List<File> videos = new ArrayList<>();
        for (String old : deleted) {
            // Each older event is dated 500 ms and gets one finished play with media on disk.
            TestSupport.storeEvent(old, "Practice", 500L);
            videos.add(TestSupport.videoOf(app, finishedPlayWithMedia(old)));
        }
        // All three events are marked deleted in one transaction.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> deleted.forEach(old ->
                    r.where(FootballEvent.class).equalTo("guid", old).findFirst().setDeleted(true)));
        }
        // The files exist before the purge, so their later absence shows the purge removed them.
        assertTrue(videos.stream().allMatch(File::exists));

        // the disk watch's timer comes due once in fifteen seconds; the clock then stands still
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The purge runs on another thread after the looper advance, so real time is polled for up
        // to 10 s in 20 ms steps. The asserts after the loop fail if the deadline passes.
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
            // An event counts as purged once its allMediaDeleted flag is set.
            return realm.where(FootballEvent.class).equalTo("guid", eventGuid).findFirst().getAllMediaDeleted();
        }
    }
}
