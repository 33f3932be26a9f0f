/*
 * Wraps one image so Gson writes or reads it as the value of an image key.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

public class FootballPlayImagePost {

    @SerializedName("image")
    private FootballPlayImage image;

    public FootballPlayImage getImage() {
        return image;
    }

    public void setImage(FootballPlayImage image) {
        this.image = image;
    }
}
