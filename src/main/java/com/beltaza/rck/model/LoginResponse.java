/*
 * Gson fills the fields of a successful sign-in from the JSON keys named in the annotations; email
 * has no annotation, so it matches a key "email" by its field name. Every field is a boxed type,
 * so a missing key reads back as null, not as zero or false.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a successful cloud sign-in.
 */
public class LoginResponse {
    @SerializedName("user_id")
    private Integer userId;

    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("authentication_token")
    private String authenticationToken;

    @SerializedName("synapse_admin")
    private Boolean synapseAdmin;

    public Integer getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public Boolean getSynapseAdmin() {
        return synapseAdmin;
    }
}
