package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in user's teams; null when the key is missing.
 */
public class TeamsResponse {
    @SerializedName("teams")
    private List<Team> teams = null;

    public List<Team> getTeams() {
        return teams;
    }
}
