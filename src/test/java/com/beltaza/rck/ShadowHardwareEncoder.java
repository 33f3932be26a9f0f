package com.beltaza.rck;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * Host-side stand-in for the box's hardware H.264 encoder, which Robolectric (the device's host
 * here) lacks. Its input surface takes the frames that the renderer posts: each posted frame
 * becomes one encoded sample, as large as the bit rate and frame rate the app set give (at most a
 * codec buffer), and the end of input ends the output stream, so that MediaCodecEncoder's drain
 * thread and Robolectric's MediaMuxer write the video file. Registered in robolectric.properties.
 */
@Implements(MediaCodec.class)
public class ShadowHardwareEncoder extends ShadowMediaCodec {
    @RealObject
    private MediaCodec codec;
    private long frames;

    @Implementation
    protected Surface createInputSurface() {
        return new Surface(new SurfaceTexture(0)) {
            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                super.unlockCanvasAndPost(canvas);
                MediaFormat format = codec.getInputFormat();
                encode(format.getInteger(MediaFormat.KEY_BIT_RATE) / 8 / format.getInteger(MediaFormat.KEY_FRAME_RATE), 0, 0);
            }
        };
    }

    @Implementation
    protected void signalEndOfInputStream() {
        encode(0, MediaCodec.BUFFER_FLAG_END_OF_STREAM, -1);
    }

    /** Queues one sample; a frame that finds every buffer still with the drain thread is dropped. */
    private synchronized void encode(int size, int flags, long timeoutUs) {
        int index = codec.dequeueInputBuffer(timeoutUs);
        if (index < 0) return;
        ByteBuffer buffer = codec.getInputBuffer(index);
        int bytes = Math.min(size, buffer.remaining());
        buffer.put(new byte[bytes]);
        long presentationUs = frames++ * 1_000_000L / codec.getInputFormat().getInteger(MediaFormat.KEY_FRAME_RATE);
        codec.queueInputBuffer(index, 0, bytes, presentationUs, flags);
    }
}
