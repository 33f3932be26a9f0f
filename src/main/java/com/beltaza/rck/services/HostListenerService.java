/*
 * Discovers a host for the team from UDP broadcasts, keeps the live ones, and tells registered
 * listeners when the host changes. UDPServer hands each message to messageReceived, which parses
 * it as a HostRecord, keeps it if it is valid for teamId, and refreshes its time if it is already
 * known. A Timer runs every 2 s and drops records that have been silent for more than 10 s. A
 * hard-coded host overrides discovery: broadcasts are ignored, getHostRecord returns it, and
 * updateHardcodedHost stops the cleaning when it sets one. hostRecords is guarded by synchronizing
 * on itself, because the server thread, the timer thread and callers all reach it.
 */
package com.beltaza.rck.services;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.beltaza.rck.model.HostRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostListenerService implements UDPMessageListener {
    private static final int HOST_EXPIRE_TIME = 10000;
    private static final int POLLING_DELAY = 2000;

    private Context context;
    private UDPServer udpServer;
    private final int teamId;
    private final ArrayList<HostRecord> hostRecords = new ArrayList<>();
    /**
     * Copy-on-write, so listeners can be added or removed while a notification is iterating, from
     * any thread.
     */
    private final List<HostChangeListener> hostChangeListeners = new CopyOnWriteArrayList<>();
    private HostRecord hardCodedHost;

    // Listens for UDP host broadcasts and keeps track of the known hosts
    public HostListenerService(Context context, int teamId, HostRecord hardCodedHost) {
        this.context = context;
        this.teamId = teamId;
        this.hardCodedHost = hardCodedHost;

        if (hardCodedHost != null) {
            // If we already have a hardcoded host, notify the listeners.
            notifyHostChangeListeners(hardCodedHost);
        }

        // A failure to create or start the UDP server is only logged. The service then receives no
        // broadcasts but still runs the cleaning timer.
        try {
            this.udpServer = new UDPServer(this);
            this.udpServer.setPriority(Thread.MIN_PRIORITY);
            this.udpServer.start();
        } catch (Exception e) {
            XLog.e("HostListenerService:constructor");
            XLog.st(5).e(e.getMessage());
        }


        this.startPeriodicCleaning();
    }

    /**
     * Passing null returns to discovery: listeners are told null, old discovered records are
     * dropped, and cleaning restarts. Passing a host notifies listeners with it and leaves
     * cleaning stopped.
     */
    public void updateHardcodedHost(HostRecord newHardcodedHost) {
        this.hardCodedHost = newHardcodedHost;
        notifyHostChangeListeners(newHardcodedHost);
        this.stopPeriodicCleaning();

        synchronized (hostRecords) {
            hostRecords.clear();
        }

        if (newHardcodedHost == null) {
            this.startPeriodicCleaning();
        }
    }

    public void addHostChangeListener(HostChangeListener listener) {
        this.hostChangeListeners.add(listener);
    }

    public void removeHostChangeListener(HostChangeListener listener) {
        this.hostChangeListeners.remove(listener);
    }

    /**
     * Returns the hard-coded host if one is set, otherwise the earliest-added discovered host
     * still kept. Throws when neither exists.
     */
    public HostRecord getHostRecord() throws Exception {
        if (this.hardCodedHost != null) {
            return this.hardCodedHost;
        }
        synchronized (hostRecords) {
            if (hostRecords.isEmpty()) {
                throw new Exception("Host record not received");
            }
            return hostRecords.get(0);
        }
    }

    public boolean multipleHostsDetected() {
        synchronized (hostRecords) {
            return hostRecords.size() > 1;
        }
    }

    @Override
    public void messageReceived(String message) {
        if (hardCodedHost != null) return; // don't need to listen if we have a hard-coded host

        // Lenient parsing accepts loosely formed JSON; unreadable messages and records failing
        // isValid for this team are dropped.
        Gson gson = new GsonBuilder().setLenient().create();
        HostRecord hostRecord;
        try {
            hostRecord = gson.fromJson(message, HostRecord.class);
        } catch (JsonParseException e) {
            hostRecord = null;
        }

        // contains and indexOf rely on HostRecord's equals, so a repeated broadcast refreshes the
        // stored record's time instead of adding a copy. Listeners hear only about newly added
        // hosts, and they are called while the hostRecords lock is held.
        if (hostRecord != null && hostRecord.isValid(this.teamId)) {
            hostRecord.setLastUpdated(new Date());
            synchronized (hostRecords) {
                if (!hostRecords.contains(hostRecord)) {
                    hostRecords.add(hostRecord);
                    notifyHostChangeListeners(hostRecord);
                } else {
                    HostRecord existingHostRecord = hostRecords.get(hostRecords.indexOf(hostRecord));
                    existingHostRecord.setLastUpdated(new Date());
                }
            }
        }
    }

    /**
     * Replaced on every startPeriodicCleaning and nulled by stopPeriodicCleaning, so starting
     * again first cancels the previous timer.
     */
    TimerTask cleaningTask;
    Timer cleaningTimer;

    private void startPeriodicCleaning() {
        this.stopPeriodicCleaning();

        cleaningTask = new TimerTask() {
            @Override
            public void run() {
                HostListenerService.this.cleanRecords();
            }
        };
        this.cleaningTimer = new Timer();
        this.cleaningTimer.scheduleAtFixedRate(this.cleaningTask, POLLING_DELAY, POLLING_DELAY);
    }

    private void stopPeriodicCleaning() {
        if (cleaningTimer != null) {
            this.cleaningTimer.cancel();
            this.cleaningTimer.purge();
            this.cleaningTimer = null;
        }

        if (cleaningTask != null) {
            this.cleaningTask.cancel();
            this.cleaningTask = null;
        }
    }

    /**
     * Listeners are told only when something expired, and they receive the first remaining host or
     * null. For example, with hosts A and B, A expiring sends B.
     */
    private void cleanRecords() {
        synchronized (hostRecords) {
            List<HostRecord> expiredRecords = new ArrayList<>();
            for (HostRecord r : hostRecords) {
                if (isExpired(r.getLastUpdated())) {
                    expiredRecords.add(r);
                }
            }
            if (!expiredRecords.isEmpty()) {
                hostRecords.removeAll(expiredRecords);
                this.notifyHostChangeListeners(hostRecords.isEmpty() ? null : hostRecords.get(0));
            }
        }
    }

    private boolean isExpired(Date date) {
        // A record with no update time never expires.
        if (date == null) {
            return false;
        }

        Date now = new Date();
        long timeSinceUpdate = now.getTime() - date.getTime();

        // Example: a record last updated 10,001 ms ago expires, while one updated exactly 10,000
        // ms ago does not.
        return timeSinceUpdate > HOST_EXPIRE_TIME;
    }

    private void notifyHostChangeListeners(HostRecord hostRecord) {
        for (HostChangeListener listener : this.hostChangeListeners) {
            listener.hostChanged(hostRecord);
        }
    }
}
