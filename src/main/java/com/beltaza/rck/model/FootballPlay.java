/*
 * Stores one football play as a Realm object whose fields also map to JSON keys through Gson's
 * @SerializedName, so the same instance can be read from or written to the server format and
 * persisted locally. Each play is keyed by a required guid, carries the guid of its event plus a
 * Realm back-link to the FootballEvent objects that list it under "plays", and owns lists of
 * images and videos. The synced and finishedCreating flags start false in the constructor. The two
 * static helpers work as a pair: isOurs decides from a squad code and the sign of gain/loss
 * whether a play is ours, and correctedYardline takes that answer to sign a yard line for the same
 * squad.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

/**
 * Extending RealmObject makes Realm manage these fields: on a stored instance the accessors read
 * and write the database row, while a freshly constructed instance holds plain Java values until
 * it is copied into a Realm.
 */
public class FootballPlay extends RealmObject {

    @PrimaryKey
    @Required
    @SerializedName("guid")
    private String guid;

    /**
     * Stored separately from the events back-link, so the owning event is known even before the
     * play is linked from any FootballEvent.
     */
    @Required
    @SerializedName("football_event_guid")
    private String footballEventGuid;

    /**
     * Realm fills this read-only back-link with every FootballEvent whose "plays" list contains
     * this play; it must stay final, and on an object not yet stored in Realm it stays null, so
     * getEvents can return null.
     */
    @LinkingObjects("plays")
    private final RealmResults<FootballEvent> events = null;

    @Required
    @SerializedName("team_id")
    private Integer teamId;

    @SerializedName("play_number")
    private Integer playNumber;

    @SerializedName("squad_id")
    private Integer squadId;

    @SerializedName("series")
    private Integer series;

    @SerializedName("down_id")
    private Integer downId;

    @SerializedName("play_type_id")
    private Integer playTypeId;

    @SerializedName("kick_team_id")
    private Integer kickTeamId;

    @SerializedName("kick_type_id")
    private Integer kickTypeId;

    @SerializedName("angle_id")
    private Integer angleId;

    @SerializedName("favorite")
    private Boolean favorite;

    @SerializedName("favorite2")
    private Boolean favorite2;

    @SerializedName("favorite3")
    private Boolean favorite3;

    @SerializedName("favorite4")
    private Boolean favorite4;

    @SerializedName("blitz")
    private Boolean blitz;

    @SerializedName("penalty")
    private Boolean penalty;

    @SerializedName("milliseconds_ago")
    private Integer millisecondsAgo;

    @SerializedName("title")
    private String title;

    @SerializedName("revision")
    private Double revision;

    @SerializedName("tempCreatedAt")
    private Date tempCreatedAt;

    @SerializedName("client_created_at")
    private Date clientCreatedAt;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("deleted")
    private Boolean deleted;

    /**
     * The null initializer is replaced by the constructor with an empty list, so a play built with
     * new, or parsed by Gson when the JSON has no "images" key, has an empty list rather than
     * null; the same holds for videos.
     */
    @SerializedName("images")
    private RealmList<FootballPlayImage> images = null;

    @SerializedName("videos")
    private RealmList<FootballPlayVideo> videos = null;

    @Expose(serialize = false, deserialize = false)
    private Boolean synced;

    @Expose(serialize = false, deserialize = false)
    private Boolean finishedCreating;

    @SerializedName("play_hash_id")
    private Integer playHashId;

    @SerializedName("offensive_strength_id")
    private Integer offensiveStrengthId;

    @SerializedName("defensive_strength_id")
    private Integer defensiveStrengthId;

    @SerializedName("play_direction_id")
    private Integer playDirectionId;

    @SerializedName("notes")
    private String notes;

    @SerializedName("quarter")
    private Integer quarter;

    @SerializedName("gain_loss")
    private Integer gainLoss;

    @SerializedName("yardline")
    private Integer yardline;

    @SerializedName("end_yard_line")
    private Integer endYardLine;

    @SerializedName("distance_to_go")
    private Integer distanceToGo;

    @SerializedName("player_number")
    private Integer playerNumber;

    @SerializedName("play_name")
    private String playName;

    @SerializedName("formation")
    private String formation;

    @SerializedName("personnel")
    private String personnel;

    /**
     * Realm needs a public no-argument constructor, and Gson uses it too, so the defaults set here
     * apply to both newly created and parsed plays.
     */
    public FootballPlay() {
        this.images = new RealmList<>();
        this.videos = new RealmList<>();
        this.synced = false;
        this.finishedCreating = false;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFootballEventGuid() {
        return footballEventGuid;
    }

    public void setFootballEventGuid(String footballEventGuid) {
        this.footballEventGuid = footballEventGuid;
    }

    /**
     * Returns the Realm back-link declared above; there is no setter because Realm alone maintains
     * it.
     */
    public RealmResults<FootballEvent> getEvents() {
        return events;
    }

    public Integer getTeamId() {
        return teamId;
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }

    public Integer getPlayNumber() {
        return playNumber;
    }

    public void setPlayNumber(Integer playNumber) {
        this.playNumber = playNumber;
    }

    public Integer getSquadId() {
        return squadId;
    }

    public void setSquadId(Integer squadId) {
        this.squadId = squadId;
    }

    public Integer getSeries() {
        return series;
    }

    public void setSeries(Integer series) {
        this.series = series;
    }

    public Integer getDownId() {
        return downId;
    }

    public void setDownId(Integer downId) {
        this.downId = downId;
    }

    public Integer getPlayTypeId() {
        return playTypeId;
    }

    public void setPlayTypeId(Integer playTypeId) {
        this.playTypeId = playTypeId;
    }

    public Integer getKickTeamId() {
        return kickTeamId;
    }

    public void setKickTeamId(Integer kickTeamId) {
        this.kickTeamId = kickTeamId;
    }

    public Integer getKickTypeId() {
        return kickTypeId;
    }

    public void setKickTypeId(Integer kickTypeId) {
        this.kickTypeId = kickTypeId;
    }

    public Integer getAngleId() {
        return angleId;
    }

    public void setAngleId(Integer angleId) {
        this.angleId = angleId;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public Boolean getFavorite2() {
        return favorite2;
    }

    public void setFavorite2(Boolean favorite2) {
        this.favorite2 = favorite2;
    }

    public Boolean getFavorite3() {
        return favorite3;
    }

    public void setFavorite3(Boolean favorite3) {
        this.favorite3 = favorite3;
    }

    public Boolean getFavorite4() {
        return favorite4;
    }

    public void setFavorite4(Boolean favorite4) {
        this.favorite4 = favorite4;
    }

    public Boolean getBlitz() {
        return blitz;
    }

    public void setBlitz(Boolean blitz) {
        this.blitz = blitz;
    }

    public Boolean getPenalty() {
        return penalty;
    }

    public void setPenalty(Boolean penalty) {
        this.penalty = penalty;
    }

    public Integer getMillisecondsAgo() {
        return millisecondsAgo;
    }

    public void setMillisecondsAgo(Integer millisecondsAgo) {
        this.millisecondsAgo = millisecondsAgo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Double getRevision() {
        return revision;
    }

    public void setRevision(Double revision) {
        this.revision = revision;
    }

    public Date getTempCreatedAt() {
        return tempCreatedAt;
    }

    public void setTempCreatedAt(Date tempCreatedAt) {
        this.tempCreatedAt = tempCreatedAt;
    }

    public Date getClientCreatedAt() {
        return clientCreatedAt;
    }

    public void setClientCreatedAt(Date clientCreatedAt) {
        this.clientCreatedAt = clientCreatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public RealmList<FootballPlayImage> getImages() {
        return images;
    }

    /**
     * Replacing the list drops the reference to the old one; passing null leaves the play with no
     * image list, unlike the empty list set by the constructor.
     */
    public void setImages(RealmList<FootballPlayImage> images) {
        this.images = images;
    }

    public RealmList<FootballPlayVideo> getVideos() {
        return videos;
    }

    public void setVideos(RealmList<FootballPlayVideo> videos) {
        this.videos = videos;
    }

    public Boolean getSynced() {
        return synced;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public Boolean getFinishedCreating() {
        return finishedCreating;
    }

    public void setFinishedCreating(Boolean finishedCreating) {
        this.finishedCreating = finishedCreating;
    }

    public Integer getPlayHashId() {
        return playHashId;
    }

    public void setPlayHashId(Integer playHashId) {
        this.playHashId = playHashId;
    }

    public Integer getOffensiveStrengthId() {
        return offensiveStrengthId;
    }

    public void setOffensiveStrengthId(Integer offensiveStrengthId) {
        this.offensiveStrengthId = offensiveStrengthId;
    }

    public Integer getDefensiveStrengthId() {
        return defensiveStrengthId;
    }

    public void setDefensiveStrengthId(Integer defensiveStrengthId) {
        this.defensiveStrengthId = defensiveStrengthId;
    }

    public Integer getPlayDirectionId() {
        return playDirectionId;
    }

    public void setPlayDirectionId(Integer playDirectionId) {
        this.playDirectionId = playDirectionId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getQuarter() {
        return quarter;
    }

    public void setQuarter(Integer quarter) {
        this.quarter = quarter;
    }

    public Integer getGainLoss() {
        return gainLoss;
    }

    public void setGainLoss(Integer gainLoss) {
        this.gainLoss = gainLoss;
    }

    public Integer getYardline() {
        return yardline;
    }

    public void setYardline(Integer yardline) {
        this.yardline = yardline;
    }

    public Integer getEndYardLine() {
        return endYardLine;
    }

    public void setEndYardLine(Integer endYardLine) {
        this.endYardLine = endYardLine;
    }

    public Integer getDistanceToGo() {
        return distanceToGo;
    }

    public void setDistanceToGo(Integer distanceToGo) {
        this.distanceToGo = distanceToGo;
    }

    public Integer getPlayerNumber() {
        return playerNumber;
    }

    public void setPlayerNumber(Integer playerNumber) {
        this.playerNumber = playerNumber;
    }

    public String getPlayName() {
        return playName;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public String getFormation() {
        return formation;
    }

    public void setFormation(String formation) {
        this.formation = formation;
    }

    public String getPersonnel() {
        return personnel;
    }

    public void setPersonnel(String personnel) {
        this.personnel = personnel;
    }

    /**
     * @return true  = its ours
     * false = the opponent's
     * null  = missing input or unknown squad
     */
    public static Boolean isOurs(Integer ourSquadId, Integer gainLoss) {
        // Either input missing gives null, so callers must handle three outcomes rather than treat
        // the Boolean as a primitive.
        if ((ourSquadId == null) || (gainLoss == null)) {
            return null;
        }
        // The squad is matched against the offense, defense and special-teams codes; a value
        // matching none falls through to the final null.
        boolean likeOffense = ourSquadId == Code.CODE_SQUAD_OFFENSE.getId();
        boolean likeDefense = ourSquadId == Code.CODE_SQUAD_DEFENSE.getId();
        boolean likeSpecialTeams = ourSquadId == Code.CODE_SQUAD_SPECIAL.getId();

        // For offense a negative gain/loss counts as ours: with the offense code and gainLoss -3
        // the result is true, and with 5 it is false; zero gives false here and in the two
        // branches below.
        if (likeOffense) {
            return gainLoss < 0;
        } else if (likeDefense) {
            // Defense uses the opposite sign, so the defense code with gainLoss 5 gives true and
            // -3 gives false.
            return gainLoss > 0;
        } else if (likeSpecialTeams) {
            // Special teams follows the same rule as offense.
            return gainLoss < 0;
        }
        return null;
    }

    public static Integer correctedYardline(int squadId, Boolean ours, Integer yardline) {
        // A null ours, as isOurs returns for missing input or an unknown squad, yields null rather
        // than a guessed sign.
        if ((yardline == null) || (ours == null)) {
            return null;
        }
        // The stored sign is discarded and rebuilt below, so 20 and -20 give the same result;
        // Math.abs leaves Integer.MIN_VALUE negative, and negating it again keeps it at MIN_VALUE.
        yardline = Math.abs(yardline);

        boolean likeOffense = squadId == Code.CODE_SQUAD_OFFENSE.getId();
        boolean likeDefense = squadId == Code.CODE_SQUAD_DEFENSE.getId();
        boolean likeSpecialTeams = squadId == Code.CODE_SQUAD_SPECIAL.getId();

        if (likeOffense) {
            // For offense our plays get a negative yard line: a yardline of 20 or -20 with ours
            // true returns -20, and with ours false returns 20.
            return (ours) ? -yardline : yardline;
        } else if (likeDefense) {
            // Defense mirrors offense, so the same 20 with ours true returns 20 and with ours
            // false returns -20.
            return (ours) ? yardline : -yardline;

        } else if (likeSpecialTeams) {
            // Special teams signs the yard line like offense.
            return (ours) ? -yardline : yardline;
        }
        // A squad id that matches none of the three codes gives null even when yardline and ours
        // are both present.
        return null;
    }
}
