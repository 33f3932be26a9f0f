/*
 * Gson wrapper for a JSON object whose lan_devices array becomes a list of LanDevice; the list
 * stays null, not empty, when the key is missing.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LanDevicesResponse {

    @SerializedName("lan_devices")
    private List<LanDevice> lanDevices = null;

    public List<LanDevice> getLanDevices() {
        return lanDevices;
    }

    public void setLanDevices(List<LanDevice> lanDevices) {
        this.lanDevices = lanDevices;
    }
}
