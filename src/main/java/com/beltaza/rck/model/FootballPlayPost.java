/*
 * Wraps one FootballPlay so Gson writes or reads it under the football_play key; the field stays
 * null until set.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

public class FootballPlayPost {

    @SerializedName("football_play")
    private FootballPlay footballPlay;

    public FootballPlay getFootballPlay() {
        return footballPlay;
    }

    public void setFootballPlay(FootballPlay footballPlay) {
        this.footballPlay = footballPlay;
    }
}
