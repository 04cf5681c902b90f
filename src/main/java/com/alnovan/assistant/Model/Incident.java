/*
 * A plain bean for one help request. It holds a local id, the id the service gave it, the time,
 * the coordinates, the push device id, a status text and the user who raised it. Its natural order
 * compares times in reverse, so sorting a list of incidents puts the newest first.
 */
package com.alnovan.assistant.Model;

import java.sql.Timestamp;

/**
 * One help request: where and when it was made, who made it, and the id and status the service
 * gave it. Incidents sort newest first.
 */
public class Incident implements Comparable<Incident> {
    private Long id;
    /**
     * The id the service answered with. The tests show it stays null when the service could not be
     * reached, so one incident can have a local id and no server id.
     */
    private Long serverId;
    private Timestamp time;
    private Double latitude;
    private Double longitude;
    private String deviceId;
    /**
     * The tests store "0" once the service has taken the incident, "1" once a push marks it taken
     * up, and null otherwise.
     */
    private String status;
    private User user;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    // The newest incident comes first.
    @Override
    public int compareTo(Incident other) {
        // The arguments are swapped. With this at 10:00 and other at 11:00, other's time compares
        // greater, so the positive result sorts this one after the newer one. A null time on
        // either side throws NullPointerException.
        return other.time.compareTo(time);
    }

    @Override
    public String toString() {
        return "Incident [id=" + id + ", serverId=" + serverId + ", time=" + time + ", latitude="
                + latitude + ", longitude=" + longitude + ", deviceId=" + deviceId + ", status="
                + status + ", user=" + user + "]";
    }
}
