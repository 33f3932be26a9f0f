package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the request that registers this device as a camera of a team.
 */
public class CreateCameraRequest {
    @SerializedName("name")
    private final String name;

    public CreateCameraRequest(String name) {
        this.name = name;
    }
}
