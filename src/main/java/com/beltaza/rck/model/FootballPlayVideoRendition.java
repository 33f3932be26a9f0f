/*
 * Stores one encoded form of a video, with its bitrate, frame size, file path and size, as a Realm
 * row keyed by guid. It has a playGuid but no link field; a video holds it through its renditions
 * list. fileDeleted is a local flag that starts false.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class FootballPlayVideoRendition extends RealmObject {

    @SerializedName("guid")
    @PrimaryKey
    @Required
    private  String guid;

    @SerializedName("play_guid")
    private String playGuid;

    @SerializedName("bitrate")
    private Integer bitrate;

    @SerializedName("width")
    private Integer width;

    @SerializedName("height")
    private Integer height;

    @SerializedName("file_path")
    private String filePath;

    @SerializedName("size")
    private Integer size;

    /**
     * Timestamps are kept as the raw strings from JSON, and nothing here parses or compares them.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * A Gson that honors Expose skips fileDeleted; its false comes from the constructor, which
     * Gson also runs when it builds a rendition from JSON.
     */
    @Expose(serialize = false, deserialize = false)
    private Boolean fileDeleted;

    public FootballPlayVideoRendition() {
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

    public Integer getBitrate() {
        return bitrate;
    }

    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate;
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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getFileDeleted() {
        return fileDeleted;
    }

    public void setFileDeleted(Boolean fileDeleted) {
        this.fileDeleted = fileDeleted;
    }

}
