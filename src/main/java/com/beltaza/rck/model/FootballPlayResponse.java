/*
 * Reads one play from a reply's football_play key; getFootballPlay returns null when the key is
 * absent.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

public class FootballPlayResponse {

    @SerializedName("football_play")
    private FootballPlay footballPlay = null;

    public FootballPlay getFootballPlay() {
        return footballPlay;
    }
}
