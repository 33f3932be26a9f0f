/*
 * Stores one video of a play as a Realm row keyed by guid. It owns its renditions as a list and
 * finds its plays through Realm backlinks on their videos list. The constructor gives a new video
 * an empty guid and playGuid, an empty rendition list, and false for synced and officialsOnly, so
 * a fresh object reads no null for these. Unlike the image model, synced here is mapped to a JSON
 * key rather than marked with Expose.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class FootballPlayVideo extends RealmObject {
    @PrimaryKey
    @Required
    @SerializedName("guid")
    private String guid;

    @SerializedName("play_guid")
    private String playGuid;

    @SerializedName("camera_id")
    private Integer cameraId;

    @SerializedName("angle_id")
    private Integer angleId;

    @SerializedName("length")
    private Integer length;

    /**
     * The rendition list is read and written under the key renditions_attributes.
     */
    @SerializedName("renditions_attributes")
    private RealmList<FootballPlayVideoRendition> renditions;

    @SerializedName("synced")
    private Boolean synced;

    /**
     * Realm rejects a null officialsOnly, so the constructor's false keeps a new video writable.
     */
    @SerializedName("officials_only")
    @Required
    private Boolean officialsOnly;

    /**
     * Realm fills this read-only result only for managed videos; on an unmanaged instance
     * getFootballPlays returns the declared null.
     */
    @LinkingObjects("videos")
    private final RealmResults<FootballPlay> footballPlays = null;

    public FootballPlayVideo() {
        this.guid = "";
        this.playGuid = "";
        this.renditions = new RealmList<>();
        this.synced = false;
        this.officialsOnly = false;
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

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public RealmList<FootballPlayVideoRendition> getRenditions() {
        return renditions;
    }

    public void setRenditions(RealmList<FootballPlayVideoRendition> renditions) {
        this.renditions = renditions;
    }

    public Boolean getSynced() {
        return synced;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public Boolean getOfficialsOnly() {
        return officialsOnly;
    }

    public void setOfficialsOnly(Boolean officialsOnly) {
        this.officialsOnly = officialsOnly;
    }

    public RealmResults<FootballPlay> getFootballPlays() {
        return this.footballPlays;
    }
}
