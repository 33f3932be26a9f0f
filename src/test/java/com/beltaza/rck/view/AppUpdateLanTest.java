/*
 * Tests the screen that updates the app from the host on the local network. setUp builds a signed
 * APK labelled 1.0 and copies it into a temporary update directory. It then connects the app to a
 * host whose settings point update_dir there and advertise version 1.1, build 2. Opening the
 * activity downloads the APK and starts a package-install intent. The second test drives the
 * host-error and missing-file paths through the Try Again button.
 */
package com.beltaza.rck.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import host.HostStandIn;

/** J14: the update from the host downloads a newer APK and installs it, and offers a reinstall of the same version. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateLanTest {
    private RCKApplication app;
    private HostStandIn host;
    /**
     * The APK the host serves; the downloaded copy is compared with it byte for byte.
     */
    private File apk;
    /**
     * Directory the host reads the update from. Deleting the APK in it makes the next download
     * fail.
     */
    private File updates;

    @Before
    public void setUp() throws Exception {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
        apk = TestSupport.signedUpdate(app, "1.0");
        updates = Files.createTempDirectory("updates").toFile();
        Files.copy(apk.toPath(), new File(updates, "beltaza_rck.apk").toPath());
        // The lambda edits the host's settings JSON before connecting. update_dir says where the
        // APK lies, and the version block advertises 1.1 build 2.
        host = TestSupport.connectedToHost(app, 0, settings -> {
            settings.addProperty("update_dir", updates.getPath());
            JsonObject version = settings.getAsJsonObject("version");
            version.addProperty("rckVersion", "1.1");
            version.addProperty("rckBuild", "2");
        });
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServices(app);
        host.stop();
    }

    @Test
    public void installsANewerVersionAndOffersAReinstallOfTheSame() throws Exception {
        AppUpdateLANActivity activity = Robolectric.buildActivity(AppUpdateLANActivity.class).setup().get();
        // Building the activity alone starts the check and download. The test waits until an
        // activity has been started on the application.
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The file at apkPath must equal the APK the host had, so the download is complete.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(app.getAppUpdateService().apkPath()).toPath()));

        // After signedUpdate is called again with 1.1, Try Again no longer installs and instead
        // reveals the force-reinstall button.
        TestSupport.signedUpdate(app, "1.1");
        activity.findViewById(R.id.btnTryAgain).performClick();
        View reinstall = activity.findViewById(R.id.btnForceReinstall);
        TestSupport.await(() -> reinstall.getVisibility() == View.VISIBLE);
        reinstall.performClick();
        // Reinstalling the same version first shows a dialog; its title is the same-version
        // installing text.
        assertEquals(app.getString(R.string.lan_update_version_installing_same_version_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void hostErrorsAreShownWithTheTryAgainButton() throws Exception {
        // failNext(1) makes the host fail one request, which here is the first update-info query.
        host.failNext(1);
        AppUpdateLANActivity activity = Robolectric.buildActivity(AppUpdateLANActivity.class).setup().get();
        TextView instructions = activity.findViewById(R.id.txtInstructions);
        View tryAgain = activity.findViewById(R.id.btnTryAgain);
        TestSupport.await(() -> tryAgain.getVisibility() == View.VISIBLE);
        assertEquals("Failed to retrieve update info from the host.", instructions.getText().toString());

        // a newer version, but the host has no APK to download
        assertTrue(new File(updates, "beltaza_rck.apk").delete());
        // The advertised version is still newer, so Try Again goes on to a download, which fails
        // because the file is gone. The button stays visible for another attempt.
        tryAgain.performClick();
        TestSupport.await(() -> instructions.getText().toString().equals("The download failed."));
        assertEquals("The download failed.", instructions.getText().toString());
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
    }
}
