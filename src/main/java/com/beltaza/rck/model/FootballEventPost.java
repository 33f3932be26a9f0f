/*
 * Wraps one FootballEvent under the JSON key football_event, so Gson nests the event's fields
 * inside that object.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

public class FootballEventPost {
    @SerializedName("football_event")
    private FootballEvent footballEvent;

    public FootballEvent getFootballEvent() {
        return this.footballEvent;
    }

    public void setFootballEvent(final FootballEvent footballEvent) {
        this.footballEvent = footballEvent;
    }
}
