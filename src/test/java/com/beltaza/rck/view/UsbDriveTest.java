/*
 * Robolectric tests of the USB drive screens: they attach fake mass-storage drives, run the
 * log-transfer and the USB-update activities, and check the dialog each one ends with and the
 * files it writes. attachDrive puts a device into the shadowed UsbManager and gives it a temporary
 * folder that holds the drive's files. Waits use TestSupport.await, because results may arrive
 * after setup returns.
 */
package com.beltaza.rck.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;
import com.beltaza.rck.services.AppUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** J15, J16: updates from and copies logs to a USB drive (the libaums stand-in over Robolectric's UsbManager). */
@RunWith(RobolectricTestRunner.class)
public class UsbDriveTest {
    private RCKApplication app;

    @Before
    public void setUp() {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
    }

    /** A mass-storage drive attached with the app's permission, its files in a fresh folder. */
    private File attachDrive(String name) throws Exception {
        // The class is USB_CLASS_MASS_STORAGE, so the device is offered as a storage drive; the
        // serial reader gives the same serial as the builder.
        UsbDevice device = new UsbDevice.Builder(name, 0x0781, 0x5567, UsbConstants.USB_CLASS_MASS_STORAGE, 0, 0,
                "Maker", "Drive", "1.0", new UsbConfiguration[0], "serial-" + name, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "serial-" + name;
                    }
                });
        // The true argument grants the app permission for this device, so no permission request
        // comes up.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        File folder = Files.createTempDirectory("drive").toFile();
        // The property key includes the device name, so each attached drive gets its own folder,
        // and two different names make two separate drives.
        System.setProperty("libaums.drive." + name, folder.getPath());
        return folder;
    }

    private static String latestDialogTitle() {
        // Throws a NullPointerException if no dialog has been shown, so callers that wait for a
        // dialog check for null first.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void copiesTheLogsToTheDrive() throws Exception {
        File drive = attachDrive("/dev/bus/usb/001/002");
        File log = new File(app.getFileManager().getLogPath(), "log-test");
        Files.writeString(log.toPath(), "a log line");

        Robolectric.buildActivity(TransferLogsActivity.class).setup();
        String finished = app.getString(R.string.usb_log_transfer_finished_title);
        // Waits for the finished title in particular: a dialog with another title, shown earlier,
        // does not end the wait.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && finished.equals(latestDialogTitle()));

        assertEquals(finished, latestDialogTitle());
        // The log keeps its file name and lands at the top level of the drive's folder.
        assertEquals("a log line", Files.readString(new File(drive, "log-test").toPath()));
    }

    @Test
    public void twoDrivesAreTooMany() throws Exception {
        attachDrive("/dev/bus/usb/001/002");
        attachDrive("/dev/bus/usb/001/003");
        Robolectric.buildActivity(TransferLogsActivity.class).setup();
        // No wait here: the test expects the too-many-devices dialog to be up as soon as setup
        // returns.
        assertEquals(app.getString(R.string.usb_log_transfer_too_many_devices_found_title), latestDialogTitle());
    }

    @Test
    public void updatesFromTheDriveAndRefusesAVersionNotNewer() throws Exception {
        File drive = attachDrive("/dev/bus/usb/001/002");
        File apk = TestSupport.signedUpdate(app, "1.0");
        // The APK is placed at the top level of the drive under the name the update service
        // expects.
        Files.copy(apk.toPath(), new File(drive, AppUpdateService.APK_FILENAME).toPath());

        Robolectric.buildActivity(AppUpdateUSBActivity.class).setup();
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Calling getNextStartedActivity takes the intent off the queue, so later checks for
        // "nothing started" do not see this install.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install points through the app's FileProvider at the copied APK, not at the drive.
        assertEquals("content://com.beltaza.rck.fileprovider/updates/beltaza_rck.apk", install.getData().toString());
        // The update service's APK path must hold a byte-for-byte copy of the drive's file.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(app.getAppUpdateService().apkPath()).toPath()));

        TestSupport.signedUpdate(app, "1.2");
        assertUpdateEndsInDialogWithoutInstall(R.string.usb_update_version_not_newer_title);

        // a copy that fails installs nothing, and says so
        File target = new File(app.getAppUpdateService().apkPath());
        // Replaces the copied APK file with a directory of the same name, so the next copy onto
        // that path fails. Both steps must succeed or the test stops here.
        assertTrue(target.delete() && target.mkdir());
        TestSupport.signedUpdate(app, "1.0");
        assertUpdateEndsInDialogWithoutInstall(R.string.usb_update_unknown_error_title);
    }

    /** Opens the USB update screen, waits for the dialog with this title and finds nothing installed. */
    private void assertUpdateEndsInDialogWithoutInstall(int titleId) throws InterruptedException {
        Robolectric.buildActivity(AppUpdateUSBActivity.class).setup();
        String title = app.getString(titleId);
        TestSupport.await(() -> title.equals(latestDialogTitle()));
        assertEquals(title, latestDialogTitle());
        // Null means the screen started no activity, so no install intent was sent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateWithoutADriveSaysSo() {
        // Each test gets a fresh application, so no drive from another test is attached here.
        Robolectric.buildActivity(AppUpdateUSBActivity.class).setup();
        assertEquals(app.getString(R.string.usb_update_no_devices_found_title), latestDialogTitle());
    }
}
