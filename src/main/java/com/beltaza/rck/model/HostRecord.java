/*
 * Describes a reachable host by address, port, name, guid and team, all read from JSON, plus a
 * local lastUpdated time with no JSON key. A record can produce its HTTPS base address, check that
 * it is complete for a given team, and compare itself to another record. None of these uses
 * lastUpdated, so refreshing the timestamp changes no result.
 */
package com.beltaza.rck.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class HostRecord {

    @SerializedName("ip_address")
    private String ipAddress;

    @SerializedName("port")
    private Integer port;

    @SerializedName("host_name")
    private String hostName;

    @SerializedName("host_guid")
    private String hostGuid;

    @SerializedName("team_id")
    private Integer teamId;

    private Date lastUpdated;

    public HostRecord() {

    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostGuid() {
        return hostGuid;
    }

    public void setHostGuid(String hostGuid) { this.hostGuid = hostGuid; }

    public Integer getTeamId() {
        return teamId;
    }

    public void setTeamId(Integer teamId) {
        this.teamId = teamId;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getBaseURL() throws Exception {
        if(ipAddress == null || ipAddress.isEmpty()){
            throw new Exception("Host IP Address is null or empty");
        }
        if(port == null || port == 0){
            throw new Exception("Host Port is null or zero");
        }
        return "https://" + ipAddress + ":" + port;
    }

    /**
     * Address, name and guid compare ignoring case, and port and team compare by value. A null
     * field on either record throws NullPointerException, except a null other.teamId, which gives
     * false.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if((obj == null) || (obj.getClass() != this.getClass()))
            return false;

        HostRecord other = (HostRecord) obj;

        return  (other.ipAddress.equalsIgnoreCase(ipAddress) && other.port.intValue() == port.intValue() && other.hostName.equalsIgnoreCase(hostName) && other.hostGuid.equalsIgnoreCase(hostGuid) &&
                other.teamId != null && other.teamId.intValue() == teamId.intValue());
    }

    /**
     * Each check dereferences or unboxes a field, so a null field throws instead of returning
     * false; with teamId 7 stored, isValid(7) passes because the argument is boxed and compared by
     * value.
     */
    public boolean isValid(int teamId)
    {
        if(getIpAddress().isEmpty())
        {
            return false;
        }

        if(getPort() == 0)
        {
            return false;
        }

        if(getHostName().isEmpty())
        {
            return false;
        }

        if(getHostGuid().isEmpty())
        {
            return false;
        }

        if(!getTeamId().equals(teamId))
        {
            return false;
        }

        return true;
    }
}
