/*
 * Polls data-partition space every 15 seconds on a lowest-priority background thread and frees
 * space by deleting event media. Each pass purges events already marked deleted and removes the
 * log file once it passes 50 MB. When free space is under 150 MB, it also deletes media from
 * events with files on disk until space recovers. A counter tracks consecutive low-space passes
 * that deleted nothing; after more than three, the current event is no longer protected. The
 * constructor starts polling and shutDown stops it.
 */
package com.beltaza.rck.services;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.StatFs;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.services.media.EventMediaDeleter;

import io.realm.Realm;

import java.io.File;
import java.util.List;

public class DiskUsageService {
    private static int POLLING_DELAY = 1000*15;
    /**
     * 150 * 1024 * 1024 = 157,286,400 bytes, computed in int before widening, which fits.
     */
    private static long MINIMUM_DISK_SPACE = 150 * 1024 * 1024;
    private static long MAX_LOG_FILE_SIZE=50 * 1024 * 1024;

    private static final long MEGABYTE = 1024L * 1024L;

    private int lastFilesDeleted=0;
    /**
     * Consecutive low-space passes that deleted nothing; reset to 0 by any pass that deletes
     * something, and left unchanged while space is sufficient.
     */
    private int cleanupsWithoutDeletions=0;

    private RCKApplication application;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Refreshed on each poll from the background thread; the display getters divide by MEGABYTE
     * with integer division, so 157,286,399 bytes shows as 149.
     */
    private long freeDiskSpace;
    /**
     * Sampled once in the constructor and never refreshed.
     */
    private long totalDiskSpace;

    private EventMediaDeleter mediaDeleter;

    public DiskUsageService(RCKApplication application) {
        this.application=application;
        mediaDeleter = new EventMediaDeleter(application);
        totalDiskSpace=getTotalSpace();
        freeDiskSpace=getFreeSpace();
        XLog.d("Free Space:%s   Total Space:%s",(freeDiskSpace/MEGABYTE),(totalDiskSpace/MEGABYTE));

        handlerThread=new HandlerThread("DiskUsageThread", Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        handler=new Handler(handlerThread.getLooper());
        handler.post(pollingOperation);

    }

    public String getTotalSpaceDisplay(){
        return String.valueOf(totalDiskSpace/MEGABYTE);
    }

    public String getAvailableSpaceDisplay(){
        return String.valueOf(freeDiskSpace/MEGABYTE);
    }

    /**
     * Removes pending polls first; quitSafely then lets a running pass finish before join returns.
     */
    public void shutDown(){
        handler.removeCallbacks(pollingOperation);
        handlerThread.quitSafely();
        try{
            handlerThread.join();
            handlerThread=null;
            handler=null;
        } catch (Exception e) {
            XLog.e("DiskUsageService:shutDown");
            XLog.st(5).e(e.getMessage());
        }
    }

    Runnable pollingOperation = new Runnable() {
        @Override
        public void run() {
            freeDiskSpace=getFreeSpace();
            if(getFreeSpace()<MINIMUM_DISK_SPACE) {
                // ignoreLastEvent becomes true on the fifth consecutive fruitless cleanup, when
                // the counter is 4 > 3, so after that the current event's media may be deleted
                // too.
                lastFilesDeleted=cleanupDisk(cleanupsWithoutDeletions>3);
                if(lastFilesDeleted==0) {
                    cleanupsWithoutDeletions++;
                } else {
                    cleanupsWithoutDeletions=0;
                }
            }

            // Runs on every pass, whether or not space is low.
            deleteEventsMarkedForDeletion();
            cleanupLog();
            // Reposted only after each run finishes, so passes never overlap and each 15-second
            // wait starts from the end of the previous pass.
            handler.postDelayed(this, POLLING_DELAY);
        }
    };

    /**
     * Returns 0 without deleting anything when there is no reachable service or no current event
     * guid, which counts as a fruitless pass.
     */
    private int cleanupDisk(boolean ignoreLastEvent){
        XLog.d("Attempting disk cleanup");
        int filesDeleted=0;
        if(application.getReachableService()!=null) {
            String currentEventGuid=null;
            if(EventTracker.getInstance().getCurrentEvent()!=null){
                currentEventGuid=EventTracker.getInstance().getCurrentEvent().getGuid();
            }
            if(currentEventGuid!=null && !currentEventGuid.isEmpty()) {
                filesDeleted=deleteEventsToMakeSpace(ignoreLastEvent, currentEventGuid);
            }
        }
        return filesDeleted;
    }

    private int deleteEventsMarkedForDeletion() {
        int filesDeleted=0;
        try (Realm realm = Realm.getDefaultInstance()) {
            FootballEventService eventService=new FootballEventService(realm);

            List<FootballEvent> eventsMarkedForDeletion=eventService.getDeletedEventsNotPurged();
            for (FootballEvent footballEvent : eventsMarkedForDeletion) {
                mediaDeleter.deleteEventMedia(footballEvent.getGuid());
                // Counts the event's plays, not the files actually removed.
                filesDeleted += footballEvent.getPlays().size();
                eventService.markEventPurged(footballEvent.getGuid());
            }
        } catch (Exception e) {
            XLog.e("DiskUsageService:cleanupDisk");
            XLog.st(5).e(e.getMessage());
        }
        return filesDeleted;
    }

    private int deleteEventsToMakeSpace(boolean ignoreLastEvent, String currentEventGUID) {
        int filesDeleted=0;
        try (Realm realm = Realm.getDefaultInstance()) {
            FootballEventService eventService=new FootballEventService(realm);

            List<FootballEvent> pendingEvents = eventService.getEventsWithMediaOnDisk(ignoreLastEvent ? "" : currentEventGUID);

            for (FootballEvent footballEvent : pendingEvents) {
                // Checked before each event, so deletion stops as soon as free space exceeds the
                // threshold; events are purged in the order the query returns them.
                if(getFreeSpace()>MINIMUM_DISK_SPACE){
                    break;
                }
                mediaDeleter.deleteEventMedia(footballEvent.getGuid());
                filesDeleted += footballEvent.getPlays().size();
                eventService.markEventPurged(footballEvent.getGuid());
            }
        } catch (Exception e) {
            XLog.e("DiskUsageService:cleanupDisk");
            XLog.st(5).e(e.getMessage());
        }
        return filesDeleted;
    }

    private void cleanupLog(){
        // The path is getLogPath() followed directly by "log", with no separator added.
        File logFile=new File(application.getFileManager().getLogPath()+"log");
        if(logFile.exists() && logFile.length()>MAX_LOG_FILE_SIZE){
            logFile.delete();
            XLog.d("Log File Purged");
        }
    }

    private long getFreeSpace(){
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // Available blocks counts only space usable by the app; multiplied by block size this
        // gives bytes.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    private long getTotalSpace(){
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }
}
