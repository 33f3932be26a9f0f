/*
 * Declares the Retrofit endpoints served by a host on the local network. The calls cover football
 * events and plays (listing, creating, updating), their image and video records, multipart uploads
 * of source files and previews, a reachability check-in, host version and device listing, and an
 * update package download. The service class in this package turns each method into a call object
 * and runs it either blocking or queued.
 */
package com.beltaza.rck.api;

import com.beltaza.rck.model.FootballEventPost;
import com.beltaza.rck.model.FootballEventResponse;
import com.beltaza.rck.model.FootballEventsResponse;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.FootballPlayImagePost;
import com.beltaza.rck.model.FootballPlayPost;
import com.beltaza.rck.model.FootballPlayResponse;
import com.beltaza.rck.model.FootballPlayVideoPost;
import com.beltaza.rck.model.FootballPlaysResponse;
import com.beltaza.rck.model.HostVersion;
import com.beltaza.rck.model.LanDevicesResponse;
import com.beltaza.rck.model.ReachableResponse;
import com.beltaza.rck.model.UploadResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface BeltaZaLAN {
    /**
     * Both arguments are ints, so the revision query is sent on every request, including when the
     * value is 0.
     */
    @GET("/lan/teams/{team_id}/football_events")
    Call<FootballEventsResponse> getEvents(@Path("team_id") int teamID, @Query("from_revision") int latestRevision);

    /**
     * This name is overloaded: the variant below posts a whole event to the events collection
     * without a path argument, so which endpoint is hit depends only on the argument types.
     */
    @POST("/lan/football_events/{event_guid}/plays")
    Call<FootballPlay> postPlayForEvent(@Path("event_guid") String eventGUID, @Body FootballPlayPost play);

    @PUT("/lan/football_plays/{play_guid}")
    Call<FootballPlay> putPlayForEvent(@Path("play_guid") String playGUID, @Body FootballPlayPost play);

    @GET("/lan/football_plays/{play_guid}")
    Call<FootballPlayResponse> getPlay(@Path("play_guid") String playGUID);

    @GET("/lan/football_events/{event_guid}/plays")
    Call<FootballPlaysResponse> getPlaysForEvent(@Path("event_guid") String eventGUID);

    @POST("/lan/football_plays/{play_guid}/images")
    Call<ResponseBody> postPlayImage(@Path("play_guid") String playGUID, @Body FootballPlayImagePost image);

    @POST("/lan/football_events")
    Call<FootballPlay> postPlayForEvent(@Body FootballEventPost event);

    @PUT("/lan/football_events/{event_guid}")
    Call<FootballEventResponse> putEvent(@Path("event_guid") String eventGUID, @Body FootballEventPost event);

    @POST("/lan/football_plays/{play_guid}/videos")
    Call<ResponseBody> postPlayVideo(@Path("play_guid") String playGUID, @Body FootballPlayVideoPost video);

    /**
     * All reachability details travel as query parameters. The int ones are always sent; Retrofit
     * leaves out a String or the Boolean query value when it is null.
     */
    @GET("/lan/reachable")
    Call<ReachableResponse> getReachable(
        @Query("camera_id") int cameraId,
        @Query("name") String name,
        @Query("type") String type,
        @Query("version") String version,
        @Query("wifi") String wifi,
        @Query("event_guid") String event_guid,
        @Query("event_name") String event_name,
        @Query("plays_to_upload") int uploadCount,
        @Query("mode") String mode,
        @Query("on_record_screen") Boolean onRecordScreen,
        @Query("angle_id") int angleId,
        @Query("user_mode") String userMode
    );

    @GET("/lan/football_events/{event_guid}/plays/latest")
    Call<FootballPlayResponse> getLatestPlay(@Path("event_guid") String eventGUID);

    /**
     * Multipart form. The camera and team parts are plain text bodies, and the file part carries
     * its own form name and file name, which the caller sets when building the MultipartBody.Part.
     */
    @Multipart
    @POST("/lan/football_plays/{play_guid}/source_images")
    Call<UploadResponse> uploadImage(@Path("play_guid") String playGuid,
                                    @Part("camera_id") RequestBody CameraId,
                                    @Part("team_guid") RequestBody TeamGuid,
                                    @Part MultipartBody.Part file);
    /**
     * Unlike the play uploads, this takes no path segment; the event it belongs to is passed as a
     * form part.
     */
    @Multipart
    @POST("/lan/preview")
    Call<ResponseBody> uploadPreviewImage(@Part("camera_id") RequestBody CameraId,
                                     @Part("event_guid") RequestBody EventGuid,
                                     @Part MultipartBody.Part file);

    /**
     * The team part comes before the camera part here, the reverse of uploadImage, so positional
     * arguments must follow this order.
     */
    @Multipart
    @POST("/lan/football_plays/{play_guid}/source_videos")
    Call<UploadResponse> uploadVideo(@Path("play_guid") String playGuid,
                                    @Part("team_guid") RequestBody TeamGuid,
                                    @Part("camera_id") RequestBody CameraId,
                                    @Part MultipartBody.Part file);


    @GET("/lan/version")
    Call<HostVersion> getHostVersion();

    @GET("/lan/rck_update")
    @Streaming
    Call<ResponseBody> downloadAPKFile();


    @GET("/lan/devices")
    Call<LanDevicesResponse> getLanDevices();
}
