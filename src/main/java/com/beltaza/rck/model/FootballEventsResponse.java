package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response body listing events; null when the key is missing.
 */
public class FootballEventsResponse {

    @SerializedName("football_events")
    private List<FootballEvent> footballEvents = null;

    public List<FootballEvent> getFootballEvents() {
        return footballEvents;
    }
}
