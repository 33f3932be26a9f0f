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
                encode(false);
            }
        };
    }

    @Implementation
    protected void signalEndOfInputStream() {
        encode(true);
    }

    /**
     * Queues one frame's sample, or the empty end of the stream; a frame that finds every buffer
     * still with the drain thread is dropped, the end of the stream waits for one.
     */
    private synchronized void encode(boolean endOfStream) {
        int index = codec.dequeueInputBuffer(endOfStream ? -1 : 0);
        if (index < 0) return;
        MediaFormat format = codec.getInputFormat();
        int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        ByteBuffer buffer = codec.getInputBuffer(index);
        int bytes = endOfStream ? 0 : Math.min(format.getInteger(MediaFormat.KEY_BIT_RATE) / 8 / frameRate, buffer.remaining());
        buffer.put(new byte[bytes]);
        codec.queueInputBuffer(index, 0, bytes, frames++ * 1_000_000L / frameRate,
                endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }
}
