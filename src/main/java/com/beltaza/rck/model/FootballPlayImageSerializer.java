/*
 * Builds the JSON for a FootballPlayImage by hand, writing only the seven server fields under
 * their snake_case keys and leaving out synced, fileDeleted, fileUri and the play backlinks.
 */
package com.beltaza.rck.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class FootballPlayImageSerializer implements JsonSerializer<FootballPlayImage> {
    @Override
    public JsonElement serialize(FootballPlayImage src, Type typeOfSrc, JsonSerializationContext context) {
        // Values are read through the getters, so a managed Realm image is written with its stored
        // values; a null width or height becomes JSON null.
        JsonObject result = new JsonObject();
        result.addProperty("guid", src.getGuid());
        result.addProperty("play_guid", src.getPlayGuid());
        result.addProperty("camera_id", src.getCameraId());
        result.addProperty("angle_id", src.getAngleId());
        result.addProperty("file_name", src.getFileName());
        result.addProperty("width", src.getWidth());
        result.addProperty("height", src.getHeight());
        return result;
    }
}
