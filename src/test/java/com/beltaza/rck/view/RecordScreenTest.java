package com.beltaza.rck.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.services.EventTracker;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;

import host.HostStandIn;
import io.realm.Realm;

/** J7, J10: the FriendlyElec record screen records a coded play through the host's socket and saves it. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {
    private RCKApplication app;
    private HostStandIn host;
    private ActivityController<? extends PreviewActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
        host = TestSupport.startHost(0);
        TestSupport.storeUser();
        app.refreshRCKUser();
        TestSupport.await(() -> app.getBeltaZaLANService() != null && app.getReachableService().isConnected());
        EventTracker.getInstance().setCurrentEvent(TestSupport.storeEvent("00000000-0000-4000-8000-000000000001", "Home game", 1_765_562_400_000L));
        TestSupport.await(() -> socketOpen(app));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.stopServices(app);
        host.stop();
    }

    private static boolean socketOpen(RCKApplication app) {
        try {
            WebSocket ws = (WebSocket) TestSupport.field(app.getWebSocketService(), "ws");
            return ws != null && ws.getState() == WebSocketState.OPEN;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void recordsACodedPlayThroughTheHostAndSavesIt() throws Exception {
        ActivityController<Camera1PreviewActivity> friendlyElec = Robolectric.buildActivity(Camera1PreviewActivity.class,
                new Intent(app, Camera1PreviewActivity.class)).setup();
        controller = friendlyElec;
        Camera1PreviewActivity activity = friendlyElec.get();
        SurfaceView surface = (SurfaceView) activity.surfaceContainer.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Camera camera = (Camera) TestSupport.field(activity, "camera");
        for (int frame = 0; frame < 30; frame++) shadowOf(camera).invokePreviewCallback(new byte[16]);
        View record = activity.findViewById(R.id.btnRecord);
        assertEquals(View.VISIBLE, record.getVisibility());
        assertTrue(activity.isCameraConnected());

        activity.findViewById(R.id.downView).findViewById(R.id.radioDown3).performClick();
        String playGuid = app.getPlayCreationService().getCurrentPlayData().getPlayGuid().toString();

        record.performClick();
        TestSupport.await(activity::isRecordingVideo);
        assertTrue(activity.isRecordingVideo());

        Thread.sleep(300);
        record.performClick();
        File thumbnails = new File(host.dataDir(), playGuid);
        TestSupport.await(() -> !activity.isRecordingVideo() && host.play(playGuid) != null && thumbnails.isDirectory());

        try (Realm realm = Realm.getDefaultInstance()) {
            FootballPlay play = realm.where(FootballPlay.class).equalTo("guid", playGuid).findFirst();
            assertTrue(play.getFinishedCreating());
            assertEquals(Integer.valueOf(3), play.getDownId());
        }
        assertNotNull(host.play(playGuid));
        assertTrue(thumbnails.isDirectory());
    }

    @Test
    public void vim4ScreenReachesPreviewOnTheCameraAndShowsItsControls() throws Exception {
        ShadowBuild.setModel("VIM4");
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);

        ActivityController<Camera2PreviewActivity> vim4 = Robolectric.buildActivity(Camera2PreviewActivity.class,
                new Intent(app, Camera2PreviewActivity.class)).setup();
        controller = vim4;
        Camera2PreviewActivity activity = vim4.get();
        SurfaceView surface = (SurfaceView) activity.surfaceContainer.getChildAt(0);
        // Robolectric's holder has no surface; the display's holder gives one of its frame size
        SurfaceHolder display = new ShadowSurfaceView.FakeSurfaceHolder() {
            private final Surface window = new Surface(new SurfaceTexture(0));

            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 1280, 720);
            }

            @Override
            public Surface getSurface() {
                return window;
            }
        };
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(display);
        }
        View record = activity.findViewById(R.id.btnRecord);
        TestSupport.await(() -> activity.isCameraConnected() && record.getVisibility() == View.VISIBLE);

        assertTrue(activity.isCameraConnected());
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downView).getVisibility());
    }
}
