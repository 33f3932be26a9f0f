/*
 * Stores one still image of a play as a Realm row keyed by guid, with JSON keys so Gson can map
 * each server field. Beside the server data it keeps two local flags, synced and fileDeleted,
 * which the constructor sets to false. It also keeps a transient fileUri, which Realm does not
 * persist and Gson skips by default. The plays that contain this image are not stored here; Realm
 * finds them through their images list.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class FootballPlayImage extends RealmObject {

    /**
     * guid is the primary key, so no two images in one Realm can share a guid.
     */
    @PrimaryKey
    @Required
    @SerializedName("guid")
    private String guid;

    @Required
    @SerializedName("play_guid")
    private String playGuid;

    @Required
    @SerializedName("camera_id")
    private Integer cameraId;

    @Required
    @SerializedName("angle_id")
    private Integer angleId;

    @Required
    @SerializedName("file_name")
    private String fileName;

    @SerializedName("width")
    private Integer width;

    @SerializedName("height")
    private Integer height;

    /**
     * The Expose flags act only on a Gson built to honor Expose; FootballPlayImageSerializer
     * leaves synced and fileDeleted out either way.
     */
    @Expose(serialize = false, deserialize = false)
    private Boolean synced;

    @Expose(serialize = false, deserialize = false)
    private Boolean fileDeleted;

    private transient String fileUri;

    /**
     * Realm computes this read-only backlink from each play's images list and fills it only for
     * managed images; an unmanaged instance returns the declared null.
     */
    @LinkingObjects("images")
    private final RealmResults<FootballPlay> footballPlays = null;

    public FootballPlayImage() {
        this.synced = false;
        this.fileDeleted = false;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPlayGuid() {
        return playGuid;
    }

    public void setPlayGuid(String playGuid) {
        this.playGuid = playGuid;
    }

    public Integer getCameraId() {
        return cameraId;
    }

    public void setCameraId(Integer cameraId) {
        this.cameraId = cameraId;
    }

    public Integer getAngleId() {
        return angleId;
    }

    public void setAngleId(Integer angleId) {
        this.angleId = angleId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Boolean getSynced() {
        return synced;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public Boolean getFileDeleted() {
        return fileDeleted;
    }

    public void setFileDeleted(Boolean fileDeleted) {
        this.fileDeleted = fileDeleted;
    }

    public String getFileUri() {
        return this.fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public RealmResults<FootballPlay> getFootballPlays() {
        return this.footballPlays;
    }
}
