/*
 * Tests the two record screens, Camera1PreviewActivity and Camera2PreviewActivity, against a
 * connected host. setUp connects to the host, makes a stored event the tracker's current event,
 * and waits until the app's socket to the host is open. A typical test opens a screen, reads the
 * guid of the play PlayCreationService has prepared, and records a take through TestSupport. It
 * then checks Realm, the host's record of the play and the video file. Other tests cover a play
 * finishing after its screen is gone, edits shared with a peer socket, and the advanced capture
 * dialog.
 */
package com.beltaza.rck.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;
import com.beltaza.rck.model.sharedRecording.SharedRecordingData;
import com.beltaza.rck.view.recordControls.AdvancedCaptureDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.services.EventTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import host.HostStandIn;
import io.realm.Realm;

/** J7, J10: the record screens (FriendlyElec, VIM4) record a coded play through the host's socket and save it with its video. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {
    /**
     * Guid of the event every test records into; the peer socket joins the same event.
     */
    private static final String EVENT = "00000000-0000-4000-8000-000000000001";
    private RCKApplication app;
    private HostStandIn host;
    /**
     * Holds whichever screen a test opened, so tearDown can close it.
     */
    private ActivityController<? extends PreviewActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
        host = TestSupport.connectedToHost(app, 0);
        EventTracker.getInstance().setCurrentEvent(TestSupport.storeEvent(EVENT, "Home game", 1_765_562_400_000L));
        // Recording goes through the host's socket, so no test may begin before it is open.
        TestSupport.await(() -> TestSupport.socketOpen(app));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.stopServices(app);
        host.stop();
    }

    /** The FriendlyElec record screen for the current event, its camera delivering frames. */
    private Camera1PreviewActivity openFriendlyElecScreen() throws Exception {
        // Storing the controller lets tearDown close this screen. Opening another screen replaces
        // it, leaving the earlier one to the test.
        ActivityController<Camera1PreviewActivity> friendlyElec = TestSupport.friendlyElecScreen(app);
        controller = friendlyElec;
        return friendlyElec.get();
    }

    /** The video file of the play, which the record screen has finished. */
    private File videoOf(String playGuid) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // finishedCreating is asserted first, so the file is looked at only for a play the
            // screen has completed.
            assertTrue(realm.where(FootballPlay.class).equalTo("guid", playGuid).findFirst().getFinishedCreating());
        }
        return TestSupport.videoOf(app, playGuid);
    }

    @Test
    public void recordsACodedPlayThroughTheHostAndSavesIt() throws Exception {
        Camera1PreviewActivity activity = openFriendlyElecScreen();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRecord).getVisibility());
        assertTrue(activity.isCameraConnected());

        // The screen prepares a play as soon as it opens; Realm and the host are checked under its
        // guid.
        String playGuid = app.getPlayCreationService().getCurrentPlayData().getPlayGuid().toString();
        // a play with no down yet takes the one picked
        try (Realm realm = Realm.getDefaultInstance()) {
            // The down is cleared so that the radio choice below is the value saved.
            realm.executeTransaction(r -> r.where(FootballPlay.class).equalTo("guid", playGuid).findFirst().setDownId(null));
        }
        activity.findViewById(R.id.downView).findViewById(R.id.radioDown3).performClick();

        TestSupport.recordATake(app, activity);
        File thumbnails = new File(host.dataDir(), playGuid);
        // Done when recording has stopped, the host has the play, and the host's data directory
        // has a directory named after the play.
        TestSupport.await(() -> !activity.isRecordingVideo() && host.play(playGuid) != null && thumbnails.isDirectory());

        assertTrue(videoOf(playGuid).length() > 0);
        try (Realm realm = Realm.getDefaultInstance()) {
            // The down picked before the take, 3, is stored on the play.
            assertEquals(Integer.valueOf(3), realm.where(FootballPlay.class).equalTo("guid", playGuid).findFirst().getDownId());
        }
        assertNotNull(host.play(playGuid));
        assertTrue(thumbnails.isDirectory());
    }

    @Test
    public void aPlayFinishesAfterItsScreenIsLeftAndAReopenedScreenRecordsAgain() throws Exception {
        Camera1PreviewActivity activity = openFriendlyElecScreen();
        String playGuid = app.getPlayCreationService().getCurrentPlayData().getPlayGuid().toString();
        // the thumbnail work of the take waits until its screen is gone
        CountDownLatch screenGone = new CountDownLatch(1);
        ((Handler) TestSupport.field(app.getPlayCreationService(), "mBackgroundHandler")).post(() -> {
            // Posted before the take, this task blocks the background handler's thread. Anything
            // queued behind it waits until countDown.
            try {
                screenGone.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        });
        TestSupport.recordATake(app, activity);
        TestSupport.await(() -> !activity.isRecordingVideo());
        // The screen is destroyed while its play's work is still held back, so finishing must not
        // depend on the activity.
        controller.pause().stop().destroy();
        screenGone.countDown();
        // Releasing the latch lets the queued work run; finishedCreating must become true with no
        // screen present.
        TestSupport.await(() -> finished(playGuid));
        assertTrue(finished(playGuid));

        // the new screen hears each START of the host once, so it records
        TestSupport.recordATake(app, openFriendlyElecScreen());
    }

    /**
     * Opens and closes its own Realm instance per call, so it can be polled from an await
     * condition.
     */
    private static boolean finished(String playGuid) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(FootballPlay.class).equalTo("guid", playGuid).findFirst().getFinishedCreating();
        }
    }

    @Test
    public void sharesTheCurrentPlaysEditsWithTheOtherCamerasOfTheEvent() throws Exception {
        Camera1PreviewActivity activity = openFriendlyElecScreen();
        String playGuid = app.getPlayCreationService().getCurrentPlayData().getPlayGuid().toString();
        // The peer's listener may run on another thread, so the list must allow writes while the
        // test reads it.
        List<String> heardByPeer = new CopyOnWriteArrayList<>();
        // A second socket on the same event takes the place of another camera and collects every
        // message it hears.
        okhttp3.WebSocket peer = TestSupport.peerSocket(host, EVENT, heardByPeer);

        View down = activity.findViewById(R.id.downView);
        down.findViewById(R.id.radioDown2).performClick();
        // Choosing down 2 is broadcast; the first message naming the play carries KEY_DOWN_ID 2 in
        // its data object.
        TestSupport.await(() -> heardByPeer.stream().anyMatch(m -> m.contains(playGuid)));
        JsonObject edit = JsonParser.parseString(heardByPeer.stream().filter(m -> m.contains(playGuid)).findFirst().get()).getAsJsonObject();
        assertEquals(2, edit.getAsJsonObject("data").get(SharedRecordingData.KEY_DOWN_ID).getAsInt());

        // the peer's own edit of the same play: fourth down
        edit.addProperty("sender", UUID.randomUUID().toString());
        // Resent with a new sender and down 4, the message must check radioDown4 and set the
        // current play's down to 4.
        edit.getAsJsonObject("data").addProperty(SharedRecordingData.KEY_DOWN_ID, 4);
        peer.send(edit.toString());
        RadioButton fourth = down.findViewById(R.id.radioDown4);
        TestSupport.await(fourth::isChecked);
        assertTrue(fourth.isChecked());
        assertEquals(Integer.valueOf(4), app.getPlayCreationService().getCurrentPlayData().getDownId());
        // 1000 is the WebSocket normal-closure code.
        peer.close(1000, null);
    }

    @Test
    public void advancedCaptureAfterAStopSavesBothPlays() throws Exception {
        // Advanced capture is switched on before the screen opens. commit writes it synchronously,
        // so the screen sees it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.prefs_key_advanced_capture), true).commit();
        Camera1PreviewActivity activity = openFriendlyElecScreen();
        String takenGuid = app.getPlayCreationService().getCurrentPlayData().getPlayGuid().toString();

        TestSupport.recordATake(app, activity);
        // With advanced capture, stopping the take opens AdvancedCaptureDialog.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AdvancedCaptureDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Read after the dialog appears, this is already the next play's guid, not the taken
        // one's.
        String nextGuid = app.getPlayCreationService().getCurrentPlayData().getPlayGuid().toString();
        // The dialog splits its answers: the penalty goes to the taken play and the down to the
        // next play.
        dialog.findViewById(R.id.penaltyToggleLastPlay).findViewById(R.id.radioYes).performClick();
        dialog.findViewById(R.id.downViewNextPlay).findViewById(R.id.radioDown3).performClick();
        dialog.findViewById(R.id.btnDone).performClick();
        TestSupport.await(() -> !dialog.isShowing());

        try (Realm realm = Realm.getDefaultInstance()) {
            assertTrue(realm.where(FootballPlay.class).equalTo("guid", takenGuid).findFirst().getPenalty());
            assertEquals(Integer.valueOf(3), realm.where(FootballPlay.class).equalTo("guid", nextGuid).findFirst().getDownId());
        }
    }

    @Test
    public void vim4ScreenRecordsAPlayWithItsVideo() throws Exception {
        // Camera2PreviewActivity must show the same record and down controls before its take.
        ActivityController<Camera2PreviewActivity> vim4 = TestSupport.vim4Screen(app);
        controller = vim4;
        Camera2PreviewActivity activity = vim4.get();
        assertTrue(activity.isCameraConnected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRecord).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downView).getVisibility());
        String playGuid = app.getPlayCreationService().getCurrentPlayData().getPlayGuid().toString();

        TestSupport.recordATake(app, activity);
        TestSupport.await(() -> !activity.isRecordingVideo() && host.play(playGuid) != null);

        assertTrue(videoOf(playGuid).length() > 0);
    }
}
