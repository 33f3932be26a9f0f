/*
 * Tests the launcher, QR-code setup, sign-in and crash-recovery start paths. Each test builds one
 * activity, keeps its controller for tearDown, and may start a host. tearDown stops services
 * unless a test has already shut the app down, which the crash test records in closed. The crash
 * test reruns the application's onCreate in place of a new process, clearing Bugsnag's static
 * client reflectively so each start makes its own.
 */
package com.beltaza.rck.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.model.RCKUser;
import com.beltaza.rck.services.RCKUserService;
import com.bugsnag.android.Bugsnag;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import host.HostStandIn;
import io.realm.Realm;

/** J1 launcher, J2 QR setup, J3 sign-in screen, J20 crash recovery. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private RCKApplication app;
    private HostStandIn host;
    private ActivityController<?> controller;
    /**
     * Set once the app has been shut down, so tearDown does not stop its services a second time.
     */
    private boolean closed;

    @Before
    public void setUp() {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        if (!closed) TestSupport.stopServices(app);
        if (host != null) host.stop();
    }

    /**
     * Returns the drawable resource id an ImageView was created from, so status icons can be
     * compared with R.drawable values.
     */
    private static int imageOf(View activityRoot, int id) {
        return shadowOf(((ImageView) activityRoot.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherShowsTheHostConnected() throws Exception {
        // A stored user is needed, or the launcher goes to sign-in as
        // launcherWithoutUserOpensSignIn shows.
        TestSupport.storeUser();
        app.refreshRCKUser();
        host = TestSupport.startHost(8);
        controller = Robolectric.buildActivity(AppLoadingActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();

        // Both icons turn green asynchronously, so the test waits for both before reading the
        // other views.
        TestSupport.await(() -> imageOf(root, R.id.imgHostStatus) == R.drawable.ic_check_circle_green
                && imageOf(root, R.id.imgRCKSupported) == R.drawable.ic_check_circle_green);

        assertEquals("Connected to 127.0.0.1:" + host.lanPort() + " (Auto)", ((TextView) root.findViewById(R.id.txtConnectionStatus)).getText().toString());
        assertEquals("Team: 12", ((TextView) root.findViewById(R.id.txtTeamId)).getText().toString());
        // No camera is attached, so the camera icon is red and the first warning says so.
        assertEquals(R.drawable.ic_cancel_red, imageOf(root, R.id.imgCameraStatus));
        assertEquals(app.getString(R.string.loading_issue_camera_not_connected),
                ((android.widget.ListView) root.findViewById(R.id.listWarnings)).getAdapter().getItem(0));

        root.findViewById(R.id.btnOpenPreview).performClick();
        Intent preview = shadowOf((android.app.Activity) controller.get()).getNextStartedActivity();
        assertEquals(Camera1PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The default of false in the call means the extra must be present and true, so the
        // preview opens in monitor mode.
        assertTrue(preview.getBooleanExtra(PreviewScreenConstants.INTENT_EXTRA_MONITOR_MODE_KEY, false));
        root.findViewById(R.id.btnPreferences).performClick();
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf((android.app.Activity) controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manualHostWithABadPortIsTriedOnTheDefaultPortAndWarnedOfWhenSilent() throws Exception {
        // Manual host settings with a port that is not a number are committed before onCreate, so
        // the app starts with them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.prefs_find_host_automatically), false)
                .putString(app.getString(R.string.prefs_host_ip), "127.0.0.1")
                .putString(app.getString(R.string.prefs_host_port), "13o6").commit();
        TestSupport.storeUser();
        TestSupport.stopServices(app);
        app.onCreate();
        // The host record gets port 1306 instead of the unparseable value.
        assertEquals(Integer.valueOf(1306), app.getHostListenerService().getHostRecord().getPort());

        controller = Robolectric.buildActivity(AppLoadingActivity.class).setup();
        TextView warning = controller.get().findViewById(R.id.txtWarning);
        // No host is started in this test, so nothing answers and the launcher fills txtWarning.
        TestSupport.await(() -> warning.getText().length() > 0);
        assertEquals("A host was found on the network, but this device cannot connect to it. Check that the host software is running.",
                warning.getText().toString());
    }

    @Test
    public void launcherWithoutUserOpensSignIn() {
        // Only create runs: without a stored user, the launcher starts LoginActivity during
        // creation.
        AppLoadingActivity launcher = Robolectric.buildActivity(AppLoadingActivity.class).create().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void qrSetupStoresTheUserAndRefusesABadCode() {
        controller = Robolectric.buildActivity(SetupActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        EditText code = root.findViewById(R.id.editTxtQRCode);

        // Two fields instead of three: a toast shows the expected layout and no user is stored.
        code.setText("12:ab");
        root.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Invalid QR code format. Expected format: teamId:teamGuid:cameraId", ShadowToast.getTextOfLatestToast());
        assertNull(new RCKUserService(app).getRCKUser());

        // Split on colons, the code gives team 12, guid ab-cd and camera 3. The host listener
        // exists once the user is set.
        code.setText("12:ab-cd:3");
        root.findViewById(R.id.btnSubmit).performClick();
        RCKUser user = app.getRckUser();
        assertEquals(Integer.valueOf(12), user.getTeamId());
        assertEquals("ab-cd", user.getTeamGuid());
        assertEquals(Integer.valueOf(3), user.getCameraId());
        assertNotNull(app.getHostListenerService());
    }

    @Test
    public void signInScreenSignsInAndAsksForAMissingPassword() throws Exception {
        host = TestSupport.startHost(0);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.editTxtEmail)).setText("coach@example.com");

        // An email without a password shows only the password error.
        root.findViewById(R.id.btnLogin).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.txtPasswordError).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.txtEmailError).getVisibility());

        ((EditText) root.findViewById(R.id.editTxtPassword)).setText("secret");
        root.findViewById(R.id.btnLogin).performClick();
        TestSupport.await(() -> app.getRckUser() != null);
        // After sign-in through the host, the stored user has camera id 1000 and the password
        // error is hidden again.
        assertEquals(Integer.valueOf(1000), app.getRckUser().getCameraId());
        assertEquals(View.GONE, root.findViewById(R.id.txtPasswordError).getVisibility());
    }

    /** Starts the app again, as a new process does: its services anew and its own Bugsnag client. */
    private void startAgain(Field bugsnagClient) throws Exception {
        // Order matters: the previous start's services stop before onCreate starts new ones, and
        // the static client is cleared so Bugsnag does not keep the earlier one.
        TestSupport.stopServices(app);
        bugsnagClient.set(null, null);
        app.onCreate();
    }

    @Test
    public void crashedLastRunOffersToRestore() throws Exception {
        TestSupport.storeEvent("00000000-0000-4000-8000-000000000001", "Home game", 1_000L);
        // Bugsnag keeps one client per process, which an earlier test's app may hold
        Field client = Bugsnag.class.getDeclaredField("client");
        client.setAccessible(true);
        // The default handler is shared by every thread in the JVM, so it is saved here and put
        // back in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        try {
            // the platform's handler, which ends the process, hears of the crash too
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
            // This start must pass crashes on to the handler set just before, as the check on
            // handedOn shows.
            startAgain(client);
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker failed");
            });
            // An uncaught exception on a plain thread reaches the default handler; join ensures
            // the handler has run before the check.
            worker.start();
            worker.join();
            assertEquals("worker failed", handedOn.get().getMessage());
            // A second start, like the next launch after a crash, must now report didAppCrash.
            startAgain(client);

            assertTrue(app.didAppCrash());
            // without the host's services: the settings' host change and closing the app still work
            app.updateHardcodedHost(null);
            controller = Robolectric.buildActivity(AppLoadingActivity.class).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.restore_app_crashed_message),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the restore posted by the dialog's button; afterwards Realm holds no
            // event.
            shadowOf(Looper.getMainLooper()).idle();
            try (Realm realm = Realm.getDefaultInstance()) {
                assertNull(realm.where(FootballEvent.class).findFirst());
            }
            // a second later the launcher starts again and the process exits
            assertThrows(SecurityException.class, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
            assertEquals(AppLoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // The app is shut down from here on, so tearDown must not stop its services again.
            closed = true;
            assertThrows(SecurityException.class, app::shutDown);
        } finally {
            // Restored even when an assertion fails, so later tests get the original default
            // handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
            // Bugsnag keeps one client per process; the next test's app starts its own.
            client.set(null, null);
        }
    }
}
