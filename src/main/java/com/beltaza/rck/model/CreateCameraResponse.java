package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

/**
 * The camera the cloud created for this device.
 */
public class CreateCameraResponse {
    @SerializedName("camera")
    private Camera camera;

    public Camera getCamera() {
        return camera;
    }
}
