/*
 * Makes a JPEG thumbnail for a recording from the first frame of its video. It tries the Android
 * framework retriever first and falls back to an FFmpeg-based retriever when that yields no frame.
 * Both retrievers turn failures into null, so createThumbnail only tests for null before saving. A
 * separate entry point writes a supplied error image to the same thumbnail path instead.
 */
package com.beltaza.rck.services;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.model.InternalRecordingData;

import java.io.FileOutputStream;
import java.io.IOException;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class ThumbnailService {
    private static ThumbnailService INSTANCE;
    private ThumbnailService(){}
    public static ThumbnailService getInstance(){
        if(INSTANCE == null){
            INSTANCE = new ThumbnailService();
        }
        return INSTANCE;
    }
    /**
     * Returns true only when a frame was found and written to data.getImagePath() at JPEG quality
     * 90. It returns false when neither retriever gives a frame or the write throws.
     */
    public boolean createThumbnail(InternalRecordingData data){
        Bitmap bitmap = frameWithFrameworkRetriever(data.getVideoPath());
        if (bitmap == null) {
            XLog.e("ThumbnailService: framework retriever returned no frame; falling back to FFmpeg");
            bitmap = frameWithFfmpegRetriever(data.getVideoPath());
        }
        if (bitmap == null) {
            return false;
        }
        try {
            saveThumbnail(bitmap, data.getImagePath());
            return true;
        } catch (Exception e) {
            XLog.e("ThumbnailService:createThumbnail");
            XLog.st(5).e(e.getMessage());
            return false;
        }
    }

    //get Bitmap - framework retriever
    private Bitmap frameWithFrameworkRetriever(String videoPath){
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap bm = null;
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            // Time 0 with OPTION_CLOSEST asks for the frame nearest the very start; the finally
            // block releases the retriever on success and failure alike.
            bm = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);

        } catch (Exception e) {
            XLog.e("ThumbnailService: framework retriever failed");
            XLog.st(5).e(e.getMessage());
            return null;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {}
        }
        return bm;
    }

    private Bitmap frameWithFfmpegRetriever(String videoPath){
        FFmpegMediaMetadataRetriever ffmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
        Bitmap bm;
        try {
            ffmpegMediaMetadataRetriever.setDataSource(videoPath);
            bm = ffmpegMediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            XLog.e("ThumbnailService: FFmpeg retriever failed");
            XLog.st(5).e(e.getMessage());
            return null;
        } finally {
            ffmpegMediaMetadataRetriever.release();
        }
        return bm;
    }

    /**
     * Overwrites the thumbnail path with the given icon and returns false only on an IOException;
     * a null icon writes nothing yet still returns true.
     */
    public boolean setFailedThumbnailImage(InternalRecordingData data, Bitmap error_icon){
        try {
            saveThumbnail(error_icon, data.getImagePath());
        } catch (IOException e) {
            XLog.e("ThumbnailService:setFailedThumbnailImage");
            XLog.st(5).e(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Skips a null bitmap; otherwise try-with-resources closes the stream even if compress throws.
     */
    private void saveThumbnail(Bitmap bitmap, String thumbnailPath) throws IOException{
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(thumbnailPath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }
}
