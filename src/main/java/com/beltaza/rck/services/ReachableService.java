package com.beltaza.rck.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.PreferenceManager;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.api.BeltaZaLANService;
import com.beltaza.rck.model.HostRecord;
import com.beltaza.rck.model.ReachableParams;
import com.beltaza.rck.model.ReachableResponse;
import com.beltaza.rck.services.Sync.IncompleteUploadsService;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * The ReachableService runs as a background service outside of the main thread.
 * It starts a new HandlerThread that will poll the connected Host's reachable endpoint at a fixed interval.
 * The service will self-terminate based on the current Host the service is communicating with.
 * If the Host is changed, the service will start a new handler thread based on the new Host.
 * Each time a changed response is captured, the reachableListeners will be notified through hooks.
 */
public class ReachableService implements HostChangeListener {

    /**
     * Milliseconds to wait after each synchronous request finishes, so one cycle lasts 2 s plus
     * the request time.
     */
    private static int POLLING_DELAY = 2000; // Amount of time to wait between iterations
    /**
     * Seconds. The difference is truncated, so 4999 ms counts as 4 s (online) and 5000 ms counts
     * as 5 s (offline).
     */
    private static int ONLINE_THRESHOLD = 5; // Amount of elapsed time in seconds (since the last valid reachable response) that we will still consider the Host online for

    // Background thread, handler and runnable used for polling
    private HandlerThread handlerThread;
    private Handler handler;
    private Runnable pollingOperation;

    // Log the last reachable response and the most recent date/time a valid response was received
    private volatile ReachableResponse reachableResponse;
    /**
     * Written on the polling thread and read from other threads, hence volatile.
     */
    private volatile Date lastResponseDateTime;

    // Store all reachable change listeners for the Observable pattern
    private final CopyOnWriteArrayList<ReachableChangeListener> reachableListeners = new CopyOnWriteArrayList<>();
    // Host changes stop and start the polling one at a time, so a second start cannot reuse a live thread
    private final Object hostChangeLock = new Object();

    private RCKApplication application;

    /**
     * Constructor for the ReachableService
     */
    public ReachableService(RCKApplication application) {
        this.application = application;
        // Polling starts only when a host change arrives, not in the constructor.
        this.application.getHostListenerService().addHostChangeListener(this);
    }   // End of Constructor

    public void addReachableListener(ReachableChangeListener listener) {
        this.reachableListeners.add(listener);
    }

    public void removeReachableListener(ReachableChangeListener listener) {
        this.reachableListeners.remove(listener);
    }   // End of addReachableListener / removeReachableListener methods

    /**
     * Kill the service
     */
    public void shutDown() {
        HandlerThread threadToClose;
        
        // References are cleared under the lock that the polling runnable checks before reposting,
        // so a poll already running stops the loop.
        synchronized (this) {
            threadToClose = handlerThread;
            handlerThread = null;
            handler = null;
        }
        
        if (threadToClose != null) {
            // quitSafely drops delayed messages not yet due, so the queued next poll never runs.
            // The join happens outside the lock because the runnable needs that lock to finish.
            threadToClose.quitSafely();
            try {
                threadToClose.join();
            } catch (Exception e) {
                XLog.e("ReachableService:shutdown", e);
            }
        }
    }   // End of shutDown method

    /**
     * Retrieve the latest reachable response
     * @return Most recent value of type ReachableResponse (or null if there is not a valid response)
     */
    public ReachableResponse getLastResponse() {
        return reachableResponse;
    }   // End of getLastResponse method

    /**
     * Check to determine if the connected host is offline.
     * @return True if within the online threshold, false otherwise
     */
    public boolean isConnected() {
        // If the last response date/time is null, we can safely assume the Host is Offline
        if (lastResponseDateTime == null) {
            return false;
        }

        // Otherwise, perform the math to determine if we are passed the threshold
        long diffSeconds = TimeUnit.SECONDS.convert(Math.abs(new Date().getTime() - lastResponseDateTime.getTime()), TimeUnit.MILLISECONDS);
        return diffSeconds < ONLINE_THRESHOLD;
    }   // End of isConnected method

    public boolean isWifiConnected() {
        WifiManager wifiManager = (WifiManager) application.getBaseContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        // An IP of 0 means no address is assigned on Wi-Fi.
        return ip != 0;
    }   // end of isWifiConnected method

    /**
     * Start a new polling service if there is a valid connected host
     * @param host Connected Host
     */
    @Override
    public void hostChanged(HostRecord host) {
        XLog.d("ReachableService hostChanged called: %s", host);
        // Runs on a new thread because shutDown joins the polling thread and would block the
        // caller. Shutting down first means startService always creates a fresh thread.
        new Thread(() -> {
            synchronized (hostChangeLock) {
                shutDown();
                if (host != null) {
                    startService();
                }
            }
        }).start();
    }   // End of hostChanged method

    /**
     * Start the polling thread if needed and begin the polling operation
     */
    private synchronized void startService() {
        // An existing live thread and handler are reused.
        if (handlerThread == null || !handlerThread.isAlive()) {
            XLog.d("Starting ReachableServiceThread");
            handlerThread = new HandlerThread("ReachableServiceThread", Process.THREAD_PRIORITY_LOWEST);
            handlerThread.start();
            try {
                // Wait for the handler thread's looper to be ready
                while (handlerThread.getLooper() == null) {
                    Thread.sleep(10);
                }
                handler = new Handler(handlerThread.getLooper());
            } catch (InterruptedException e) {
                XLog.e("ReachableService: Interrupted while waiting for HandlerThread", e);
                // If interrupted, polling still starts when the looper exists; otherwise no
                // polling is scheduled.
                if (handlerThread.getLooper() == null) {
                    XLog.e("ReachableService: Failed to get HandlerThread looper");
                    return;
                }
                handler = new Handler(handlerThread.getLooper());
            }
        }

        pollingOperation = new Runnable() {
            @Override
            public void run() {
                BeltaZaLANService beltaZaLANService = application.getBeltaZaLANService();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application.getBaseContext());

                ReachableParams params = new ReachableParams();
                // Needs a current RCKUser; this runs before the try below.
                params.setCameraId(application.getRckUser().getCameraId());
                params.setName("RCK");
                params.setType("RCK");
                params.setVersion("19.0.129");
                params.setWifi("N/A");
                params.setMode("Client");

                params.setOnRecordScreen(RecordingTracker.getInstance().isOnRecordScreen());

                // The angle id is kept as a string preference, default "14", and parsed to int
                // here.
                params.setAngleId(Integer.parseInt(prefs.getString(application.getBaseContext().getString(R.string.prefs_key_angle_id), "14")));


                boolean isOfficialMode = prefs.getBoolean(application.getBaseContext().getString(R.string.prefs_key_officials_mode_only), false);
                params.setUserMode(isOfficialMode ? "Official" : "");

                if (EventTracker.getInstance().getCurrentEvent() != null){
                    String guid = EventTracker.getInstance().getCurrentEvent().getGuid();
                    params.setEventGuid(guid);
                    params.setEventName(EventTracker.getInstance().getCurrentEvent().getNameForDisplay());

                    IncompleteUploadsService ius = new IncompleteUploadsService(guid);
                    params.setPlaysToUpload(ius.getPTU());
                } else {
                    params.setPlaysToUpload(0);
                    params.setEventGuid("N/A");
                    params.setEventName("N/A");
                }



                // Perform a synchronous request and handle the response
                try {
                    Response<ReachableResponse> response = beltaZaLANService.getReachableSync(params);
                    // The call was successful
                    if (response.isSuccessful()) {
                        // Listeners are notified only when the body differs by equals from the
                        // stored response.
                        if (reachableResponse == null || !response.body().equals(reachableResponse)) {
                            // Update the reachableResponse with the latest response and notify the listeners
                            reachableResponse = response.body();
                            // Use the Observable pattern to notify the listeners the reachable response has changed
                            for (ReachableChangeListener listener : reachableListeners) {
                                listener.reachableResponseChanged(response.body());
                            }
                        }
                        // Update the last response date/time whether the received response is different or not
                        lastResponseDateTime = new Date();
                    }
                    // The call failed
                    else {
                        System.out.println("GET Reachable request failed: " + response.errorBody());
                    }
                } catch (Exception e) {
                    // The exception is logged and dropped so the repost below still happens.
                    XLog.st(3).e("Exception raised on reachable request");
                }
                
                // Add a check before accessing handler
                synchronized (ReachableService.this) {
                    // After shutDown nulls these, no repost happens and polling ends.
                    if (handlerThread != null && handlerThread.isAlive() && handler != null) {
                        try {
                            // Repeat this same operation
                            handler.postDelayed(this, POLLING_DELAY);
                        } catch (IllegalStateException e) {
                            XLog.e("ReachableService: Failed to post delayed message, handler thread may be dead", e);
                            // Clean up references
                            handlerThread = null;
                            handler = null;
                        }
                    } else {
                        XLog.d("ReachableService: Handler thread is dead, stopping polling");
                    }
                }
            }
        }; // End of pollingOperation
        // If the thread has already died, startService runs again (the lock is reentrant) instead
        // of posting to a dead looper.
        if (!handlerThread.isAlive()) {
            startService();
        } else {
            handler.post(pollingOperation); // Start the initial threaded operation
        }
    }   // End of startService method
}   // End of ReachableService class
