/*
 * Envelope for one shared recording message: the sender's GUID, the message type and an optional
 * SharedRecordingData payload. Gson maps these to the keys sender, type and data.
 */
package com.beltaza.rck.model.sharedRecording;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class SharedRecordingSocketMessage {
    @SerializedName("sender")
    private UUID senderGuid;

    @SerializedName("data")
    private SharedRecordingData data;

    @SerializedName("type")
    private SharedRecordingMessageType messageType;

    public SharedRecordingSocketMessage() {

    }

    /**
     * Leaves data null until setSharedRecordingData is called.
     */
    public SharedRecordingSocketMessage(UUID senderGuid, SharedRecordingMessageType messageType) {
        this.setSenderGuid(senderGuid);
        this.setMessageType(messageType);
    }

    public void setMessageType(SharedRecordingMessageType value) {
        messageType = value;
    }

    public SharedRecordingMessageType getMessageType() {
        return messageType;
    }

    public void setSenderGuid(UUID value) {
        senderGuid = value;
    }

    public UUID getSenderGuid() {
        return senderGuid;
    }

    public void setSharedRecordingData(SharedRecordingData value) {
        data = value;
    }

    public SharedRecordingData getData() {
        return data;
    }
}
