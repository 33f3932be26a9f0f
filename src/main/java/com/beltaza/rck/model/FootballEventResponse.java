/*
 * Reads a JSON object whose football_event key holds one event. The field stays null when that key
 * is absent.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

public class FootballEventResponse {
    @SerializedName("football_event")
    private FootballEvent footballEvent = null;

    public FootballEvent getFootballEvent() {
        return footballEvent;
    }

    public void setFootballEvent(final FootballEvent footballEvent) {
        this.footballEvent = footballEvent;
    }
}
