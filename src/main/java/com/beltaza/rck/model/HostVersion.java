/*
 * Holds the version details a host reports in JSON, under camelCase keys unlike the snake_case
 * model classes. Every string starts empty, so a key missing from the reply reads as an empty
 * string rather than null. An explicit JSON null still overwrites that default. hostBuild has no
 * default and stays null when absent.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

public class HostVersion {

    @SerializedName("environment")
    private String environment = "";

    /**
     * The JSON keys version and build fill hostVersion and hostBuild, so the fields can be renamed
     * freely but the annotation values cannot.
     */
    @SerializedName("version")
    private String hostVersion = "";

    @SerializedName("build")
    private Integer hostBuild;

    @SerializedName("website")
    private String website = "";

    @SerializedName("installationGuid")
    private String installationGuid = "";

    @SerializedName("skipVersion")
    private String skipVersion = "";

    @SerializedName("rckVersion")
    private String rckVersion = "";

    /**
     * rckBuild is a String while hostBuild is an Integer, so the two cannot be compared without
     * converting one of them.
     */
    @SerializedName("rckBuild")
    private String rckBuild = "";

    @SerializedName("hostArch")
    private String hostArch = "";


    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getHostVersion() {
        return hostVersion;
    }

    public void setHostVersion(String hostVersion) {
        this.hostVersion = hostVersion;
    }

    public Integer getHostBuild() {
        return hostBuild;
    }

    public void setHostBuild(Integer hostBuild) {
        this.hostBuild = hostBuild;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getInstallationGuid() {
        return installationGuid;
    }

    public void setInstallationGuid(String installationGuid) {
        this.installationGuid = installationGuid;
    }

    public String getSkipVersion() {
        return skipVersion;
    }

    public void setSkipVersion(String skipVersion) {
        this.skipVersion = skipVersion;
    }

    public String getRckVersion() {
        return rckVersion;
    }

    public void setRckVersion(String rckVersion) {
        this.rckVersion = rckVersion;
    }

    public String getRckBuild() {
        return rckBuild;
    }

    public void setRckBuild(String rckBuild) {
        this.rckBuild = rckBuild;
    }

    public String getHostArch() {
        return hostArch;
    }

    public void setHostArch(String hostArch) {
        this.hostArch = hostArch;
    }

}
