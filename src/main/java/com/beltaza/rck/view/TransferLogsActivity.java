/*
 * Finds the one USB mass storage drive attached and copies each regular file of the app's log
 * folder into its root directory. onCreate scans once. With no drive, or more than one, an alert
 * says so. With exactly one, the copy starts at once if the app already holds USB permission, or
 * otherwise after the permission broadcast reports it granted. The receiver, registered only
 * between onResume and onPause, also rescans on every attach or detach, and the copy runs on a
 * background thread before reporting in an alert on the UI thread.
 */
package com.beltaza.rck.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.widget.TextView;
import com.elvishew.xlog.XLog;
import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import me.jahnen.libaums.core.UsbMassStorageDevice;
import me.jahnen.libaums.core.fs.FileSystem;
import me.jahnen.libaums.core.fs.UsbFile;
import me.jahnen.libaums.core.fs.UsbFileOutputStream;

/**
 * Copies the app's log files to the root of the one USB drive attached, asking for the drive's
 * permission first when needed.
 */
public class TransferLogsActivity extends Activity
{
  private final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
  private final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
  /**
   * Custom action carried by the permission request's PendingIntent; the receiver's filter lists
   * the same string, or the grant would never be seen.
   */
  private final String ACTION_USB_PERMISSION = "com.beltaza.USB_PERMISSION";
  /**
   * Set by findThumbDrive only when exactly one drive is found; copyLogs reads it, including when
   * called from the receiver.
   */
  private UsbMassStorageDevice logDevice;
  /**
   * Last alert shown, kept so an attach or detach can dismiss it before the rescan shows its own.
   */
  private AlertDialog currentDialog;

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_transfer_logs);
    ((TextView) this.findViewById(R.id.txtInstructions)).setText(R.string.usb_log_transfer_directions);
    this.findThumbDrive();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    this.unregisterReceiver(this.usbReceiver);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    final IntentFilter filter = new IntentFilter(this.ACTION_USB_PERMISSION);
    filter.addAction(this.ACTION_USB_ATTACHED);
    filter.addAction(this.ACTION_USB_DETACHED);
    // Exported, so the broadcasts the system sends for USB attach, detach and the permission
    // result reach this receiver.
    this.registerReceiver(this.usbReceiver, filter, Context.RECEIVER_EXPORTED);
  }

  void findThumbDrive()
  {
    final UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(this);
    final UsbManager usbManager = (UsbManager) this.getSystemService(USB_SERVICE);
    if (devices.length == 0)
    {
      this.showAlert(R.string.usb_log_transfer_no_devices_found_title, R.string.usb_log_transfer_no_devices_found_message);
      return;
    } else if (devices.length > 1)
    {
      this.showAlert(R.string.usb_log_transfer_too_many_devices_found_title, R.string.usb_log_transfer_too_many_devices_found_message);
      return;
    }
    this.logDevice = devices[0];
    if (!usbManager.hasPermission(this.logDevice.getUsbDevice()))
    {
      final PendingIntent pi = PendingIntent
          .getBroadcast(this, 0, new Intent(this.ACTION_USB_PERMISSION).setPackage(this.getPackageName()), PendingIntent.FLAG_MUTABLE);
      usbManager.requestPermission(this.logDevice.getUsbDevice(), pi);
    } else
    {
      this.copyLogs();
    }
  }

  /** Copies every file of the log folder on a background thread, then reports on the UI thread. */
  void copyLogs()
  {
    // Taken into a local before the thread starts, so a rescan that replaces logDevice does not
    // change the drive being written.
    final UsbMassStorageDevice device = this.logDevice;
    // listFiles gives null when the log path is missing or not a folder; the loop then copies
    // nothing, and the finished alert still shows.
    final File[] logs = new File(((RCKApplication) this.getApplication()).getFileManager().getLogPath()).listFiles();
    Executors.newSingleThreadExecutor().execute(() ->
    {
      try
      {
        device.init();
        // Only the first partition is written.
        final FileSystem fs = device.getPartitions().get(0).getFileSystem();
        final UsbFile root = fs.getRootDirectory();
        // Buffer sized to the file system's chunk size; each write passes only the count just
        // read, so a short last read adds no padding.
        final byte[] buffer = new byte[fs.getChunkSize()];
        for (final File log : logs == null ? new File[0] : logs)
        {
          if (!log.isFile())
          {
            continue;
          }
          // A file of the same name already in the root is written again rather than created a
          // second time.
          final UsbFile existing = root.search(log.getName());
          final UsbFile target = existing != null ? existing : root.createFile(log.getName());
          try (InputStream is = new FileInputStream(log); OutputStream os = new UsbFileOutputStream(target))
          {
            int count;
            while ((count = is.read(buffer)) != -1)
            {
              os.write(buffer, 0, count);
            }
          }
          target.close();
        }
        device.close();
        // Dialogs need the UI thread, so both outcomes post back to it.
        this.runOnUiThread(() -> this.showAlert(R.string.usb_log_transfer_finished_title, R.string.usb_log_transfer_finished_message));
      } catch (final Exception e)
      {
        XLog.e("TransferLogsActivity:copyLogs", e);
        this.runOnUiThread(() -> this.showAlert(R.string.usb_update_unknown_error_title, R.string.usb_update_unknown_error_message));
      }
    });
  }

  private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
      final String action = intent.getAction();
      // A denied request does nothing further; the instructions stay on screen until a drive
      // change rescans.
      if (TransferLogsActivity.this.ACTION_USB_PERMISSION.equals(action)
          && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
      {
        TransferLogsActivity.this.copyLogs();
      }
      // Both events rescan, so unplugging one of two drives leaves one, which is then copied.
      if (TransferLogsActivity.this.ACTION_USB_ATTACHED.equals(action) || TransferLogsActivity.this.ACTION_USB_DETACHED.equals(action))
      {
        if (TransferLogsActivity.this.currentDialog != null)
        {
          TransferLogsActivity.this.currentDialog.dismiss();
        }
        TransferLogsActivity.this.findThumbDrive();
      }
    }
  };

  private void showAlert(final int title, final int message)
  {
    // The empty listener only lets OK close the dialog.
    this.currentDialog = new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.button_ok, (d, which) ->
        {
        })
        .show();
  }
}
