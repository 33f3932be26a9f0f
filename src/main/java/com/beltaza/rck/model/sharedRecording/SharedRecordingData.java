/*
 * Carries one football play's recorded values for sharing between recording clients. Each JSON key
 * is a public constant, so the Gson names on the fields, SharedRecordingFieldKeys and
 * SharedRecordingDataTypeAdapter all use the same strings. A caller builds it empty or from a
 * FootballPlay, then fills fieldsToSend with the SharedRecordingField values to share. The type
 * adapter writes the two GUIDs plus only those fields. existingKeys holds the JSON keys for those
 * same fields once SharedRecordingFieldKeys.populateExistingKeysFromFieldsToSend has run.
 */
package com.beltaza.rck.model.sharedRecording;

import com.google.gson.annotations.SerializedName;
import com.beltaza.rck.model.FootballPlay;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class SharedRecordingData {
    /**
     * Event and play GUIDs have no SharedRecordingField but are always written. Title, formation,
     * personnel, play_name, keep_title, client_created_at and distance_id have no case in
     * SharedRecordingFieldKeys.keyFor and are never written by SharedRecordingDataTypeAdapter.
     */
    public final static String KEY_EVENT_GUID = "event_guid";
    public final static String KEY_CLIENT_CREATED_AT = "client_created_at";
    public final static String KEY_PLAY_GUID = "play_guid";
    public final static String KEY_DOWN_ID = "down_id";
    public final static String KEY_DISTANCE_ID = "distance_id";
    public final static String KEY_TITLE = "title";
    public final static String KEY_FORMATION = "formation";
    public final static String KEY_PERSONNEL = "personnel";
    /**
     * The DISTANCE field is written under this key, not under distance_id.
     */
    public final static String KEY_DISTANCE_TO_GO = "distance_to_go";
    public final static String KEY_YARDLINE = "yardline";
    public final static String KEY_GAIN_LOSS = "gain_loss";
    public final static String KEY_END_YARD_LINE = "end_yard_line";
    public final static String KEY_KICK_TEAM = "kick_team_id";
    public final static String KEY_KICK_TYPE = "kick_type_id";
    public final static String KEY_KEEP_TITLE = "keep_title";
    public final static String KEY_FAVORITE = "favorite";
    public final static String KEY_FAVORITE2 = "favorite2";
    public final static String KEY_FAVORITE3 = "favorite3";
    public final static String KEY_FAVORITE4 = "favorite4";
    public final static String KEY_PENALTY = "penalty";
    public final static String KEY_PLAY_NAME = "play_name";
    public final static String KEY_BLITZ = "blitz";
    public final static String KEY_PLAY_TYPE_ID = "play_type_id";
    public final static String KEY_PLAY_NUMBER = "play_number";
    public final static String KEY_SERIES = "series";
    public final static String KEY_QUARTER = "quarter";
    public final static String KEY_SQUAD_ID = "squad_id";

    /**
     * JSON keys of the fields being shared. When filled through SharedRecordingFieldKeys they are
     * in first-seen order with no repeats, but addExistingKey itself does not check for
     * duplicates.
     */
    private ArrayList<String> existingKeys = new ArrayList<String>();
    /**
     * Selects which optional values the type adapter writes; its order and any duplicates do not
     * change the output. It must not be null, because the adapter and SharedRecordingFieldKeys
     * call methods on it.
     */
    private ArrayList<SharedRecordingField> fieldsToSend = new ArrayList<SharedRecordingField>();

    @SerializedName(KEY_CLIENT_CREATED_AT)
    private Date clientCreatedAt;
    @SerializedName(KEY_EVENT_GUID)
    private UUID eventGuid;
    @SerializedName(KEY_PLAY_GUID)
    private UUID playGuid;
    @SerializedName(KEY_PLAY_TYPE_ID)
    private Integer playTypeId;
    @SerializedName(KEY_PLAY_NUMBER)
    private Integer playNumber;
    @SerializedName(KEY_DOWN_ID)
    private Integer downId;
    @SerializedName(KEY_DISTANCE_ID)
    private Integer distanceId;
    /**
     * The six Boolean flags stay null until set, and their is- getters turn null into false. So a
     * flag that was never set but is listed in fieldsToSend is sent as false.
     */
    @SerializedName(KEY_FAVORITE)
    private Boolean isFavorite;
    @SerializedName(KEY_FAVORITE2)
    private Boolean isFavorite2;
    @SerializedName(KEY_FAVORITE3)
    private Boolean isFavorite3;
    @SerializedName(KEY_FAVORITE4)
    private Boolean isFavorite4;
    @SerializedName(KEY_PENALTY)
    private Boolean isPenalty;
    @SerializedName(KEY_SERIES)
    private Integer series;
    @SerializedName(KEY_QUARTER)
    private Integer quarter;
    @SerializedName(KEY_DISTANCE_TO_GO)
    private Integer distanceToGo;
    @SerializedName(KEY_YARDLINE)
    private Integer yardLine;
    @SerializedName(KEY_GAIN_LOSS)
    private Integer gainLoss;
    @SerializedName(KEY_END_YARD_LINE)
    private Integer endYardLine;
    @SerializedName(KEY_BLITZ)
    private Boolean isBlitz;
    @SerializedName(KEY_SQUAD_ID)
    private Integer squadId;
    /**
     * Unlike the other flags, isKeepTitle returns this field as stored, so it can be null; the
     * FootballPlay constructor never sets it.
     */
    @SerializedName(KEY_KEEP_TITLE)
    private Boolean isKeepTitle;
    @SerializedName(KEY_PERSONNEL)
    private String personnel;
    @SerializedName(KEY_TITLE)
    private String title;
    @SerializedName(KEY_PLAY_NAME)
    private String playName;
    @SerializedName(KEY_FORMATION)
    private String formation;
    @SerializedName(KEY_KICK_TEAM)
    private Integer kickTeamId;
    @SerializedName(KEY_KICK_TYPE)
    private Integer kickTypeId;

    /**
     * Returns the live list, so adding to it changes what the adapter writes.
     */
    public ArrayList<SharedRecordingField> getFieldsToSend() {
        return fieldsToSend;
    }

    /**
     * Replaces the list by reference, so later changes to the passed list show through here.
     */
    public void setFieldsToSend(ArrayList<SharedRecordingField> fieldsToSend) {
        this.fieldsToSend = fieldsToSend;
    }

    public void setDownId(Integer value) {
        downId = value;
    }

    public Integer getDownId() {
        return downId;
    }

    public void setDistanceId(Integer value) {
        distanceId = value;
    }

    public Integer getDistanceId() {
        return distanceId;
    }

    public void setEventGuid(UUID value) {
        eventGuid = value;
    }

    public UUID getEventGuid() {
        return eventGuid;
    }

    public void setFavorite(Boolean value) {
        isFavorite = value;
    }

    /**
     * Example: with no call to setFavorite, or after setFavorite(null), this returns false; after
     * setFavorite(true) it returns true.
     */
    public Boolean isFavorite() {
        return isFavorite != null ? isFavorite : false;
    }

    public void setFavorite2(Boolean value) {
        isFavorite2 = value;
    }

    public Boolean isFavorite2() {
        return isFavorite2 != null ? isFavorite2 : false;
    }

    public void setFavorite3(Boolean value) {
        isFavorite3 = value;
    }

    public Boolean isFavorite3() {
        return isFavorite3 != null ? isFavorite3 : false;
    }

    public void setFavorite4(Boolean value) {
        isFavorite4 = value;
    }

    public Boolean isFavorite4() {
        return isFavorite4 != null ? isFavorite4 : false;
    }

    public void setBlitz(Boolean value) {
        isBlitz = value;
    }

    public Boolean isBlitz() {
        return isBlitz != null ? isBlitz : false;
    }

    public void setPenalty(Boolean value) {
        isPenalty = value;
    }

    public Boolean isPenalty() {
        return isPenalty != null ? isPenalty : false;
    }

    public void setPlayGuid(UUID value) {
        playGuid = value;
    }

    public UUID getPlayGuid() {
        return playGuid;
    }

    public void setPlayTypeId(Integer value) {
        playTypeId = value;
    }

    public Integer getPlayTypeId() {
        return playTypeId;
    }

    public void setPlayNumber(Integer value) {
        playNumber = value;
    }

    public Integer getPlayNumber() {
        return playNumber;
    }

    public void setSeries(Integer value) {
        series = value;
    }

    public Integer getSeries() {
        return series;
    }

    public void setQuarter(Integer value) {
        quarter = value;
    }

    public Integer getQuarter() {
        return quarter;
    }

    public void setSquadId(Integer value) {
        squadId = value;
    }

    public Integer getSquadId() {
        return squadId;
    }

    public Boolean isKeepTitle() {
        return isKeepTitle;
    }

    public void setKeepTitle(Boolean value) {
        isKeepTitle = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getFormation() {
        return formation;
    }

    public void setFormation(String value) {
        formation = value;
    }

    public String getPlayName() {
        return playName;
    }

    public void setPlayName(String value) {
        playName = value;
    }

    public String getPersonnel() {
        return personnel;
    }

    public void setPersonnel(String value) {
        personnel = value;
    }

    public Integer getYardLine() {
        return yardLine;
    }

    public void setYardLine(Integer value) {
        yardLine = value;
    }

    public Integer getDistanceToGo() {
        return distanceToGo;
    }

    public void setDistanceToGo(Integer value) {
        distanceToGo = value;
    }

    public Date getClientCreatedAt() {
        return clientCreatedAt;
    }

    public void setClientCreatedAt(Date value) {
        clientCreatedAt = value;
    }

    public Integer getGainLoss() {
        return gainLoss;
    }

    public void setGainLoss(Integer value) {
        gainLoss = value;
    }

    public Integer getEndYardLine() {
        return endYardLine;
    }

    public void setEndYardLine(Integer value) {
        endYardLine = value;
    }

    public Integer getKickTeamId() {
        return kickTeamId;
    }

    public void setKickTeamId(Integer value) {
        kickTeamId = value;
    }

    public Integer getKickTypeId() {
        return kickTypeId;
    }

    public void setKickTypeId(Integer value) {
        kickTypeId = value;
    }

    /**
     * Leaves every value null and both lists empty.
     */
    public SharedRecordingData() {}

    /**
     * Copies the play's values but leaves fieldsToSend empty, so a caller must still pick the
     * fields to send. distanceId and isKeepTitle are not copied. A null play gives the same result
     * as the empty constructor.
     */
    public SharedRecordingData(FootballPlay play) {
        if(play != null) {
            setDownId(play.getDownId());
            // UUID.fromString throws if the play's event GUID is null or not in UUID form, so the
            // play must carry valid GUIDs. The same holds for the play GUID below.
            setEventGuid(UUID.fromString(play.getFootballEventGuid()));
            setFavorite(play.getFavorite());
            setFavorite2(play.getFavorite2());
            setFavorite3(play.getFavorite3());
            setFavorite4(play.getFavorite4());
            setBlitz(play.getBlitz());
            setPenalty(play.getPenalty());
            setPlayGuid(UUID.fromString(play.getGuid()));
            setPlayTypeId(play.getPlayTypeId());
            setPlayNumber(play.getPlayNumber());
            setSeries(play.getSeries());
            setQuarter(play.getQuarter());
            setSquadId(play.getSquadId());
            setTitle(play.getTitle());
            setFormation(play.getFormation());
            setPlayName(play.getPlayName());
            setPersonnel(play.getPersonnel());
            setYardLine(play.getYardline());
            setDistanceToGo(play.getDistanceToGo());
            setClientCreatedAt(play.getClientCreatedAt());
            setGainLoss(play.getGainLoss());
            setEndYardLine(play.getEndYardLine());
            setKickTeamId(play.getKickTeamId());
            setKickTypeId(play.getKickTypeId());
        }
    }

    /**
     * Returns the live list that populateExistingKeysFromFieldsToSend reads and extends.
     */
    public ArrayList<String> getExistingKeys() {
        return existingKeys;
    }
    /**
     * Appends without a duplicate check; SharedRecordingFieldKeys checks before calling.
     */
    public void addExistingKey(String key) {
        existingKeys.add(key);
    }
}
