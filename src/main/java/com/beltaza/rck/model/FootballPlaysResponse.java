/*
 * Reads a list of plays from a reply's football_plays key into unmanaged FootballPlay objects; the
 * list is null when the key is missing.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FootballPlaysResponse {

    @SerializedName("football_plays")
    private List<FootballPlay> footballPlays = null;

    public List<FootballPlay> getFootballPlays() {
        return footballPlays;
    }

    public void setFootballPlays(List<FootballPlay> footballPlays) {
        this.footballPlays = footballPlays;
    }


}
