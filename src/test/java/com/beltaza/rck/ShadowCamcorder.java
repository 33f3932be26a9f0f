package com.beltaza.rck;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Host-side stand-in for the box's camcorder, which Robolectric (the device's host here) lacks:
 * start creates the file at the output path the app set, and stop fills it with plain bytes, as many
 * as the video bit rate the app set and the time recorded make. Registered in robolectric.properties.
 */
@Implements(MediaRecorder.class)
public class ShadowCamcorder extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        write(new byte[0]);
        startedAt = System.nanoTime();
    }

    @Implementation
    @Override
    protected void stop() {
        long bytes = getVideoEncodingBitRate() / 8L * (System.nanoTime() - startedAt) / 1_000_000_000L;
        write(new byte[(int) bytes]);
        super.stop();
    }

    private void write(byte[] video) {
        try {
            Files.write(Path.of(getOutputPath()), video);
        } catch (IOException e) {
            throw new IllegalStateException("could not write " + getOutputPath(), e);
        }
    }
}
