/*
 * Starts the process-wide application object and holds the services that the rest of the app
 * reaches through its getters. onCreate runs a one-time preference reset, then creates the Realm
 * service, file manager and camera wrapper. It then installs the crash handler and starts Bugsnag,
 * logging, Realm setup and the device monitors, in that order. If Bugsnag reports that the last
 * run crashed, it stops there; otherwise it loads the user and, only when one exists, builds the
 * host-dependent services, with an optional manual host read from preferences. refreshRCKUser
 * repeats that host setup later for a user who appears after startup, and shutDown stops the
 * services before ending the process.
 */
package com.beltaza.rck;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.bugsnag.android.LastRunInfo;
import com.bugsnag.android.okhttp.BugsnagOkHttpPlugin;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.beltaza.rck.api.BeltaZaLANService;
import com.beltaza.rck.camera.camera2.RxCameraManager;
import com.beltaza.rck.model.HostRecord;
import com.beltaza.rck.model.RCKDeviceType;
import com.beltaza.rck.model.RCKUser;
import com.beltaza.rck.model.ReachableResponse;
import com.beltaza.rck.services.AppUpdateService;
import com.beltaza.rck.services.BugSnagPrinter;
import com.beltaza.rck.services.DiskUsageService;
import com.beltaza.rck.services.FeatureService;
import com.beltaza.rck.services.FileManager;
import com.beltaza.rck.services.HostListenerService;
import com.beltaza.rck.services.LanDeviceService;
import com.beltaza.rck.services.PlayCreationService;
import com.beltaza.rck.services.RAMUsageService;
import com.beltaza.rck.services.RCKUserService;
import com.beltaza.rck.services.ReachableChangeListener;
import com.beltaza.rck.services.ReachableService;
import com.beltaza.rck.services.Sync.UploadSyncManager;
import com.beltaza.rck.services.TemperatureService;
import com.beltaza.rck.services.WebSocketService;
import com.beltaza.rck.services.WifiService;
import com.beltaza.rck.services.realm.RealmService;

/**
 * Each ReachableService built here registers this object as a listener, so reachability changes
 * arrive in reachableResponseChanged.
 */
public class RCKApplication extends Application implements ReachableChangeListener {
    /**
     * This field and the five below are set only once a user is available and the last run did not
     * crash, so their getters can return null.
     */
    private BeltaZaLANService beltaZaLANService; //API calls to a given known host
    private HostListenerService hostListenerService; //tracks the current host record
    private ReachableService reachableService; //tracks whether a host is reachable
    private WebSocketService webSocketService;
    private PlayCreationService playCreationService;
    private UploadSyncManager uploadSyncManager;

    private RxCameraManager rxCameraManager; //wraps the native CameraManager

    //utility services
    private FileManager fileManager;
    private DiskUsageService diskUsageService;
    private TemperatureService temperatureService;
    private RAMUsageService ramUsageService;
    private AppUpdateService appUpdateService;
    /**
     * Stays null when the last run crashed, because setupUser is skipped; refreshRCKUser then does
     * nothing.
     */
    private RCKUserService userService;
    /**
     * Taken from the user service, or restored from the user file if the service has none;
     * refreshRCKUser replaces it.
     */
    private RCKUser rckUser;
    private RealmService realmService;
    private WifiService wifiService;

    /**
     * Created with the object rather than in onCreate, so it is non-null even after an early
     * return; its mask changes only through reachableResponseChanged.
     */
    private FeatureService featureService = new FeatureService();
    /**
     * Assigned first in onCreate, because the preference reset and the manual host setup both read
     * it.
     */
    SharedPreferences prefs;
    /**
     * Set to true only when Bugsnag's last-run info reports a crash; read through didAppCrash.
     */
    private Boolean lastAppRunCrashed = false;
    /**
     * Created in setupBugSnag and handed to BeltaZaLANService, so Bugsnag must start before any
     * host service is built.
     */
    private BugsnagOkHttpPlugin bugsnagOkHttpPlugin;

    //logging settings
    private final long MAX_LOG_TIME = 2592000000L; //(approx 30 days in millis)
    /**
     * Both limits feed the file printer in setupLogging: log files not modified for 2,592,000,000
     * ms (30 × 86,400,000) are cleaned up, and a log file is backed up once it reaches 10 × 1024 ×
     * 1024 bytes.
     */
    private final long MAX_LOG_SIZE = 10485760L;   //(10MB in bytes)

    @Override
    public void onCreate() {
        super.onCreate();

        //load Prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Must come after prefs is assigned, since the reset reads and writes it.
        runPreferencesUpdates();

        //load realm
        realmService = new RealmService();

        //load all media storage/management utilities
        fileManager = new FileManager(this);
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        rxCameraManager = new RxCameraManager(cameraManager);

        // Set before Bugsnag starts, so Bugsnag's crash handler records the crash and then calls it.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtExceptionHandler(this));
        // Bugsnag must be started before logging, because XLog gets a BugSnagPrinter, and before
        // the last-run check below. It also creates bugsnagOkHttpPlugin, which BeltaZaLANService
        // needs.
        setupBugSnag();
        // Needs fileManager already created, because the file printer takes its log path from it.
        setupLogging();
        realmService.setupRealm(this);

        //load in device monitoring services
        diskUsageService = new DiskUsageService(this);
        temperatureService = new TemperatureService(this);
        appUpdateService = new AppUpdateService(this);
        wifiService = new WifiService(this);
        // The monitors above are created before the crash check, so they exist on every start;
        // shutDown relies on that.
        ramUsageService = new RAMUsageService();

        //crash situation should be detected immediately
        LastRunInfo lastRunInfo = Bugsnag.getLastRunInfo();
        // On a crashed last run, the user and every host-dependent service are skipped, so those
        // getters return null until refreshRCKUser runs.
        if (lastRunInfo != null && lastRunInfo.getCrashed()) {
            lastAppRunCrashed = true;
            return;
        }

        setupUser();

        //host-dependent services are only created once a user is available
        if (rckUser != null) {
            XLog.d("App Started For User: %s", rckUser.toString());

            //allow for manual host or auto retrieving
            HostRecord hostPrefRecord = null;
            // The manual host applies only when automatic host finding is switched off; an unset
            // switch counts as on.
            if (!prefs.getBoolean(getBaseContext().getString(R.string.prefs_find_host_automatically), true)){
                // An unset address gives an empty IP in the record.
                String hostAddress = prefs.getString(getString(R.string.prefs_host_ip), "");
                String hostPort = prefs.getString(getString(R.string.prefs_host_port), "1306");
                // The port defaults to 1306 when unset or not a number.
                int hostPortInt;
                try {
                    // For example, "8080" gives 8080, while " 8080" with a space throws and falls
                    // back.
                    hostPortInt = Integer.parseInt(hostPort);
                } catch (NumberFormatException e) {
                    hostPortInt = 1306;
                }
                hostPrefRecord = new HostRecord();
                hostPrefRecord.setIpAddress(hostAddress);
                hostPrefRecord.setPort(hostPortInt);
                // A manual host has no known name or GUID, so both are blank.
                hostPrefRecord.setHostName("");
                hostPrefRecord.setHostGuid("");
            }

            // In automatic mode hostPrefRecord is null, and both services are given null.
            hostListenerService = new HostListenerService(this, rckUser.getTeamId(), hostPrefRecord);
            beltaZaLANService = new BeltaZaLANService(this, bugsnagOkHttpPlugin, hostPrefRecord);
            reachableService = new ReachableService(this);
            // Without this registration the feature mask would never follow reachability
            // responses.
            reachableService.addReachableListener(this);
            new LanDeviceService(this);
            webSocketService = new WebSocketService(this);

            //util services
            playCreationService = new PlayCreationService(this);
            uploadSyncManager = new UploadSyncManager(this);

            //if manual host set - then we update here.
            if (hostPrefRecord != null){
                // A manual host is pushed to the reachable service at once, because no discovery
                // will report it.
                reachableService.hostChanged(hostPrefRecord);
            }
        }
    }

    public HostListenerService getHostListenerService(){return hostListenerService;}
    public BeltaZaLANService getBeltaZaLANService(){
        return beltaZaLANService;
    }
    public ReachableService getReachableService(){
        return reachableService;
    }
    public PlayCreationService getPlayCreationService(){
        return playCreationService;
    }
    public UploadSyncManager getUploadSyncManager() {
        return uploadSyncManager;
    }
    public WebSocketService getWebSocketService(){
        return webSocketService;
    }
    public FileManager getFileManager(){
        return fileManager;
    }
    public RxCameraManager getRxCameraManager(){return rxCameraManager;}
    public DiskUsageService getDiskUsageService(){return diskUsageService;}
    public TemperatureService getTemperatureService(){return temperatureService;}
    public AppUpdateService getAppUpdateService(){
        return appUpdateService;
    }
    public WifiService getWifiService(){
        return wifiService;
    }
    public FeatureService getFeatureService(){
        return featureService;
    }
    public RCKUserService getUserService() {
        return userService;
    }

    public RCKUser getRckUser() {
        return rckUser;
    }

    public RealmService getRealmService() {return realmService;}

    @Override
    public void reachableResponseChanged(ReachableResponse reachableResponse) {
        // Each response replaces the whole feature mask, so features follow the host's latest
        // answer.
        XLog.d("RCKApplication:reachableResponseChanged called: " + reachableResponse.toString());
        featureService.setFeatureMask(reachableResponse.getFeatureMask());
    }

    public void restartApp() {
        // Posts to the main thread and waits 1000 ms before acting.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Starts the launch activity with CLEAR_TOP and then ends the current process straight
            // after.
            startActivity(intent);
            System.exit(0);
        }, 1000);
    }

    public void shutDown() {
        // The temperature and disk services are always created in onCreate before the crash check,
        // so they need no null check.
        temperatureService.shutDown();
        diskUsageService.shutDown();
        // The host-dependent services exist only once a user is set up and the last run did not crash
        if (webSocketService != null) webSocketService.shutDown();
        if (uploadSyncManager != null) uploadSyncManager.stopWork();
        if (reachableService != null) reachableService.shutDown();
        // Realm is shut down after the services that may still use it, then the process exits.
        realmService.shutDown();
        System.exit(0);
    }

    public Boolean didAppCrash(){
        return lastAppRunCrashed;
    }

    public void updateHardcodedHost(HostRecord record) {
        // Only the log line is guarded; a null record is still passed on below.
        try {
            if (record != null){
                XLog.d("updating hardcoded host:" + record.getBaseURL());
            }
        } catch (Exception e) {
            XLog.e(e.getMessage());
        }
        // Does nothing when host services were never built.
        if (hostListenerService != null) {
            hostListenerService.updateHardcodedHost(record);
        }
    }

    public String getConnectionStatus() {
        //if any of these is null, then the app hasn't initialized properly
        if (reachableService == null || hostListenerService == null) {
            return "Not Connected - Services not initialized";
        }

        StringBuilder statusBuilder = new StringBuilder();
        statusBuilder.append(reachableService.isConnected() ? "Connected to " : "Disconnected from ");

        String hostDisplay = "host";
        try {
            if (hostListenerService.getHostRecord() != null && !hostListenerService.getHostRecord().getIpAddress().isEmpty()) {
                hostDisplay = hostListenerService.getHostRecord().getIpAddress() + ":" + hostListenerService.getHostRecord().getPort();
                // The mode suffix reflects the preference as it is now, not when the host was set.
                hostDisplay += " " + (prefs.getBoolean(getString(R.string.prefs_find_host_automatically), true) ? "(Auto)" : "(Manual)");
            }
        } catch (Exception e) {
            // Any failure while reading the record leaves the plain "host" text in place.
            XLog.e("RCKApplication:getConnectionStatus");
            XLog.e(e.getMessage());
        }

        statusBuilder.append(hostDisplay);
        return statusBuilder.toString();
    }

    /**
     * Prefers the user from the user service and falls back to the saved user file only when the
     * service returns null.
     */
    private void setupUser(){
        userService = new RCKUserService(this);
        RCKUser rckUser = userService.getRCKUser();
        if (rckUser != null) {
            this.rckUser = rckUser;
        } else if (userService.userFileExists()) {
            this.rckUser = userService.restoreUserFromFile();
        }

        // Set user information in Bugsnag
        if (this.rckUser != null) {
            // Bugsnag's setUser takes id, email and name, so the camera ID goes in the id slot,
            // the team ID in the email slot, and the name is left empty.
            Bugsnag.setUser(
                    "CameraId:" + this.rckUser.getCameraId(),
                    "TeamId:" + this.rckUser.getTeamId(),
                    null
            );
        }
    }
    
    /**
     * Refresh the RCKUser from UserService and re-initialize the services that depend on it
     */
    public void refreshRCKUser() {
        // Each successful refresh builds a new set of host-dependent services, replacing the
        // references held here.
        if (userService != null) {
            RCKUser refreshedUser = userService.getRCKUser();
            if (refreshedUser != null) {
                this.rckUser = refreshedUser;
                
                // Update Bugsnag user information
                Bugsnag.setUser(
                        "CameraId:" + this.rckUser.getCameraId(),
                        "TeamId:" + this.rckUser.getTeamId(),
                        null
                );
                
                XLog.i("RCKApplication: RCKUser refreshed successfully");
                
                // Initialize services that depend on RCKUser
                initializeUserDependentServices();
            } else {
                XLog.w("RCKApplication: Failed to refresh RCKUser - no data available");
            }
        }
    }
    
    /**
     * Initialize services that depend on having a valid RCKUser
     */
    private void initializeUserDependentServices() {
        // Called only from refreshRCKUser after a non-null user is set, so this guard is for
        // direct future callers.
        if (rckUser == null) {
            XLog.w("RCKApplication: Cannot initialize user-dependent services - no RCKUser available");
            return;
        }
        
        // Any exception is logged and swallowed; for example, a port that is not a number makes
        // parseInt throw before any field is reassigned, so the earlier services stay in place.
        try {
            //allow for manual host or auto retrieving
            HostRecord hostPrefRecord = null;
            if (!prefs.getBoolean(getBaseContext().getString(R.string.prefs_find_host_automatically), true)){
                String hostAddress = prefs.getString(getString(R.string.prefs_host_ip), "");
                String hostPort = prefs.getString(getString(R.string.prefs_host_port), "1306");
                // Unlike onCreate, this parse has no 1306 fallback and relies on the catch below.
                int hostPortInt = Integer.parseInt(hostPort);
                hostPrefRecord = new HostRecord();
                hostPrefRecord.setIpAddress(hostAddress);
                hostPrefRecord.setPort(hostPortInt);
                hostPrefRecord.setHostName("");
                hostPrefRecord.setHostGuid("");
            }
            
            hostListenerService = new HostListenerService(this, rckUser.getTeamId(), hostPrefRecord);
            beltaZaLANService = new BeltaZaLANService(this, bugsnagOkHttpPlugin, hostPrefRecord);
            reachableService = new ReachableService(this);
            reachableService.addReachableListener(this);
            new LanDeviceService(this);
            webSocketService = new WebSocketService(this);

            //util services
            playCreationService = new PlayCreationService(this);
            uploadSyncManager = new UploadSyncManager(this);

            //if manual host set - then we update here.
            if (hostPrefRecord != null){
                reachableService.hostChanged(hostPrefRecord);
            }
            
            XLog.i("RCKApplication: User-dependent services initialized successfully");
        } catch (Exception e) {
            XLog.e("RCKApplication: Failed to initialize user-dependent services", e);
        }
    }

    /**
     * Every level goes to logcat, to daily files and to Bugsnag through BugSnagPrinter.
     */
    private void setupLogging(){
        LogConfiguration config = new LogConfiguration.Builder()
                .logLevel(LogLevel.ALL)             // Print logs of every level
                .build();

        Printer androidPrinter = new AndroidPrinter();             // Printer that print the log using android.util.Log

        // DateFileNameGenerator names each file by date, so each day's logs go to a separate file
        // under the file manager's log path.
        Printer filePrinter = new FilePrinter                      // Printer that print the log to the file system
                .Builder(fileManager.getLogPath())               // Specify the path to save log file
                .fileNameGenerator(new DateFileNameGenerator())
                .cleanStrategy(new FileLastModifiedCleanStrategy(MAX_LOG_TIME))
                .backupStrategy(new FileSizeBackupStrategy(MAX_LOG_SIZE))
                .build();

        // Initialize XLog
        XLog.init(
                config,
                androidPrinter,
                filePrinter,
                new BugSnagPrinter()
        );
    }

    private void setupBugSnag(){
        // Loads Bugsnag settings from the app manifest before the plugin is added.
        Configuration configuration = Configuration.load(this);

        // OkHttp plugin so network requests are reported to Bugsnag
        this.bugsnagOkHttpPlugin = new BugsnagOkHttpPlugin();
        configuration.addPlugin(bugsnagOkHttpPlugin);

        // The plugin must be added before start, or network requests would not be reported.
        Bugsnag.start(this, configuration);
    }

    public BugsnagOkHttpPlugin getBugsnagOkHttpPlugin() {
        return bugsnagOkHttpPlugin;
    }

    /**
     * The done flag is written only on FriendlyElec devices, so other device types repeat the
     * check on each launch without changing anything.
     */
    private void runPreferencesUpdates(){
        //one-time reset of the encoding settings on FriendlyElec devices
        boolean runUpdate = prefs.getBoolean(getBaseContext().getString(R.string.prefs_update_6_22_2024_reset_encoding_settings), false);
        if (!runUpdate) {
            if (RCKDeviceType.currentType() == RCKDeviceType.FRIENDLY_ELEC) {
                // Resolution, bitrate and the done flag are written together in one asynchronous
                // apply, so the reset runs at most once per install.
                SharedPreferences.Editor prefEditor = prefs.edit();

                prefEditor.putString(getBaseContext().getString(R.string.prefs_key_video_resolution), "0");
                prefEditor.putString(getBaseContext().getString(R.string.prefs_key_video_bitrate), "2");
                prefEditor.putBoolean(getBaseContext().getString(R.string.prefs_update_6_22_2024_reset_encoding_settings), true);
                prefEditor.apply();
            }
        }
    }
}
