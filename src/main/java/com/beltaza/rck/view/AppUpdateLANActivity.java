/*
 * Updates the app from an APK served by the host over the local network. Each resume runs
 * checkRequirements, which confirms a host record and a reachable connection. checkHostVersion
 * then fetches the host's version and, when it is newer than the installed one,
 * downloadUpdateWithProgress requests the file. DownloadFileTask streams the response body to the
 * update service's APK path through saveToDisk, which publishes byte counts for the progress bar
 * and then hands over to doUpdate for installation. The isDownloadingUpdate and forceUpdate flags
 * are shared by these steps; refreshPressed resets both, and onPause clears isDownloadingUpdate.
 */
package com.beltaza.rck.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.databinding.ActivityAppUpdateLanBinding;
import com.beltaza.rck.model.HostVersion;
import com.beltaza.rck.model.RCKVersion;
import com.beltaza.rck.services.AppUpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUpdateLANActivity extends Activity
{
  private RCKApplication application;
  private ActivityAppUpdateLanBinding binding;
  private RCKVersion currentRckVersion;
  private RCKVersion hostRCKVersion;
  private boolean isHostFound;
  private boolean isHostAllowingConnections;
  /**
   * True from the moment a download is requested until it fails or is cancelled. While it is set,
   * checkHostVersion returns at once, so a resume or retry cannot start a second download beside
   * the first.
   */
  private boolean isDownloadingUpdate;
  /**
   * Created only when the download response arrives. saveToDisk publishes progress through it, and
   * pause, retry and failure cancel it.
   */
  private DownloadFileTask downloadFileTask;
  /**
   * Set only by the Yes button of the force-install dialog and cleared by refreshPressed. While it
   * is true, doUpdate installs the saved file even when it is not newer than the running version.
   */
  private boolean forceUpdate;

  TextView txtInstructions;
  TextView txtCurrentVersion;
  TextView txtHostVersion;
  Button btnTryAgain;
  Button btnForceReinstall;
  ProgressBar progressBar;
  TextView txtProgress;

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.binding = ActivityAppUpdateLanBinding.inflate(this.getLayoutInflater());
    setContentView(this.binding.getRoot());
    this.setupBindings();
    this.application = (RCKApplication) getApplication();
    // The progress views and both buttons start hidden; checkRequirements and the host check
    // reveal only the ones that fit the outcome.
    this.progressBar.setVisibility(View.INVISIBLE);
    this.txtProgress.setVisibility(View.INVISIBLE);
    this.btnTryAgain.setVisibility(View.INVISIBLE);
    this.btnForceReinstall.setVisibility(View.INVISIBLE);
  }

  private void setupBindings()
  {
    this.txtInstructions = this.binding.txtInstructions;
    this.txtCurrentVersion = this.binding.txtCurrentVersion;
    this.txtHostVersion = this.binding.txtHostVersion;
    this.btnTryAgain = this.binding.btnTryAgain;
    this.btnForceReinstall = this.binding.btnForceReinstall;
    this.progressBar = this.binding.progressBar;
    this.txtProgress = this.binding.txtProgress;

    this.btnTryAgain.setOnClickListener(v -> this.refreshPressed());
    this.btnForceReinstall.setOnClickListener(v -> this.forceReinstallPressed());
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The check repeats on every resume, so returning to the screen after connecting the host
    // refreshes the result.
    this.checkRequirements();
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    if (downloadFileTask != null)
    {
      downloadFileTask.cancel(true);
    }
    // The cancelled download no longer runs, so the version check starts again on resume
    isDownloadingUpdate = false;
  }

  /**
   * Any running download is cancelled before the flag is cleared; with the flag still set,
   * checkHostVersion would skip the check again.
   */
  void refreshPressed()
  {
    forceUpdate = false;

    if (downloadFileTask != null)
    {
      downloadFileTask.cancel(true);
    }

    isDownloadingUpdate = false;
    progressBar.setVisibility(View.INVISIBLE);
    txtProgress.setVisibility(View.INVISIBLE);
    this.checkRequirements();
  }

  /**
   * Reached only through the force-reinstall button, which becomes visible only after the host
   * version was parsed, so hostRCKVersion is set here. A lower host version picks the warning
   * about installing an older version, and an equal one picks the same-version warning.
   */
  void forceReinstallPressed()
  {
    // Check whether the host version is less than the current version
    if (hostRCKVersion.isVersionLessThan(currentRckVersion))
    {
      this.showForceInstallDialog(
          this.getString(R.string.lan_update_version_installing_older_version_title),
          this.getString(R.string.lan_update_version_installing_older_version_message)
      );
    } else
    {
      this.showForceInstallDialog(
          this.getString(R.string.lan_update_version_installing_same_version_title),
          this.getString(R.string.lan_update_version_installing_same_version_message)
      );
    }
  }

  private void checkRequirements()
  {
    this.txtInstructions.setText("Checking for new version on host.");
    this.currentRckVersion = this.application.getAppUpdateService().getCurrentVersion();
    this.txtCurrentVersion.setText(this.currentRckVersion.versionString());

    // Check that the host is found and the RCK is connected
    try
    {
      // Any exception from the host lookup counts as no host found, so the screen shows the
      // not-connected message instead of failing.
      isHostFound = application.getHostListenerService().getHostRecord() != null;
    } catch (Exception e)
    {
      isHostFound = false;
    }

    // Connectivity is queried only when a host record exists.
    isHostAllowingConnections = isHostFound && application.getReachableService().isConnected();

    if (!isHostAllowingConnections)
    {
      this.txtInstructions.setText("The RCK is not connected to the host. Please verify everything is connected correctly.");
      this.btnTryAgain.setVisibility(View.VISIBLE);
    } else
    {
      this.checkHostVersion();
    }
  }

  private void checkHostVersion()
  {
    if (this.isDownloadingUpdate)
    {
      return;
    }

    this.application.getBeltaZaLANService().getHostVersion(new Callback<HostVersion>()
    {
      @Override
      public void onResponse(Call<HostVersion> call, Response<HostVersion> response)
      {
        HostVersion host = response.body();
        // An error status has no body
        if (host == null)
        {
          // Routing through onFailure gives error statuses the same message and retry button as a
          // network failure.
          onFailure(call, new IOException("Host answered " + response.code()));
          return;
        }

        // An empty build or version string means the host holds no update, so the user is asked to
        // push one.
        if (host.getRckBuild().isEmpty() || host.getRckVersion().isEmpty())
        {
          runOnUiThread(() -> {
            txtInstructions.setText("No update was found on the host. Please push an update to the host from your iOS device.");
            btnTryAgain.setVisibility(View.VISIBLE);
          });

          return;
        }

        hostRCKVersion = new RCKVersion();
        hostRCKVersion.setVersionName(host.getRckVersion());
        // The build string must hold a decimal integer; for example "57" becomes build 57.
        hostRCKVersion.setBuildNumber(Integer.parseInt(host.getRckBuild()));

        XLog.e("Current Version:" + currentRckVersion.versionString());
        XLog.e("Host Version:" + hostRCKVersion.versionString());

        runOnUiThread(() -> txtHostVersion.setText(hostRCKVersion.versionString()));

        String message;
        boolean updateFound = false;

        // Only a strictly newer host version starts a download; an equal or older one offers the
        // force-reinstall button instead. The try-again button is shown only when nothing newer
        // was found.
        if (currentRckVersion.isVersionLessThan(hostRCKVersion))
        {
          // Download the new APK
          downloadUpdateWithProgress();
          message = "A newer version was found on the host.";
          updateFound = true;
        } else
        {
          runOnUiThread(() -> btnForceReinstall.setVisibility(View.VISIBLE));
          message = "A newer version was not found on the host.";
        }

        String finalMessage = message;
        boolean finalUpdateFound = updateFound;
        runOnUiThread(() -> {
          txtInstructions.setText(finalMessage);

          if (!finalUpdateFound)
          {
            btnTryAgain.setVisibility(View.VISIBLE);
          }
        });
      }

      @Override
      public void onFailure(Call<HostVersion> call, Throwable t)
      {
        runOnUiThread(() -> {
          txtInstructions.setText("Failed to retrieve update info from the host.");
          btnTryAgain.setVisibility(View.VISIBLE);
        });
      }
    });
  }

  private void downloadUpdateWithProgress()
  {
    // Set before the request so that a check finishing meanwhile does not start a second download;
    // both failure branches below clear it again.
    isDownloadingUpdate = true;
    this.application.getBeltaZaLANService().downloadAPKFile(new Callback<ResponseBody>()
    {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
      {
        if (response.isSuccessful())
        {
          // The field must be assigned before execute, because saveToDisk reports progress through
          // it from the task's background thread.
          downloadFileTask = new DownloadFileTask();
          downloadFileTask.execute(response.body());
        } else
        {
          XLog.e("Connection failed " + response.errorBody());
          isDownloadingUpdate = false;
          downloadFailed();
        }
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t)
      {
        t.printStackTrace();
        XLog.e(t.getMessage());
        isDownloadingUpdate = false;
        downloadFailed();
      }
    });
  }

  /**
   * Can be called from background threads, since every view change is posted to the UI thread. A
   * task still running is cancelled so that it stops publishing progress.
   */
  private void downloadFailed()
  {
    runOnUiThread(() -> {
      if (downloadFileTask != null && !downloadFileTask.isCancelled())
      {
        downloadFileTask.cancel(true);
      }
      txtInstructions.setText("The download failed.");
      progressBar.setVisibility(View.INVISIBLE);
      txtProgress.setVisibility(View.INVISIBLE);
      this.btnTryAgain.setVisibility(View.VISIBLE);
    });
  }

  /**
   * Runs on DownloadFileTask's worker thread. Each chunk of up to 4096 bytes is written, and the
   * running byte count is published together with the body's content length. On success a final
   * pair (100, 100) drives the bar to 100%, and on an exception the pair (-1, -1) signals failure.
   * doUpdate runs only after both streams are closed and nothing failed.
   */
  private void saveToDisk(final ResponseBody body)
  {
    try
    {
      File apkFile = new File(this.application.getAppUpdateService().apkPath());
      InputStream is = null;
      OutputStream output = null;
      boolean failed = false;
      try
      {
        is = body.byteStream();
        output = new FileOutputStream(apkFile);
        byte data[] = new byte[4096];
        // contentLength is -1 when the length is unknown; onProgressUpdate then skips the
        // percentage until the final pair.
        long total = body.contentLength();
        long count = 0;
        int progress = 0;

        while ((count = is.read(data)) != -1)
        {
          output.write(data, 0, (int) count);
          progress += count;
          Pair<Integer, Long> progressPair = new Pair<Integer, Long>(progress, total);
          downloadFileTask.doProgress(progressPair);
        }

        output.flush();
        progress = 100;
        Pair<Integer, Long> progressPair = new Pair<Integer, Long>(progress, 100L);
        downloadFileTask.doProgress(progressPair);
      } catch (Exception e)
      {
        Pair<Integer, Long> progressPair = new Pair<Integer, Long>(-1, -1L);
        downloadFileTask.doProgress(progressPair);
        XLog.st(5).e("Failed to save the file! " + e.getLocalizedMessage());
        failed = true;
      } finally
      {
        if (is != null)
        {
          is.close();
        }

        if (output != null)
        {
          output.close();
        }

        // Skip the update when saving the file failed
        if (!failed)
        {
          this.doUpdate();
        }
      }

      if (failed)
      {
        this.downloadFailed();
      }
    } catch (Exception e)
    {
      XLog.st(5).e("Failed to save the file! " + e.getLocalizedMessage());
      this.downloadFailed();
      return;
    }
  }

  /**
   * Nothing happens when no update file is present. With forceUpdate set, the version comparison
   * is bypassed. Otherwise a file that is not newer produces a dialog, posted to the UI thread
   * because this runs on the download worker.
   */
  private void doUpdate()
  {
    AppUpdateService appUpdateService = this.application.getAppUpdateService();

    if (!appUpdateService.updateFileExists())
    {
      return;
    }

    if (forceUpdate || appUpdateService.updateFileIsNewerThanCurrentVersion())
    {
      appUpdateService.updateApp();
    } else
    {
      runOnUiThread(this::showVersionNotGreaterDialog);
    }
  }

  private void showForceInstallDialog(String title, String message)
  {
    new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("Yes", (d, which) ->
        {
          forceUpdate = true;
          // Starts a fresh download of the host APK without a version check, since the user has
          // accepted an older or equal version.
          this.downloadUpdateWithProgress();
        })
        .setNegativeButton("Cancel", (d, which) ->
        {})
        .show();
  }

  private void showVersionNotGreaterDialog()
  {
    new AlertDialog.Builder(this)
        .setTitle(this.getString(R.string.lan_update_version_not_newer_title))
        .setMessage(this.getString(R.string.lan_update_version_not_newer_message))
        .setPositiveButton("OK", (d, which) ->
        {
        })
        .show();
  }

  /**
   * The background result is unused; every outcome is reported through progress pairs and the
   * activity's own methods.
   */
  private class DownloadFileTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String>
  {

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();

      runOnUiThread(() -> {
        progressBar.setVisibility(View.VISIBLE);
        txtProgress.setVisibility(View.VISIBLE);
        btnTryAgain.setVisibility(View.INVISIBLE);
        btnForceReinstall.setVisibility(View.INVISIBLE);
      });
    }

    @Override
    protected String doInBackground(ResponseBody... response)
    {
      saveToDisk(response[0]);
      return null;
    }

    @Override
    protected void onProgressUpdate(final Pair<Integer, Long>... progressPair)
    {
      // Converts bytes to a percentage: 2048 of 8192 bytes gives 0.25 * 100 = 25. A non-positive
      // total, as for an unknown length or the failure pair, leaves the bar unchanged.
      if (progressPair[0].second > 0)
      {
        int currentProgress = (int) ((double) progressPair[0].first / (double) progressPair[0].second * 100);
        progressBar.setProgress(currentProgress);
        txtProgress.setText("Download Progress: " + currentProgress + "%");
      }

      // The pair (-1, -1) published by saveToDisk on an exception resets the screen through
      // downloadFailed.
      if (progressPair[0].first == -1)
      {
        downloadFailed();
      }
    }

    /**
     * Exposes the protected publishProgress so that saveToDisk, a method of the activity, can
     * report through the task.
     */
    public void doProgress(Pair<Integer, Long> progressPair)
    {
      this.publishProgress(progressPair);
    }

    @Override
    protected void onPostExecute(String result)
    {
    }
  }

}
