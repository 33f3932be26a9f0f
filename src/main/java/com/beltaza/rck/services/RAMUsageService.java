package com.beltaza.rck.services;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.elvishew.xlog.XLog;

/**
 * Simple service to report the RAM Usage for the RCK.
 */
public class RAMUsageService {

    private static int POLLING_DELAY = 30000; // Update the RAM Usage display every 30 seconds

    private HandlerThread handlerThread;
    private Handler handler;
    private Runnable pollingOperation;

    public RAMUsageService() {
        handlerThread = new HandlerThread("RAMUsageThread", Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // The runnable reposts itself after every run, so it polls on the background looper every
        // POLLING_DELAY ms for as long as that looper runs.
        pollingOperation = new Runnable() {
            @Override
            public void run() {
                // Display the RAM Usage
                displayRAMUsage();

                // Repeat this same operation to stay in a loop
                handler.postDelayed(this, POLLING_DELAY);
            }
        };
        handler.post(pollingOperation);
    }

    /**
     * Display the RAM Usage in the Console Log
     */
    private void displayRAMUsage() {
        // Values are in whole MiB (1048576 = 1024 * 1024), truncated. For example, total 200 MiB
        // with 50 MiB free gives 150.
        final Runtime runtime = Runtime.getRuntime();
        final long usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
        final long maxHeapSize = runtime.maxMemory() / 1048576L;
        // Headroom is measured against the max heap, not the current total. For example, max 256
        // and used 150 gives 106.
        final long availHeapSize = maxHeapSize - usedMem;
        XLog.d("Used Memory:%sMB -> Max Heap:%sMB -> Available Heap:%sMB", usedMem, maxHeapSize, availHeapSize);
    }   // End of displayRAMUsage method

}   // End of RAMUsageService class
