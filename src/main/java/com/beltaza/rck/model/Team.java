/*
 * Holds one team record for both Realm storage and Gson JSON mapping. Fields are boxed, so any key
 * absent from the JSON leaves its field null. @SerializedName maps snake_case keys such as
 * ruleset_id onto the camelCase fields.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Team extends RealmObject {
    /**
     * Realm keeps ids unique, and a second object with an existing id throws on a plain
     * copyToRealm unless it goes through an update-style insert.
     */
    @PrimaryKey
    private Integer id;

    private String name;

    private String guid;

    private String organization;

    /**
     * expiry_date stays a raw String, unlike created_at and updated_at, so whatever text the
     * server sends is stored unparsed.
     */
    @SerializedName("expiry_date")
    private String expiryDate;

    @SerializedName("ruleset_id")
    private Integer rulesetId;

    @SerializedName("shared_model")
    private Boolean sharedModel;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * Realm needs a public no-argument constructor to build managed instances, so keep it when
     * adding other constructors.
     */
    public Team() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Integer getRulesetId() {
        return rulesetId;
    }

    public void setRulesetId(Integer rulesetId) {
        this.rulesetId = rulesetId;
    }

    public Boolean getSharedModel() {
        return sharedModel;
    }

    public void setSharedModel(Boolean sharedModel) {
        this.sharedModel = sharedModel;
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
}
