package com.beltaza.rck.services;

import com.beltaza.rck.model.InternalRecordingData;
import com.beltaza.rck.model.sharedRecording.SharedRecordingData;

import java.util.function.Consumer;

/**
 * Follows the Observer design pattern for clients to register for notifications
 * on InternalRecording data.
 */
public interface RecorderListener {

    /**
     * Called when a recording has finished.
     * @param internalRecordingData data of the finished recording
     */
    void recordingFinished(InternalRecordingData internalRecordingData);

    /**
     * Set the snapshot flag
     */
    public void setSnapshot() ;

    public SharedRecordingData getLastPlayData();

    public SharedRecordingData getCurrentPlayData();

    public void sendUpdatePlayMessage(SharedRecordingData sharedRecordingData);

    /**
     * sendToSocket is a boxed Boolean, so callers can pass null as well as true or false.
     */
    public void updateCurrentPlay(SharedRecordingData updatedPlay, Boolean sendToSocket);

    /**
     * Registers a Consumer that receives SharedRecordingData updates; removeInboundUpdateListener
     * below undoes it.
     */
    public void addInboundUpdateListener(Consumer<SharedRecordingData> updateCallback);

    public void removeInboundUpdateListener(Consumer<SharedRecordingData> updateCallback);

    public void saveAdvancedCapture(SharedRecordingData previousPlay, SharedRecordingData currentPlay);

    /**
     * Manual start and stop calls come as a pair.
     */
    public void startManualRecord();

    public void stopManualRecord();

    public void recorderExiting();

    public void recorderFinishedLoading();

}
