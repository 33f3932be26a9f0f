/*
 * Updates the app from an APK on a USB mass-storage drive. findThumbDrive accepts only a single
 * attached drive, asks for USB permission when needed, and otherwise calls copyUpdateFile, which
 * opens the drive's first partition and searches its root for the update file. CopyTask copies
 * that file to the update service's APK path on a pool thread behind a progress dialog, then
 * installs it when it is newer than the running version. The broadcast receiver, registered
 * between onResume and onPause, completes permission requests and rescans after any attach or
 * detach. reset clears the shared device fields and the open dialog before each rescan.
 */
package com.beltaza.rck.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.databinding.ActivityAppUpdateBinding;
import com.beltaza.rck.services.AppUpdateService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import me.jahnen.libaums.core.UsbMassStorageDevice;
import me.jahnen.libaums.core.fs.FileSystem;
import me.jahnen.libaums.core.fs.UsbFile;
import me.jahnen.libaums.core.fs.UsbFileInputStream;

public class AppUpdateUSBActivity extends Activity
{
  private ActivityAppUpdateBinding binding;
  private RCKApplication application;
  private final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
  private final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
  /**
   * Used both for the permission PendingIntent and for the receiver's filter, so the grant result
   * comes back to usbReceiver.
   */
  private final String ACTION_USB_PERMISSION = "com.beltaza.USB_PERMISSION";
  /**
   * Set by copyUpdateFile and read by CopyTask to size its buffer, so a copy can begin only after
   * it is set.
   */
  private FileSystem currentFs;
  /**
   * Holds the drive while the system permission prompt is open; usbReceiver moves it into
   * updateDevice once permission is granted.
   */
  private UsbMassStorageDevice deviceRequestingPermission;
  private UsbMassStorageDevice updateDevice;
  /**
   * The last alert shown through showAlert, kept so that reset can dismiss it.
   */
  private AlertDialog currentDialog;

  TextView txtInstructions;

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.binding = ActivityAppUpdateBinding.inflate(this.getLayoutInflater());
    setContentView(this.binding.getRoot());

    this.txtInstructions = this.binding.txtInstructions;

    this.application = (RCKApplication) this.getApplication();
    this.txtInstructions.setText(String.format(
        this.getString(R.string.usb_update_directions), AppUpdateService.APK_FILENAME));
    // The first scan runs here; later scans come from attach and detach broadcasts.
    this.findThumbDrive();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Paired with the registration in onResume; broadcasts arriving while the activity is paused
    // are not handled.
    this.unregisterReceiver(this.usbReceiver);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    final IntentFilter filter = new IntentFilter(this.ACTION_USB_PERMISSION);
    filter.addAction(this.ACTION_USB_ATTACHED);
    filter.addAction(this.ACTION_USB_DETACHED);
    this.registerReceiver(this.usbReceiver, filter);
  }

  void findThumbDrive()
  {
    UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(this);
    UsbManager usbManager = (UsbManager) this.getSystemService(USB_SERVICE);
    // No drive, or more than one, ends with an explanatory dialog and no copy, so the loop below
    // only ever handles exactly one device.
    if (devices.length == 0)
    {
      showNoDevicesDialog();
      return;
    } else if (devices.length > 1)
    {
      showTooManyDevicesDialog();
      return;
    }
    // We only have one, so let's go!
    for (final UsbMassStorageDevice device : devices)
    {
      // Request permission if needed, otherwise do the copy
      if (!usbManager.hasPermission(device.getUsbDevice()))
      {
        // The grant result arrives as an ACTION_USB_PERMISSION broadcast carrying
        // EXTRA_PERMISSION_GRANTED.
        final PendingIntent pi = PendingIntent
            .getBroadcast(this, 0, new Intent(this.ACTION_USB_PERMISSION), 0);
        usbManager.requestPermission(device.getUsbDevice(), pi);
        this.deviceRequestingPermission = device;
      } else
      {
        this.updateDevice = device;
        this.copyUpdateFile();
      }
    }
  }

  /**
   * Does nothing without a permitted device. On success the copy continues in CopyTask, which
   * closes the device when done. When the file is missing or any step throws, the device is closed
   * here and a dialog explains why.
   */
  void copyUpdateFile()
  {
    if (this.updateDevice == null)
    {
      return;
    }

    try
    {
      this.updateDevice.init();

      // we always use the first partition of the device
      this.currentFs = this.updateDevice.getPartitions().get(0).getFileSystem();
      // Only the root directory is searched, so a file placed in a subfolder is not found.
      final UsbFile update = this.currentFs.getRootDirectory().search(AppUpdateService.APK_FILENAME);
      final File targetFile = new File(this.application.getAppUpdateService().apkPath());

      if (update != null)
      {
        final CopyTaskParam param = new CopyTaskParam();
        param.from = update;
        param.to = targetFile;
        new CopyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
      } else
      {
        this.updateDevice.close();
        this.showNoUpdateFileDialog();
      }

    } catch (final Exception e)
    {
      XLog.e("AppUpdateUSBActivity:copyUpdateFile");
      XLog.st(5).e(e.getMessage());
      this.updateDevice.close();
      this.showUnknownErrorDialog();
    }
  }

  /**
   * Clears both device references, so a permission grant arriving after a reset sets updateDevice
   * to null and copyUpdateFile returns at once.
   */
  private void reset()
  {
    this.updateDevice = null;
    this.deviceRequestingPermission = null;

    if (this.currentDialog != null)
    {
      this.currentDialog.dismiss();
      this.currentDialog = null;
    }
  }

  /**
   * Broadcast receiver for device attach/detach and permission notifications
   */
  private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
      final String action = intent.getAction();
      if (AppUpdateUSBActivity.this.ACTION_USB_PERMISSION.equals(action))
      {
        synchronized (this)
        {
          final UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

          // The device is taken from deviceRequestingPermission; the intent's device extra only
          // has to be non-null.
          if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
          {
            if (usbDevice != null)
            {
              AppUpdateUSBActivity.this.updateDevice = AppUpdateUSBActivity.this.deviceRequestingPermission;
              AppUpdateUSBActivity.this.copyUpdateFile();
            }
          } else
          {
            XLog.d("permission denied for device " + usbDevice);
          }
        }
      }

      // Attach and detach both discard the current state and rescan, so plugging in or removing a
      // drive restarts the flow at the device-count check.
      if (AppUpdateUSBActivity.this.ACTION_USB_ATTACHED.equals(action))
      {
        AppUpdateUSBActivity.this.reset();
        AppUpdateUSBActivity.this.findThumbDrive();
      }

      if (AppUpdateUSBActivity.this.ACTION_USB_DETACHED.equals(action))
      {
        AppUpdateUSBActivity.this.reset();
        AppUpdateUSBActivity.this.findThumbDrive();
      }
    }
  };

  private static class CopyTaskParam
  {
    UsbFile from;
    File to;
  }

  /**
   * Progress values are total bytes copied; failure is carried in copyFailed rather than in the
   * return value.
   */
  private class CopyTask extends AsyncTask<CopyTaskParam, Integer, Void>
  {
    private ProgressDialog dialog;
    private CopyTaskParam param;
    private boolean copyFailed;

    /**
     * The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
     */
    public CopyTask()
    {
      this.dialog = new ProgressDialog(AppUpdateUSBActivity.this);
      this.dialog.setTitle(AppUpdateUSBActivity.this.getString(R.string.usb_update_copying_file_title));
      this.dialog.setMessage(AppUpdateUSBActivity.this.getString(R.string.usb_update_copying_file_message));
      this.dialog.setIndeterminate(false);
      this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      this.dialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute()
    {
      this.dialog.show();
    }

    @Override
    protected Void doInBackground(final CopyTaskParam... params)
    {
      final long startTime = System.currentTimeMillis();
      this.param = params[0];

      try (final OutputStream os = new BufferedOutputStream(new FileOutputStream(this.param.to));
           final InputStream is = new UsbFileInputStream(this.param.from))
      {

        // The buffer holds one chunk of the file system that copyUpdateFile opened.
        final byte[] buffer = new byte[AppUpdateUSBActivity.this.currentFs.getChunkSize()];
        int count;
        long total = 0;

        XLog.d("Copy file with length: " + this.param.from.getLength());

        while ((count = is.read(buffer)) != -1)
        {
          os.write(buffer, 0, count);
          total += count;

          // Publishes the running byte count, cast to int, which onProgressUpdate scales to KiB.
          this.publishProgress((int) total);
        }
      } catch (final Exception e)
      {
        XLog.e("error copying!", e);
        this.copyFailed = true;
      }
      XLog.d("copy time: " + (System.currentTimeMillis() - startTime));
      return null;
    }

    /**
     * Runs on the UI thread once the copy ends, whether it succeeded or not. A successful copy is
     * installed only when the update service reports it newer than the running version; afterwards
     * the source file and, if still held, the device are closed.
     */
    @Override
    protected void onPostExecute(final Void result)
    {
      this.dialog.dismiss();

      final AppUpdateService appUpdateService = AppUpdateUSBActivity.this.application.getAppUpdateService();
      if (this.copyFailed)
      {
        // a partial or old file is not installed
        AppUpdateUSBActivity.this.showUnknownErrorDialog();
      } else if (appUpdateService.updateFileIsNewerThanCurrentVersion())
      {
        appUpdateService.updateApp();
      } else
      {
        AppUpdateUSBActivity.this.showVersionNotGreaterDialog();
      }

      try
      {
        this.param.from.close();
      } catch (final Exception e)
      {
        e.printStackTrace();
      }

      // a detach or attach during the copy has already let go of the device
      if (AppUpdateUSBActivity.this.updateDevice != null)
      {
        AppUpdateUSBActivity.this.updateDevice.close();
      }
    }

    @Override
    protected void onProgressUpdate(final Integer... values)
    {
      // The dialog counts in KiB: a 3,145,728-byte file gives a maximum of 3072, and 1,048,576
      // bytes copied show as 1024.
      final int max = (int) this.param.from.getLength() / 1024;
      this.dialog.setMax(max);
      this.dialog.setProgress(values[0] / 1024);
    }
  }

  /**
   * Each alert replaces currentDialog, so reset dismisses only the latest one.
   */
  private void showAlert(final String title, final String message)
  {
    this.currentDialog = new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("OK", (d, which) ->
        {
        })
        .show();
  }

  private void showNoDevicesDialog()
  {
    this.showAlert(this.getString(R.string.usb_update_no_devices_found_title),
        this.getString(R.string.usb_update_no_devices_found_message));
  }

  private void showTooManyDevicesDialog()
  {
    this.showAlert(this.getString(R.string.usb_update_too_many_devices_found_title),
        this.getString(R.string.usb_update_too_many_devices_found_message));
  }

  private void showNoUpdateFileDialog()
  {
    this.showAlert(this.getString(R.string.usb_update_no_update_found_title),
        this.getString(R.string.usb_update_no_update_found_message));
  }

  private void showVersionNotGreaterDialog()
  {
    this.showAlert(this.getString(R.string.usb_update_version_not_newer_title),
        this.getString(R.string.usb_update_version_not_newer_message));
  }

  private void showUnknownErrorDialog()
  {
    this.showAlert(this.getString(R.string.usb_update_unknown_error_title),
        this.getString(R.string.usb_update_unknown_error_message));
  }
}
