/*
 * Describes one device on the local network as Gson maps it to and from JSON, with each
 * SerializedName tying a snake_case key to a field. Every field is a reference type, so a key
 * missing from the JSON leaves the field null instead of zero or false. The class only stores
 * values: each getter returns its field and each setter replaces it, with no checks.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LanDevice {

    @SerializedName("name")
    private String name;
    @SerializedName("version")
    private String version;
    @SerializedName("type")
    private String type;
    @SerializedName("ip_address")
    private String ipAddress;
    /**
     * Gson reads connected_at with the date format set on its Gson instance and rejects the
     * document if the text does not match that format.
     */
    @SerializedName("connected_at")
    private Date connectedAt;
    @SerializedName("wifi")
    private String wifi;
    @SerializedName("mode")
    private String mode;
    /**
     * Boolean rather than boolean, so an absent on_record_screen stays null; ReachableParams keeps
     * the same key as a primitive that defaults to false.
     */
    @SerializedName("on_record_screen")
    private Boolean onRecordScreen;
    @SerializedName("event_guid")
    private String eventGuid;
    @SerializedName("event_name")
    private String eventName;
    @SerializedName("camera_id")
    private Integer cameraId;
    @SerializedName("plays_to_upload")
    private Integer playsToUpload;
    @SerializedName("angle_id")
    private Integer angleId;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Date getConnectedAt() {
        return connectedAt;
    }

    public void setConnectedAt(Date connectedAt) {
        this.connectedAt = connectedAt;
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

    /**
     * Returns the boxed value, so using it directly in a condition throws NullPointerException
     * when the key was absent.
     */
    public Boolean getOnRecordScreen() {
        return onRecordScreen;
    }

    public void setOnRecordScreen(Boolean onRecordScreen) {
        this.onRecordScreen = onRecordScreen;
    }

    public Integer getAngleId() {
        return angleId;
    }

    public void setAngleId(Integer angleId) {
        this.angleId = angleId;
    }

}
