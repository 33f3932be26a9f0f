package com.beltaza.rck;

import static org.robolectric.Shadows.shadowOf;

import android.media.ImageReader;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltaza.rck.view.AppLoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

import host.HostStandIn;

/**
 * The README's start command (not part of `mvn test`): starts the host stand-in with its
 * settings file and the app under Robolectric, set up for the stand-in's team, opens the
 * launcher, lets discovery and polling run for ten seconds, prints what the launcher shows and
 * stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.OnThisMachine.class)
public class StartApp {
    private static final int[] TEXTS = {R.id.txtVersion, R.id.txtTeamId, R.id.txtCameraId, R.id.txtAngle,
            R.id.txtDiskSpace, R.id.txtIpAddress, R.id.txtConnectionStatus, R.id.txtWarning};
    private static final int[] IMAGES = {R.id.imgNetworkStatus, R.id.imgHostStatus, R.id.imgCameraStatus, R.id.imgRCKSupported};

    /**
     * The app as the box starts it: before it starts, the host's part gives Robolectric's StatFs
     * this machine's disk figures for the app's data directory, makes a wired network active and
     * attaches the box's camera, which then sends frames while the launcher runs.
     */
    public static class OnThisMachine extends RCKApplication {
        @Override
        public void onCreate() {
            // DiskUsageService measures Environment's data directory; here the app's data lives in getDataDir()
            File disk = getDataDir();
            ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks(disk.getTotalSpace()), blocks(disk.getFreeSpace()),
                    blocks(disk.getUsableSpace()));
            ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities wired = ShadowNetworkCapabilities.newInstance();
            shadowOf(wired).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wired);
            TestSupport.attachCamera(this, new Size(1920, 1080));
            super.onCreate();
        }

        private static int blocks(long bytes) {
            return (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        }
    }

    /** The box's camera sends a frame to the reader that the launcher's camera check has open. */
    private static void sendFrame(ImageReader reader) {
        try {
            Surface surface = reader.getSurface();
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
        } catch (RuntimeException e) {
            // no reader open, or closed meanwhile by a reopen
        }
    }

    @Test
    public void start() throws Exception {
        RCKApplication app = (RCKApplication) RuntimeEnvironment.getApplication();
        TestSupport.storeUser();
        app.refreshRCKUser();
        HostStandIn host = new HostStandIn(HostStandIn.readSettings(new File("stubs/host/host-settings.json")));
        host.start();
        ActivityController<AppLoadingActivity> launcher = Robolectric.buildActivity(AppLoadingActivity.class).setup();
        Object cameraCheck = TestSupport.field(launcher.get(), "cameraConnectionTracker");
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sendFrame((ImageReader) TestSupport.field(cameraCheck, "imageReader"));
            Thread.sleep(20);
        }

        View root = launcher.get().getWindow().getDecorView();
        System.out.println("\n=== Launcher ===");
        for (int id : TEXTS) System.out.println(app.getResources().getResourceEntryName(id) + ": " + ((TextView) root.findViewById(id)).getText());
        for (int id : IMAGES) {
            int image = shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
            System.out.println(app.getResources().getResourceEntryName(id) + ": " + app.getResources().getResourceEntryName(image));
        }
        ListView warnings = root.findViewById(R.id.listWarnings);
        for (int i = 0; i < warnings.getAdapter().getCount(); i++) System.out.println("warning: " + warnings.getAdapter().getItem(i));
        System.out.println("================\n");

        launcher.pause().stop().destroy();
        TestSupport.stopServices(app);
        host.stop();
    }
}
