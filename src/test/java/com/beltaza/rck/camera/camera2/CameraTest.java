/*
 * Checks the camera2 helpers against a Robolectric camera that offers 3840x2160, 1920x1080 and
 * 1280x720 outputs. The size test resizes the default display before each query and compares the
 * preview size chosen for it. The tracker test follows the connected state as the camera opens, as
 * frames stop and resume, and after stop.
 */
package com.beltaza.rck.camera.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.media.ImageReader;
import android.util.Size;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.Surface;

import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

/** The VIM4 camera parts on Robolectric's camera: preview sizes and the camera-status check. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private RCKApplication app;
    private CameraCharacteristics characteristics;

    @Before
    public void setUp() {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
        // attachCamera registers the three output sizes; the returned characteristics are what the
        // size queries read.
        characteristics = TestSupport.attachCamera(app, new Size(3840, 2160), new Size(1920, 1080), new Size(1280, 720));
    }

    private Size previewSizeOn(int width, int height) {
        Display display = ShadowDisplay.getDefaultDisplay();
        // The same display object is resized on its shadow before each call, so each query sees
        // only the size set just before it.
        shadowOf(display).setRealWidth(width);
        shadowOf(display).setRealHeight(height);
        return CameraSizesKt.getPreviewOutputSize(display, characteristics, SurfaceHolder.class);
    }

    @Test
    public void previewSizeIsTheLargestThatFitsTheDisplayAndFullHd() {
        // 1280x800: 1920x1080 is too tall, so 1280x720. 2560x1440: 3840x2160 is over full HD, so
        // 1920x1080. 640x480: no offered size fits, and 1280x720, the smallest offered, is
        // returned.
        assertEquals(new Size(1280, 720), previewSizeOn(1280, 800));
        assertEquals(new Size(1920, 1080), previewSizeOn(2560, 1440));
        assertEquals(new Size(1280, 720), previewSizeOn(640, 480));
    }

    @Test
    public void trackerIsConnectedWhileFramesComeAndNotWithoutThem() throws Exception {
        // The tracker works on the app's camera manager, and start opens the camera.
        Camera2ConnectionTracker tracker = new Camera2ConnectionTracker(app.getRxCameraManager());
        tracker.start();
        TestSupport.await(tracker::isCameraConnected);
        assertTrue(tracker.isCameraConnected());
        // a camera that sends no frame is not connected, and is opened again
        TestSupport.await(() -> !tracker.isCameraConnected());
        assertFalse(tracker.isCameraConnected());
        // After dropping for lack of frames, the tracker must report connected again once the
        // camera is reopened.
        TestSupport.await(tracker::isCameraConnected);

        // The private imageReader is read by reflection. Ten empty frames are posted to its
        // surface 100 ms apart, so frames keep arriving for about a second.
        Surface frames = ((ImageReader) TestSupport.field(tracker, "imageReader")).getSurface();
        for (int frame = 0; frame < 10; frame++) {
            Canvas canvas = frames.lockCanvas(null);
            frames.unlockCanvasAndPost(canvas);
            Thread.sleep(100);
        }
        assertTrue(tracker.isCameraConnected());
        // stop clears the connected state at once, with no wait.
        tracker.stop();
        assertFalse(tracker.isCameraConnected());
    }
}
