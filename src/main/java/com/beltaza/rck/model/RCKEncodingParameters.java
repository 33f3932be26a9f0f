package com.beltaza.rck.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.beltaza.rck.R;

public class RCKEncodingParameters {

    private Context context;
    private SharedPreferences sharedPreferences;
    private final int ENCODING_WIDTH_720P = 1280;
    private final int ENCODING_HEIGHT_720P = 720;
    private final int ENCODING_WIDTH_1080P = 1920;
    private final int ENCODING_HEIGHT_1080P = 1080;
    private final int ENCODING_BITRATE_MULTIPLIER = 1_000_000;

    public RCKEncodingParameters(Context context) {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The resolution preference is a string index. "0" is 720p, "1" is 1080p, and any other number
     * falls back to 720p. A non-numeric value throws NumberFormatException.
     */
    public int getEncodingWidth() {
        // Get the video resolution value from shared preferences.
        String resolutionValue = sharedPreferences.getString(context.getString(R.string.prefs_key_video_resolution), "0");
        int res = Integer.parseInt(resolutionValue);

        // Determine the encoding width based on the video resolution.
        return switch (res) {
            case 0 -> ENCODING_WIDTH_720P;  // 720p resolution
            case 1 -> ENCODING_WIDTH_1080P; // 1080p resolution
            default -> ENCODING_WIDTH_720P; // Default to 720p resolution
        };
    }

    /**
     * This must read the same preference and use the same mapping as getEncodingWidth, so width
     * and height always form a matching pair.
     */
    public int getEncodingHeight() {
        // Get the video resolution value from shared preferences.
        String resolutionValue = sharedPreferences.getString(context.getString(R.string.prefs_key_video_resolution), "0");
        int res = Integer.parseInt(resolutionValue);

        // Determine the encoding height based on the video resolution.
        return switch (res) {
            case 0 -> ENCODING_HEIGHT_720P;  // 720p resolution
            case 1 -> ENCODING_HEIGHT_1080P; // 1080p resolution
            default -> ENCODING_HEIGHT_720P; // Default to 720p resolution
        };
    }

    /**
     * A stored "4" gives 4_000_000 bits per second, and the default "2" gives 2_000_000.
     */
    public int getEncodingBitrate() {
        // Get the video bitrate value from shared preferences.
        String bitrateValue = sharedPreferences.getString(context.getString(R.string.prefs_key_video_bitrate), "2"); // Default to 2 Mbps

        // The bitrate preference is in Mbps; convert it to bits per second.
        return ENCODING_BITRATE_MULTIPLIER * Integer.parseInt(bitrateValue);
    }

}
