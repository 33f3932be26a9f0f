/*
 * Routes launch to the sign-in screen when there is no user and no crash, and otherwise shows a
 * status dashboard that stays current while visible. onResume starts the camera tracker and posts
 * the refresh runnable, which calls showStatus and reposts itself; onPause removes it and then
 * stops the tracker. showStatus reads each check once and writes the text fields, four status
 * icons, the warnings list and the warning line. After a crashed run the screen shows even without
 * a user, under a restore dialog whose two answers both restart the app.
 */
package com.beltaza.rck.view;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.camera.CameraConnectionTracker;
import com.beltaza.rck.camera.camera2.Camera2ConnectionTracker;
import com.beltaza.rck.databinding.ActivityAppLoadingBinding;
import com.beltaza.rck.model.IssueType;
import com.beltaza.rck.model.RCKUser;
import com.beltaza.rck.services.HostListenerService;
import com.beltaza.rck.services.NetworkRequirementsPolicy;
import com.beltaza.rck.services.ReachableService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher: without a user it opens the sign-in screen; otherwise it shows, refreshed every
 * second while shown, the device's settings and whether network, host, camera and RCK support
 * are there, with the matching warnings. After a crashed run it offers to restore the database.
 */
public class AppLoadingActivity extends AppCompatActivity {
    private static final int REFRESH_DELAY = 1000;

    private ActivityAppLoadingBinding binding;
    private RCKApplication app;
    private CameraConnectionTracker cameraConnectionTracker;
    private ArrayAdapter<String> warnings;
    /**
     * Bound to the main looper, so each showStatus runs on the UI thread, where views may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after every run, so the single post in onResume starts a loop that only
     * removeCallbacks in onPause ends.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showStatus();
            handler.postDelayed(this, REFRESH_DELAY);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (RCKApplication) getApplication();
        // The early return matters: finish called in onCreate skips onResume and onPause, so the
        // views and cameraConnectionTracker are never needed for this instance.
        if (!app.didAppCrash() && app.getRckUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        binding = ActivityAppLoadingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        warnings = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        binding.listWarnings.setAdapter(warnings);
        // Started in onResume and stopped in onPause, so showStatus always reads isCameraConnected
        // from a running tracker.
        cameraConnectionTracker = new Camera2ConnectionTracker(app.getRxCameraManager());

        binding.btnOpenEventList.setOnClickListener(v -> startActivity(new Intent(this, EventListActivity.class)));
        binding.btnOpenPreview.setOnClickListener(v -> startActivity(PreviewActivityIntentCreator.create(this, true)));
        binding.btnPreferences.setOnClickListener(v -> startActivity(new Intent(this, PreferencesActivity.class)));
        binding.btnResetDevice.setOnClickListener(v -> {
            app.getRealmService().externalResetDatabase(app);
            app.restartApp();
        });
        binding.btnCloseApp.setOnClickListener(v -> app.shutDown());

        // The dialog cannot be cancelled, so one of its buttons must be picked; restore first
        // calls the Realm service's fixCorruptRealmFromUserFile, and both paths then restart the
        // app.
        if (app.didAppCrash()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.restore_app_crashed_title)
                    .setMessage(R.string.restore_app_crashed_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.restore_app_button_restore, (dialog, which) -> {
                        app.getRealmService().fixCorruptRealmFromUserFile();
                        app.restartApp();
                    })
                    .setNegativeButton(R.string.restore_app_button_open_normally, (dialog, which) -> app.restartApp())
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraConnectionTracker.start();
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loop stops before the tracker does, so no refresh reads a stopped tracker.
        handler.removeCallbacks(refresh);
        cameraConnectionTracker.stop();
    }

    /**
     * Each input is read once at the top, so the labels, icons and warnings of one refresh agree;
     * ip and hostConnected each feed both a display and a warning.
     */
    private void showStatus() {
        RCKUser user = app.getRckUser();
        ReachableService reachableService = app.getReachableService();
        HostListenerService hostListenerService = app.getHostListenerService();
        String ip = ipAddress();
        // A null ReachableService counts as not connected, which also lists the host warning
        // below.
        boolean hostConnected = reachableService != null && reachableService.isConnected();
        boolean cameraConnected = cameraConnectionTracker.isCameraConnected();

        binding.txtVersion.setText("Version: " + app.getAppUpdateService().getCurrentVersion().versionString());
        binding.txtTeamId.setText("Team: " + (user != null ? user.getTeamId() : "-"));
        binding.txtCameraId.setText("Camera: " + (user != null ? user.getCameraId() : "-"));
        // Shows the stored angle preference text, or "14" when none is stored.
        binding.txtAngle.setText("Angle: " + PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.prefs_key_angle_id), "14"));
        binding.txtDiskSpace.setText("Disk: " + app.getDiskUsageService().getAvailableSpaceDisplay() + " MB free of "
                + app.getDiskUsageService().getTotalSpaceDisplay() + " MB");
        binding.txtIpAddress.setText("IP: " + (ip != null ? ip : "none"));
        binding.txtConnectionStatus.setText(app.getConnectionStatus());

        showStatusImage(binding.imgNetworkStatus, networkConnected());
        showStatusImage(binding.imgHostStatus, hostConnected);
        showStatusImage(binding.imgCameraStatus, cameraConnected);
        showStatusImage(binding.imgRCKSupported, app.getFeatureService().hasRCKSupport());

        // Warnings keep this order; with no IP and the host unreachable, for example, the list
        // holds the no-IP line and then the host line, plus the camera line if the camera is also
        // missing.
        List<String> issues = new ArrayList<>();
        if (hostListenerService != null && hostListenerService.multipleHostsDetected()) {
            issues.add(getString(R.string.loading_issue_multiple_hosts_found));
        }
        if (ip == null) issues.add(getString(R.string.loading_issue_no_ip));
        if (reachableService != null && reachableService.isWifiConnected()) {
            issues.add(getString(R.string.loading_issue_wifi_connected));
        }
        if (!hostConnected) issues.add(getString(R.string.loading_issue_host_not_accepting_connections));
        if (!cameraConnected) issues.add(getString(R.string.loading_issue_camera_not_connected));
        // ArrayAdapter notifies its list on each change by default, so clearing and then adding
        // all redraws the list in place.
        warnings.clear();
        warnings.addAll(issues);

        // Shown only when a host record exists but the connection check fails; every other case
        // blanks the line.
        binding.txtWarning.setText(hostKnown(hostListenerService) && !hostConnected ? IssueType.HOST_VISIBLE_BUT_CANT_CONNECT.toString() : "");
    }

    private void showStatusImage(ImageView image, boolean ok) {
        image.setImageResource(ok ? R.drawable.ic_check_circle_green : R.drawable.ic_cancel_red);
    }

    /**
     * A null service, or any exception while reading the record, counts as no host known, which
     * hides the warning line.
     */
    private static boolean hostKnown(HostListenerService hostListenerService) {
        try {
            return hostListenerService != null && hostListenerService.getHostRecord() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** A usable network that is not cellular: the host is on the LAN. */
    private boolean networkConnected() {
        // When capabilities is null, as with no active network, the policy is told there is no
        // network and that it is not cellular.
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        return NetworkRequirementsPolicy.isNetworkRequirementMet(capabilities != null,
                capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR), true);
    }

    /** This device's first IPv4 address that is not loopback, or null. */
    private static String ipAddress() {
        // Goes through interfaces and their addresses in enumeration order and returns the first
        // non-loopback IPv4 one, so with two networks only one shows; IPv6 is skipped. Any
        // exception, such as a null enumeration reaching Collections.list, yields null and the
        // no-IP warning.
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            // no address to show
        }
        return null;
    }
}
