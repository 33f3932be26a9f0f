/*
 * Holds one recorded play with the paths of its video and image files and two timestamps taken at
 * construction. setThumbToNow moves only the thumbnail stamp, so getThumbDelta then tells how far
 * into the recording the thumbnail was taken.
 */
package com.beltaza.rck.model;

import java.util.Date;

public class InternalRecordingData {

    private FootballPlay footballPlay;
    private String videoPath;
    private String imagePath;
    private Date startTime;
    private Date thumbTime;

    public InternalRecordingData(FootballPlay footballPlay, String videoPath, String imagePath) {
        this.footballPlay = footballPlay;
        this.videoPath = videoPath;
        this.imagePath = imagePath;
        // Both stamps get the construction time, so the delta is zero until setThumbToNow runs.
        this.startTime = new Date();
        this.thumbTime = new Date();
    }

    public FootballPlay getFootballPlay() {
        return footballPlay;
    }

    public String getPlayGuid() {
        return footballPlay.getGuid();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getThumbTime() {
        return thumbTime;
    }

    public void setThumbToNow() {
        thumbTime = new Date();
    }

    /**
     * Milliseconds between the stamps, kept non-negative by abs; a start at 1000 ms and a thumb at
     * 3500 ms give 2500.
     */
    public long getThumbDelta() {
        return Math.abs(thumbTime.getTime() - startTime.getTime());
    }
}
