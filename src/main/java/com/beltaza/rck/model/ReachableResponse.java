/*
 * Gson-mapped reply that holds a feature mask and an event guid and name. isValid and equals look
 * only at the event fields, so two replies for the same event are equal even when their feature
 * masks differ.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

public class ReachableResponse {

    @SerializedName("feature_mask") private Integer featureMask;
    @SerializedName("event_guid") private String eventGuid;
    @SerializedName("event_name") private String eventName;

    public Integer getFeatureMask() {
        return featureMask;
    }

    public void setFeatureMask(Integer featureMask) {
        this.featureMask = featureMask;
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

    @Override
    public String toString() {
        return "ReachableResponse: GUID=" + eventGuid + " NAME=" + eventName;
    }

    /**
     * Both the guid and the name must be non-null and non-empty; the feature mask plays no part.
     */
    public boolean isValid() {
        return (getEventGuid() != null && !getEventGuid().isEmpty() &&
                getEventName() != null && !getEventName().isEmpty());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || obj.getClass() != this.getClass())
            return false;

        ReachableResponse that = (ReachableResponse) obj;

        // Only the other object's fields are checked for null, and the match ignores case, so
        // guids ab and AB are equal; a reply with a null event field equals nothing but itself.
        if (that.eventGuid != null && that.eventName != null) {
            return that.eventGuid.equalsIgnoreCase(this.eventGuid) &&
                    that.eventName.equalsIgnoreCase(this.eventName);
        } else {
            return false;
        }
    }
}
