/*
 * Declares the Retrofit endpoints of the cloud service: listing teams, creating a camera under a
 * team, and signing in. The team and camera calls identify the user through email and token
 * headers, which the sign-in call does not send.
 */
package com.beltaza.rck.api;

import com.beltaza.rck.model.CreateCameraRequest;
import com.beltaza.rck.model.CreateCameraResponse;
import com.beltaza.rck.model.LoginRequest;
import com.beltaza.rck.model.LoginResponse;
import com.beltaza.rck.model.TeamsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BeltaZaCloudAPI {
    @GET("/api/v1/teams")
    Call<TeamsResponse> getTeams(
            @Header("X-Request-Options") String requestOptions,
            @Header("Content-Type") String contentType,
            @Header("X-User-Email") String userEmail,
            @Header("X-User-Token") String userToken
    );

    /**
     * The teamId argument fills the {teamId} path segment, and the request object is serialized as
     * the body by whichever converter the Retrofit instance that creates this interface was built
     * with.
     */
    @POST("/api/v1/teams/{teamId}/cameras")
    Call<CreateCameraResponse> createCamera(
        @Path("teamId") int teamId,
        @Body CreateCameraRequest request,
        @Header("X-Request-Options") String requestOptions,
        @Header("Content-Type") String contentType,
        @Header("X-User-Email") String userEmail,
        @Header("X-User-Token") String userToken
    );

    /**
     * Takes only a body and no auth headers.
     */
    @POST("/api/v1/sign_in")
    Call<LoginResponse> login(
            @Body LoginRequest loginRequest
    );
}
