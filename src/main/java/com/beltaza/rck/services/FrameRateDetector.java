/*
 * Estimates a camera's frame rate from the wall-clock gaps between calls to
 * registerFrameTimeStamp, and reports whether frames are still arriving. The first call only
 * records a time, the next five gaps are discarded, and later gaps fill a 30-entry window, so an
 * estimate exists from the 36th call on. reset returns the detector to that starting state.
 */
package com.beltaza.rck.services;

import com.google.common.collect.EvictingQueue;

import java.util.Date;

public class FrameRateDetector {

    private static int MAX_FPS_QUEUE_SIZE = 30;
    private static int IGNORE_FRAME_DELTA_COUNT = 5;
    private static int CAMERA_DISCONNECTION_THRESHOLD = 2000; // Milliseconds

    private int ignoredFrameDeltas = 0;

    private volatile EvictingQueue<Long> fpsDeltaQueue = EvictingQueue.create(MAX_FPS_QUEUE_SIZE);

    private Date lastTimeStamp;

    public void registerFrameTimeStamp() {
        Date now = new Date();
        if (lastTimeStamp == null) {
            lastTimeStamp = new Date();
            return;
        }

        // The gap is stored as an absolute value, so the order of the subtraction does not matter.
        this.addFrameDelta(lastTimeStamp.getTime() - now.getTime());
        lastTimeStamp = now;
    }

    public DetectedFrameRate getFrameRate() {
        // Zero means the window is not yet full. Example: thirty gaps averaging 16 ms give FPS_60,
        // and thirty averaging 33 ms give FPS_30.
        if (calculateAverage() == 0) {
            return DetectedFrameRate.UNKNOWN;
        }
        // An average delta under 20ms is 60fps, anything more is treated as 30fps
        return calculateAverage() < 20 ? DetectedFrameRate.FPS_60 : DetectedFrameRate.FPS_30;
    }

    public void reset() {
        this.fpsDeltaQueue.clear();
        this.lastTimeStamp = null;
        this.ignoredFrameDeltas = 0;
    }

    public boolean isCameraConnected() {
        if (this.lastTimeStamp == null) {
            return false;
        }

        Date now = new Date();
        long difference = Math.abs(this.lastTimeStamp.getTime() - now.getTime());
        // Connected means a frame was registered within the last 2000 ms.
        return difference <= CAMERA_DISCONNECTION_THRESHOLD;
    }

    public boolean wasCameraConnected() {
        if (this.lastTimeStamp == null) {
            return false;
        }

        // True once at least one gap beyond the five ignored ones has been kept since the last
        // reset.
        return fpsDeltaQueue.size() > 0;
    }

    private void addFrameDelta(long delta) {
        if (ignoredFrameDeltas < IGNORE_FRAME_DELTA_COUNT) {
            // ignore the first few deltas
            this.ignoredFrameDeltas++;
            return;
        }

        // add the delta to the queue
        fpsDeltaQueue.add(Math.abs(delta));
    }

    private long calculateAverage() {
        // A partial window yields 0, which getFrameRate reads as unknown. The average is truncated
        // by integer division.
        if (fpsDeltaQueue.size() != MAX_FPS_QUEUE_SIZE) {
            return 0;
        }
        long sum = 0;
        for (Long l : fpsDeltaQueue) {
            sum += l;
        }

        return (sum / fpsDeltaQueue.size());
    }
}
