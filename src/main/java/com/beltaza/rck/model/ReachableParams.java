/*
 * Gson-mapped bean with snake_case JSON keys that holds the same device details as LanDevice,
 * except ip_address and connected_at, plus a user_mode string. Its getters and setters only copy
 * values and derive nothing. Gson leaves null String and Integer fields out of the JSON unless its
 * Gson instance is set to serialize nulls.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

public class ReachableParams {

    @SerializedName("name")
    private String name;
    @SerializedName("version")
    private String version;
    @SerializedName("camera_id")
    private Integer cameraId;
    @SerializedName("type")
    private String type;
    @SerializedName("wifi")
    private String wifi;
    @SerializedName("event_guid")
    private String eventGuid;
    @SerializedName("event_name")
    private String eventName;
    @SerializedName("plays_to_upload")
    private Integer playsToUpload;
    @SerializedName("mode")
    private String mode;
    /**
     * A primitive boolean, so a missing on_record_screen reads as false and the key is always
     * written, unlike the nullable Boolean in LanDevice.
     */
    @SerializedName("on_record_screen")
    private boolean onRecordScreen;
    @SerializedName("angle_id")
    private Integer angleId;
    /**
     * LanDevice has no user_mode field, so Gson skips this key when it reads the same JSON into a
     * LanDevice.
     */
    @SerializedName("user_mode")
    private String userMode;

    public Integer getCameraId() {
        return cameraId;
    }

    public void setCameraId(Integer cameraId) {
        this.cameraId = cameraId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getEventGuid() {
        return eventGuid;
    }

    public void setEventGuid(String eventGuid) {
        this.eventGuid = eventGuid;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Integer getPlaysToUpload() {
        return playsToUpload;
    }

    public void setPlaysToUpload(Integer playsToUpload) {
        this.playsToUpload = playsToUpload;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Named with is because the field is primitive; Gson reads and writes the field itself and
     * does not use this accessor.
     */
    public boolean isOnRecordScreen() {
        return onRecordScreen;
    }

    public void setOnRecordScreen(boolean onRecordScreen) {
        this.onRecordScreen = onRecordScreen;
    }

    public Integer getAngleId() {
        return angleId;
    }

    public void setAngleId(Integer angleId) {
        this.angleId = angleId;
    }

    public String getUserMode() {
        return userMode;
    }

    public void setUserMode(String userMode) {
        this.userMode = userMode;
    }
}
