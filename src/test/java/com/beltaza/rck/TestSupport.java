package com.beltaza.rck;

import com.beltaza.rck.api.BeltaZaLANRetrofitClient;
import com.beltaza.rck.model.Camera;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.RCKUser;
import com.beltaza.rck.model.Team;
import com.beltaza.rck.model.User;
import com.beltaza.rck.services.FootballEventService;
import com.beltaza.rck.services.EventTracker;
import com.beltaza.rck.services.HostListenerService;
import com.beltaza.rck.view.Camera1PreviewActivity;
import com.beltaza.rck.view.Camera2PreviewActivity;
import com.beltaza.rck.view.PreviewActivity;
import com.google.gson.JsonObject;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketState;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import host.HostStandIn;
import com.beltaza.rck.util.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import io.realm.Realm;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests. */
public final class TestSupport {
    private TestSupport() {}

    static {
        // The app exits after restartApp and shutDown; in a test that would end the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.beltaza.rck.") && !frame.getClassName().startsWith(TestSupport.class.getName())) {
                        throw new SecurityException("the app called System.exit(" + status + ")");
                    }
                }
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
    }

    /** Sends one datagram to the app's UDP port on this machine. */
    public static void announce(String message) throws Exception {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), Constants.UDP_LISTEN_PORT));
        }
    }

    /**
     * Frees the UDP port that a HostListenerService holds, so the next test's app can listen: the
     * datagram "end" stops its UDPServer, which closes the socket. The server's listener is
     * detached first, as "end" is no host record.
     */
    public static void closeUdp(HostListenerService service) throws Exception {
        Thread server = service == null ? null : (Thread) field(service, "udpServer");
        if (server == null) return;
        Field listener = server.getClass().getDeclaredField("listener");
        listener.setAccessible(true);
        listener.set(server, null);
        announce("end");
        server.join(5000);
    }

    public static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A user with team 12 (guid ab-cd) and camera 3, stored as setup stores it. */
    public static RCKUser storeUser() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                User user = r.createObject(User.class, 1);
                user.setEmail("coach@example.com");
                user.setAuthenticationToken("token");
                Team team = r.createObject(Team.class, 12);
                team.setGuid("ab-cd");
                team.setRulesetId(1);
                r.createObject(Camera.class, 3).setTeamId(12);
            });
        }
        RCKUser user = new RCKUser();
        user.setTeamId(12);
        user.setTeamGuid("ab-cd");
        user.setCameraId(3);
        user.setRuleSetId(1);
        return user;
    }

    /** An event of team 12 stored in the database. */
    public static FootballEvent storeEvent(String guid, String name, long date) {
        FootballEvent event = new FootballEvent();
        event.setGuid(guid);
        event.setName(name);
        event.setDate(new Date(date));
        event.setDeleted(false);
        event.setRevision(1);
        event.setTeamId(12);
        try (Realm realm = Realm.getDefaultInstance()) {
            return new FootballEventService(realm).createNewEvent(event);
        }
    }

    /**
     * The host stand-in of stubs/host, on a free LAN port, with its data in a fresh folder, and its
     * settings changed as given. Start it after the app's user services: HostListenerService tells
     * a host only to the listeners it has when it first hears it.
     */
    @SafeVarargs
    public static HostStandIn startHost(int featureMask, Consumer<JsonObject>... changes) throws Exception {
        JsonObject settings = HostStandIn.readSettings(new File("stubs/host/host-settings.json"));
        settings.addProperty("lan_port", 0);
        settings.addProperty("feature_mask", featureMask);
        settings.addProperty("data_dir", Files.createTempDirectory("host").toString());
        for (Consumer<JsonObject> change : changes) change.accept(settings);
        HostStandIn host = new HostStandIn(settings);
        host.start();
        return host;
    }

    /**
     * The app signed in with the stored user and polling the host stand-in, which comes up after
     * the app's user services (see startHost).
     */
    @SafeVarargs
    public static HostStandIn connectedToHost(RCKApplication app, int featureMask, Consumer<JsonObject>... changes) throws Exception {
        storeUser();
        app.refreshRCKUser();
        HostStandIn host = startHost(featureMask, changes);
        await(() -> app.getBeltaZaLANService() != null && app.getReachableService().isConnected());
        return host;
    }

    /**
     * The update APK of src/test/resources/update: a real APK of package com.beltaza.rck, version
     * 1.1 (versionCode 2), made with aapt and signed with jarsigner. Robolectric's package manager
     * reads an archive's manifest but cannot check its signature (its jar natives are stubs), so
     * the signer that the JDK verifies in the APK is handed over for the app's update file, and the
     * running app reports that signer and the given version.
     */
    public static File signedUpdate(RCKApplication app, String installedVersionName) throws Exception {
        File apk = new File("src/test/resources/update/beltaza_rck.apk");
        Signature signer;
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            jar.getInputStream(manifest).readAllBytes();
            signer = new Signature(manifest.getCertificates()[0].getEncoded());
        }
        PackageManager pm = app.getPackageManager();
        PackageInfo update = pm.getPackageArchiveInfo(apk.getPath(), 0);
        update.signatures = new Signature[] {signer};
        shadowOf(pm).setPackageArchiveInfo(app.getAppUpdateService().apkPath(), update);
        PackageInfo installed = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
        installed.signatures = new Signature[] {signer};
        installed.versionName = installedVersionName;
        // FileProvider keeps its roots in a static cache, which would still hold an earlier
        // test's files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return apk;
    }

    /** Another camera's socket on the event at the host stand-in, open; what it hears goes to the list. */
    public static okhttp3.WebSocket peerSocket(HostStandIn host, String eventGuid, List<String> heard) throws InterruptedException {
        AtomicBoolean open = new AtomicBoolean();
        okhttp3.WebSocket peer = new OkHttpClient.Builder()
                .sslSocketFactory(BeltaZaLANRetrofitClient.getSSLContext().getSocketFactory(), BeltaZaLANRetrofitClient.getTrustManager())
                .hostnameVerifier((name, session) -> true)
                .build()
                .newWebSocket(new Request.Builder().url("https://127.0.0.1:" + host.lanPort() + "/lan/ws/events/" + eventGuid).build(), new WebSocketListener() {
                    @Override
                    public void onOpen(okhttp3.WebSocket webSocket, okhttp3.Response response) {
                        open.set(true);
                    }

                    @Override
                    public void onMessage(okhttp3.WebSocket webSocket, String text) {
                        heard.add(text);
                    }
                });
        await(open::get);
        return peer;
    }

    /** Whether the app's socket to the host's event is open, so that a START reaches the other cameras. */
    public static boolean socketOpen(RCKApplication app) {
        try {
            WebSocket ws = (WebSocket) field(app.getWebSocketService(), "ws");
            return ws != null && ws.getState() == WebSocketState.OPEN;
        } catch (Exception e) {
            return false;
        }
    }

    /** The FriendlyElec record screen for the current event, its camera delivering frames. */
    public static ActivityController<Camera1PreviewActivity> friendlyElecScreen(RCKApplication app) throws Exception {
        ActivityController<Camera1PreviewActivity> screen = Robolectric.buildActivity(Camera1PreviewActivity.class,
                new Intent(app, Camera1PreviewActivity.class)).setup();
        SurfaceView surface = (SurfaceView) ((FrameLayout) field(screen.get(), "surfaceContainer")).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        android.hardware.Camera camera = (android.hardware.Camera) field(screen.get(), "camera");
        for (int frame = 0; frame < 30; frame++) shadowOf(camera).invokePreviewCallback(new byte[16]);
        return screen;
    }

    /** Attaches the box's camera "0" with the given output sizes; gives its characteristics. */
    public static CameraCharacteristics attachCamera(Context context, Size... outputs) {
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size output : outputs) map.addOutputSize(output);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        return characteristics;
    }

    /** The VIM4 record screen on a box whose camera gives 1280x720, once its preview runs. */
    public static ActivityController<Camera2PreviewActivity> vim4Screen(RCKApplication app) throws Exception {
        ShadowBuild.setModel("VIM4");
        attachCamera(app, new Size(1280, 720));

        ActivityController<Camera2PreviewActivity> screen = Robolectric.buildActivity(Camera2PreviewActivity.class,
                new Intent(app, Camera2PreviewActivity.class)).setup();
        Camera2PreviewActivity activity = screen.get();
        SurfaceView surface = (SurfaceView) ((FrameLayout) field(activity, "surfaceContainer")).getChildAt(0);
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
        await(() -> activity.isCameraConnected() && record.getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * Presses record once the app's socket is open, and again to stop once the host's START came
     * back and the recorder runs (the screen then allows snapshots; the VIM4 recorder ignores a
     * stop while it still waits for its first encoded frame).
     */
    public static void recordATake(RCKApplication app, PreviewActivity screen) throws Exception {
        await(() -> socketOpen(app));
        View record = screen.findViewById(R.id.btnRecord);
        record.performClick();
        await(screen::isRecordingVideo);
        assertTrue(screen.isRecordingVideo());
        await(screen.findViewById(R.id.checkboxSnapshot)::isEnabled);
        Thread.sleep(300);
        record.performClick();
    }

    /** The video file of the play, where the app keeps it. */
    public static File videoOf(RCKApplication app, String playGuid) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return new File(app.getFileManager().getFilePathForVideo(
                    realm.where(FootballPlay.class).equalTo("guid", playGuid).findFirst().getVideos().first()));
        }
    }

    /** Stops what the app started in the background, as RCKApplication.shutDown does before it exits. */
    public static void stopServices(RCKApplication app) throws Exception {
        EventTracker.getInstance().setCurrentEvent(null);
        if (app.getReachableService() != null) app.getReachableService().shutDown();
        if (app.getWebSocketService() != null) app.getWebSocketService().shutDown();
        if (app.getUploadSyncManager() != null) app.getUploadSyncManager().stopWork();
        app.getTemperatureService().shutDown();
        app.getDiskUsageService().shutDown();
        closeUdp(app.getHostListenerService());
    }

    /**
     * Waits up to a minute for the condition. Meanwhile the main looper runs and Robolectric's
     * clock moves on, so the app's delayed work on its looper threads (polling) comes due.
     */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        long last = System.currentTimeMillis();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // at least as fast as real time, so the app's real-time rules (the host's five-second
            // online window) hold on a slow machine
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(100, now - last)));
            last = now;
            Thread.sleep(20);
        }
    }
}
