/*
 * Gson writes this as the sign-in body with the keys "email" and "password", both set once in the
 * constructor.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the cloud sign-in request.
 */
public class LoginRequest {
    @SerializedName("email")
    private final String email;

    @SerializedName("password")
    private final String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
