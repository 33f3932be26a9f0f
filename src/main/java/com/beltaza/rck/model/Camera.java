/*
 * Holds a camera record that Realm stores and Gson maps to and from JSON. team_id, created_at and
 * updated_at are read from snake_case keys, and name uses its own field name. id is the Realm
 * primary key, so Realm keeps at most one stored Camera per id.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Camera extends RealmObject {
    @PrimaryKey
    private Integer id;

    @SerializedName("team_id")
    private Integer teamId;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    private String name;

    /**
     * Realm requires a public no-argument constructor to create instances.
     */
    public Camera() {
        super();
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

    public Integer getTeamId() {
        return teamId;
    }

    public void setTeamId(final Integer teamId) {
        this.teamId = teamId;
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
}
