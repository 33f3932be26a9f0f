/*
 * Holds a video in the shape the server uses in JSON. Flat fields such as id, camera_id,
 * football_play_id, guid, angle_id and length sit alongside a nested football_play_video object.
 * It is a plain Gson holder, not a Realm object, and every field is null until it is read or set.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

public class FootballPlayVideoPost {

    @SerializedName("id")
    private Integer id;

    @SerializedName("camera_id")
    private Integer cameraId;

    @SerializedName("football_play_id")
    private Integer footballPlayId;

    /**
     * Gson builds this nested FootballPlayVideo through its no-arg constructor, so it starts with
     * that constructor's defaults and is unmanaged until copied into Realm.
     */
    @SerializedName("football_play_video")
    private FootballPlayVideo footballPlayVideo;

    @SerializedName("guid")
    private String guid;

    @SerializedName("angle_id")
    private Integer angleId;

    /**
     * Because smilPlaybackPath is typed Object, Gson keeps whatever JSON arrives: a string stays a
     * String, a number becomes a Double, an object becomes a map, and null stays null.
     */
    @SerializedName("smil_playback_path")
    private Object smilPlaybackPath;

    @SerializedName("length")
    private Integer length;

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCameraId() {
        return cameraId;
    }

    public void setCameraId(Integer cameraId) {
        this.cameraId = cameraId;
    }

    public Integer getFootballPlayId() {
        return footballPlayId;
    }

    public void setFootballPlayId(Integer footballPlayId) {
        this.footballPlayId = footballPlayId;
    }

    public FootballPlayVideo getFootballPlayVideo() {
        return footballPlayVideo;
    }

    public void setFootballPlayVideo(FootballPlayVideo footballPlayVideo) {
        this.footballPlayVideo = footballPlayVideo;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Integer getAngleId() {
        return angleId;
    }

    public void setAngleId(Integer angleId) {
        this.angleId = angleId;
    }

    public Object getSmilPlaybackPath() {
        return smilPlaybackPath;
    }

    public void setSmilPlaybackPath(Object smilPlaybackPath) {
        this.smilPlaybackPath = smilPlaybackPath;
    }

}
