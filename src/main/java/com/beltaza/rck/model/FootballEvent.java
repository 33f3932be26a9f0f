/*
 * Holds one game or practice event. Realm stores it keyed by guid, and Gson exchanges it as JSON
 * using snake_case keys. Apart from plain accessors, it derives a display name from the name and
 * event type, and its compareTo orders events newest first by date. allMediaDeleted and plays are
 * local fields marked with @Expose set false both ways, and plays links the event to its
 * FootballPlay records.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class FootballEvent extends RealmObject implements Comparable<FootballEvent> {

    /**
     * id is only a JSON field. The Realm primary key is guid, so id may be null or repeat across
     * events without a key conflict.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    @Required
    private String name;

    @SerializedName("team_id")
    private Integer teamId;

    // 1: Game, anything else: Practice
    @SerializedName("event_type_id")
    private Integer eventTypeId;

    @SerializedName("date")
    private Date date;

    /**
     * The primary key is required, so every stored event needs a non-null guid, and no two stored
     * events may share one.
     */
    @PrimaryKey
    @SerializedName("guid")
    @Required
    private String guid;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("revision")
    private Integer revision;

    @SerializedName("deleted")
    private Boolean deleted;

    @SerializedName("hosted")
    private Boolean hosted;

    @SerializedName("headless")
    private Boolean headless;

    /**
     * Local flag marked to be neither written to nor read from JSON. It starts false.
     */
    @Expose(serialize = false, deserialize = false)
    private Boolean allMediaDeleted = false;

    /**
     * Null on a fresh unmanaged instance until setPlays is called, so getPlays can return null
     * there.
     */
    @Expose(serialize = false, deserialize = false)
    private RealmList<FootballPlay> plays = null;

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(final String guid) {
        this.guid = guid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public RealmList<FootballPlay> getPlays() {
        return plays;
    }

    public void setPlays(final RealmList<FootballPlay> plays) {
        this.plays = plays;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(final Boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getTeamId() {
        return teamId;
    }

    public void setTeamId(final Integer teamId) {
        this.teamId = teamId;
    }

    public Integer getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(final Integer eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public Integer getRevision() {
        return revision;
    }

    public void setRevision(final Integer revision) {
        this.revision = revision;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(final Date date) {
        this.date = date;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(final Date date) {
        this.createdAt = date;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(final Date date) {
        this.updatedAt = date;
    }

    public Boolean getHosted() {
        return hosted;
    }

    public void setHosted(final Boolean hosted) {
        this.hosted = hosted;
    }

    public Boolean getHeadless() {
        return headless;
    }

    public void setHeadless(final Boolean headless) {
        this.headless = headless;
    }

    /**
     * Realm needs this no-argument constructor. Setting name to an empty string means
     * getNameForDisplay calls isEmpty on a value, not on null, for new events.
     */
    public FootballEvent() {
        super();
        this.name = "";
        this.allMediaDeleted = false;
        this.plays = null;
    }

    /**
     * An empty name falls back to a label chosen from eventTypeId ("Practice" when it is not 1,
     * unset included). A non-empty name is returned as is.
     */
    public String getNameForDisplay() {
        if (this.getName().isEmpty()) {
            // Calling equals on Integer.valueOf(1) avoids unboxing eventTypeId, so null takes the
            // Practice branch instead of throwing. eventTypeId 1 gives Game, while 2 or null gives
            // Practice.
            if (Integer.valueOf(1).equals(this.getEventTypeId())) {
                return "Game";
            } else {
                return "Practice";
            }
        } else {
            return this.getName();
        }
    }

    @Override
    public int compareTo(final FootballEvent footballEvent) {
        // If either event has no date, the pair compares as equal (0).
        if (this.getDate() == null || footballEvent.getDate() == null) {
            return 0;
        } else {
            // The receiver and argument are swapped to sort newest first. When this event is dated
            // later than the other, the result is negative, so this event sorts ahead.
            return footballEvent.getDate().compareTo(this.getDate());
        }
    }

    public Boolean getAllMediaDeleted() {
        return allMediaDeleted;
    }

    public void setAllMediaDeleted(final Boolean allMediaDeleted) {
        this.allMediaDeleted = allMediaDeleted;
    }
}
