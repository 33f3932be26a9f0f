/*
 * Realm-stored account record keyed by userId. Email and the authentication token are @Required,
 * so Realm rejects null for them. getFullName joins the first and last names and skips any part
 * that is missing or blank. toString reports the id, the email and that joined name.
 */
package com.beltaza.rck.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class User extends RealmObject {
    @PrimaryKey
    private Integer userId;

    @Required
    private String email;

    private String firstName;
    private String lastName;

    @Required
    private String authenticationToken;

    private Boolean synapseAdmin;

    public User() {
        // New users are not admins until the flag is set.
        synapseAdmin = false;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public Boolean getSynapseAdmin() {
        return synapseAdmin;
    }

    public void setSynapseAdmin(Boolean synapseAdmin) {
        this.synapseAdmin = synapseAdmin;
    }

    /**
     * A blank test uses trim, but a kept part is appended untrimmed, and a space goes in only
     * between two present parts. ("Ann", null) gives "Ann", (" ", "Lee") gives "Lee", and two null
     * names give "".
     */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();

        if (firstName != null && !firstName.trim().isEmpty()) {
            sb.append(firstName);
        }

        if (lastName != null && !lastName.trim().isEmpty()) {
            if (sb.length() > 0)
                sb.append(" ");
            sb.append(lastName);
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        // A null userId formats as "null" under %d. The authentication token is left out of this
        // text.
        return String.format("User{id=%d, email='%s', name='%s'}", userId, email, getFullName());
    }
}
