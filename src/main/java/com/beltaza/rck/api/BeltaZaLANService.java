/*
 * Wraps the LAN interface in helper methods that app code calls instead of using Retrofit
 * directly. It registers itself as a host-change listener and rebuilds its LAN proxy on a
 * background thread whenever a non-null host arrives; when a null host arrives it clears the
 * proxy. Helpers whose names end in Sync block on execute() and throw IOException when no proxy
 * exists. The callback-style helpers queue the call and simply return when there is no proxy, so
 * their callback never fires. Uploads are sent as multipart forms built from files on disk.
 */
package com.beltaza.rck.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bugsnag.android.okhttp.BugsnagOkHttpPlugin;
import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.model.FootballEventPost;
import com.beltaza.rck.model.FootballEventResponse;
import com.beltaza.rck.model.FootballEventsResponse;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.FootballPlayImage;
import com.beltaza.rck.model.FootballPlayImagePost;
import com.beltaza.rck.model.FootballPlayPost;
import com.beltaza.rck.model.FootballPlayResponse;
import com.beltaza.rck.model.FootballPlayVideo;
import com.beltaza.rck.model.FootballPlayVideoPost;
import com.beltaza.rck.model.HostRecord;
import com.beltaza.rck.model.HostVersion;
import com.beltaza.rck.model.LanDevicesResponse;
import com.beltaza.rck.model.ReachableParams;
import com.beltaza.rck.model.ReachableResponse;
import com.beltaza.rck.model.UploadResponse;
import com.beltaza.rck.services.HostChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This is a service class that wraps up all the basic interactions we
 * would be doing with the BeltaZaLan api
 **/
public class BeltaZaLANService implements HostChangeListener {

    /**
     * Supplies both the host listener service and the current user's team id used when the client
     * is rebuilt.
     */
    private RCKApplication application;
    /**
     * Public and replaceable; the constructor installs one that only logs, and ProgressUpdater
     * reports through whatever is set when it runs.
     */
    public FileUploaderCallback fileUploaderCallback;
    public static final String MIME_TYPE_IMAGE = "image/*";
    public static final String MIME_TYPE_VIDEO = "video/*";
    private BugsnagOkHttpPlugin bugsnagOkHttpPlugin;

    /**
     * Written under this object's lock by setupRetrofitClient and hostChanged. Each helper reads
     * it once into a local so the null check and the call see the same proxy.
     */
    private BeltaZaLAN beltaZaLAN = null;

    private long totalFileLength = 0;
    private long totalFileUploaded = 0;

    /**
     * This is our callback for let people know files are done uploading
     */
    public interface FileUploaderCallback {
        void onFinish(String[] paths);
        /**
         * gallery_count is passed as 0 by ProgressUpdater.
         */
        void onProgressUpdate(int percentage, int gallery_count, String filename);
        void onError();
    }

    /**
     * This allows us to update our progress for uploading a file to the main UI
     * thread
     */
    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        private String mFileName;

        public ProgressUpdater(long uploaded, long total, String fileName) {
            mUploaded = uploaded;
            mTotal = total;
            mFileName = fileName;
        }

        @Override
        public void run() {
            // Multiplies before dividing so integer math keeps precision: 4096 uploaded of 5000
            // gives 409600 / 5000 = 81.
            int percent = (int) (100 * mUploaded / mTotal);
            fileUploaderCallback.onProgressUpdate(percent, 0, mFileName);
        }
    }

    /**
     * This allows us to handle uploading large files like videos where we
     * need to do it in chunks
     */
    public class ProgressRequestBody extends RequestBody {

        /**
         * Bytes read from the file per pass, each followed by one progress post.
         */
        private static final int DEFAULT_BUFFER_SIZE = 2048;
        private File mFile;

        public ProgressRequestBody(final File file) {
            mFile = file;
        }

        @Override
        public MediaType contentType() {
            // Always declares a video type, whatever the file holds.
            return MediaType.parse(MIME_TYPE_VIDEO);
        }

        @Override
        public long contentLength() throws IOException {
            // Returning the real length lets OkHttp send a Content-Length header instead of
            // chunked encoding.
            return mFile.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long fileLength = mFile.length();
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            // Opened on each call, so a retried request re-reads the file from the start; it is
            // closed in the finally block.
            FileInputStream in = new FileInputStream(mFile);
            long uploaded = 0;

            try {
                int read;
                // Progress runs on the main looper so callbacks can touch UI.
                Handler handler = new Handler(Looper.getMainLooper());
                while ((read = in.read(buffer)) != -1) {

                    // update progress on UI thread
                    handler.post(new ProgressUpdater(uploaded, fileLength, mFile.getName()));

                    uploaded += read;
                    sink.write(buffer, 0, read);
                }
            } catch (Exception ex) {
                XLog.e("writeToException!! -> " + ex);
                // Rethrown after logging so OkHttp fails the call.
                throw ex;
            } finally {
                in.close();
            }
        }

    }

    /**
     * Construct a new instance
     */
    public BeltaZaLANService(RCKApplication application, BugsnagOkHttpPlugin plugin, HostRecord hostRecord) {
        this.application = application;
        // Registers before building the client so later host changes reach this instance.
        this.application.getHostListenerService().addHostChangeListener(this);
        this.bugsnagOkHttpPlugin = plugin;

        // With a null host no proxy is built, and every helper fails or returns until a host
        // arrives.
        if(hostRecord != null) {
            hostChanged(hostRecord);
        }

        fileUploaderCallback = new FileUploaderCallback() {
            @Override
            public void onFinish(String[] paths) {
                // called after the upload is finished
                XLog.e("File Upload Finished");
            }

            @Override
            public void onProgressUpdate(int percentage, int gallery_count, String filename) {
                XLog.e("File:" + filename + " Percent:" + percentage);
            }

            @Override
            public void onError() {
                // called if an error occurs
            }
        };
    }

    /**
     * Uses the host record held by the listener service rather than an argument, along with the
     * current user's team id. The static client cache means the same host and team reuse one
     * Retrofit instance, and any exception, including a null instance, is logged and leaves the
     * old proxy in place.
     */
    private synchronized void setupRetrofitClient() {
        try {
            Retrofit retrofit = BeltaZaLANRetrofitClient.getRetrofitInstance(application.getHostListenerService().getHostRecord(), application.getRckUser().getTeamId(), bugsnagOkHttpPlugin);
            beltaZaLAN = retrofit.create(BeltaZaLAN.class);
        } catch (Exception ex) {
            XLog.e("BeltaZaLANService:constructor");
            XLog.st(Log.WARN).e(ex.getMessage());
        }
    }

    /**
     * If the host changes, this will fire and we'll need to make a new retrofit client
     * for whenever we need to make calls to that host.
     */
    @Override
    public void hostChanged(HostRecord host) {
        // if its not null
        if(host != null) {
            // Build a new Retrofit client for the new host on a background thread
            new Thread(() -> {
                // Runs off the calling thread because building the client must not block it; until
                // this finishes, helpers still see the previous proxy or null.
                setupRetrofitClient();
            }).start();
        }
        // If it is null, set beltaZaLAN to null so we can't call it
        else {
            // Locks the same monitor as setupRetrofitClient so the clear cannot interleave with a
            // rebuild in progress.
            synchronized (this) {
                beltaZaLAN = null;
            }
        }
    }


    //=========================================== HELPERS ======================================
    public Response<ReachableResponse> getReachableSync(ReachableParams params) throws IOException {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... throwing");
            throw new IOException("beltaza lan is null");
        }

        Call<ReachableResponse> call = beltaZaLAN.getReachable(
                params.getCameraId(),
                params.getName(),
                params.getType(),
                params.getVersion(),
                params.getWifi(),
                params.getEventGuid(),
                params.getEventName(),
                params.getPlaysToUpload(),
                params.getMode(),
                params.isOnRecordScreen(),
                params.getAngleId(),
                params.getUserMode()
        );

        // Blocking network call; on Android it must run off the main thread or the platform throws
        // NetworkOnMainThreadException.
        return call.execute();
    }

   /**
    * Queued asynchronously; Retrofit delivers the callback on the main thread on Android.
    */
   public void getFootballEvents(int teamID, int latestRevision, Callback<FootballEventsResponse> callback) {
       BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
       if(beltaZaLAN == null) {
           XLog.e("BeltaZaLan is null... returning");
           return;
       }

        Call<FootballEventsResponse> call = beltaZaLAN.getEvents(teamID, latestRevision);

        call.enqueue(callback);
    }

    /**
     * Throws synchronously when there is no proxy, but otherwise the result arrives through the
     * callback.
     */
    public void putEvent(FootballEvent event, Callback<FootballEventResponse> callback) throws IOException {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;

        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... throwing");
            throw new IOException("beltaza lan is null");
        }

        FootballEventPost eventPost = new FootballEventPost();
        eventPost.setFootballEvent(event);

        Call<FootballEventResponse> call = beltaZaLAN.putEvent(event.getGuid(), eventPost);

        call.enqueue(callback);
    }

    public void getLatestFootballPlayForEvent(String eventGUID, Callback<FootballPlayResponse> callback) {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... returning");
            return;
        }

        Call<FootballPlayResponse> call = beltaZaLAN.getLatestPlay(eventGUID);

        call.enqueue(callback);
    }

    public Response<FootballPlayResponse> getPlaySync(String playGUID) throws IOException {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;

        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... throwing");
            throw new IOException("beltaza lan is null");
        }

        Call<FootballPlayResponse> call  = beltaZaLAN.getPlay(playGUID);

        return call.execute();
    }

    public Response<FootballPlay> postFootballPlaySync(FootballPlay play) throws IOException {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... throwing");
            throw new IOException("beltaza lan is null");
        }

        FootballPlayPost playPost = new FootballPlayPost();
        playPost.setFootballPlay(play);

        // The event guid of the play selects the path, so the play must already carry it.
        Call<FootballPlay> call = beltaZaLAN.postPlayForEvent(play.getFootballEventGuid(), playPost);

        return call.execute();

    }

    public Response<FootballPlay> putFootballPlaySync(FootballPlay play) throws IOException {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;

        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... throwing");
            throw new IOException("beltaza lan is null");
        }

        FootballPlayPost playPost = new FootballPlayPost();
        playPost.setFootballPlay(play);

        // Updates by the play's own guid, unlike the post above, which uses the event's guid.
        Call<FootballPlay> call = beltaZaLAN.putPlayForEvent(play.getGuid(), playPost);

        return call.execute();
    }

    public Response<ResponseBody> postFootballPlayImageSync(FootballPlayImage image) throws IOException {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... throwing");
            throw new IOException("beltaza lan is null");
        }

        FootballPlayImagePost imagePost = new FootballPlayImagePost();
        imagePost.setImage(image);

        // The image's play guid selects the path; the body wraps the image and is written by
        // FootballPlayImageSerializer.
        Call<ResponseBody> call = beltaZaLAN.postPlayImage(image.getPlayGuid(), imagePost);

        return call.execute();
    }

    public Response<ResponseBody> postFootballPlayVideoSync(FootballPlayVideo video) throws IOException {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... throwing");
            throw new IOException("beltaza lan is null");
        }

        FootballPlayVideoPost videoPost = new FootballPlayVideoPost();
        videoPost.setFootballPlayVideo(video);


        Call<ResponseBody> call = beltaZaLAN.postPlayVideo(video.getPlayGuid(), videoPost);

        return call.execute();
    }

    // ================================= UPLOAD ROUTES =================================

    public Response<UploadResponse> uploadPlayImageSync(File file, String playGuid, int CameraId, String TeamGuid) throws IOException {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... throwing");
            throw new IOException("beltaza lan is null");
        }

        // Text form parts carry the camera id as its decimal string, for example 7 becomes "7".
        RequestBody camera_id = RequestBody.create(MultipartBody.FORM, String.valueOf(CameraId));

        RequestBody team_guid = RequestBody.create(MultipartBody.FORM, TeamGuid);


        // The whole file is streamed as the body with a generic image type; the upload does not
        // report progress.
        RequestBody requestBody = RequestBody.create(MediaType.parse(MIME_TYPE_IMAGE), file);
        MultipartBody.Part bodyfile = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        // finally, execute the request
        Call<UploadResponse> call = beltaZaLAN.uploadImage(playGuid,camera_id, team_guid,bodyfile);

        return call.execute();
    }

    public Response<UploadResponse> uploadPlayVideoSync(File file, String playGuid, int CameraId, String TeamGuid) throws IOException {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... throwing");
            throw new IOException("beltaza lan is null");
        }

        RequestBody camera_id = RequestBody.create(MultipartBody.FORM, String.valueOf(CameraId));

        RequestBody team_guid = RequestBody.create(MultipartBody.FORM, TeamGuid);

        RequestBody requestBody = RequestBody.create(MediaType.parse(MIME_TYPE_VIDEO), file);
        MultipartBody.Part bodyfile = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        // finally, execute the request
        Call<UploadResponse> call = beltaZaLAN.uploadVideo(playGuid,team_guid, camera_id,bodyfile);

        return call.execute();
    }

    /**
     * Uploads a preview image for the given camera and event
     */
    public Response<ResponseBody> uploadPreviewImageSync(File file, int CameraId, String eventGuid) throws IOException {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... throwing");
            throw new IOException("beltaza lan is null");
        }

        RequestBody camera_id = RequestBody.create(MultipartBody.FORM, String.valueOf(CameraId));
        RequestBody event_guid = RequestBody.create(MultipartBody.FORM, eventGuid);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MIME_TYPE_IMAGE), file);
        // The file name sent is always "preview.jpg", whatever the local file is called.
        MultipartBody.Part bodyfile = MultipartBody.Part.createFormData("file", "preview.jpg", requestBody);

        // finally, execute the request
        Call<ResponseBody> call = beltaZaLAN.uploadPreviewImage(camera_id, event_guid, bodyfile);

        return call.execute();
    }

    public void getHostVersion(Callback<HostVersion> callback) {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... returning");
            return;
        }

        Call<HostVersion> call = beltaZaLAN.getHostVersion();
        call.enqueue(callback);
    }

    public void downloadAPKFile(Callback<ResponseBody> callback) {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... returning");
            return;
        }

        // The body is streamed, so the callback must read and close it.
        Call<ResponseBody> call = beltaZaLAN.downloadAPKFile();
        call.enqueue(callback);
    }

    public void getLanDevices(Callback<LanDevicesResponse> callback) {
        BeltaZaLAN beltaZaLAN = this.beltaZaLAN;
        if(beltaZaLAN == null) {
            XLog.e("BeltaZaLan is null... returning");
            return;
        }

        Call<LanDevicesResponse> call = beltaZaLAN.getLanDevices();
        call.enqueue(callback);
    }
}
