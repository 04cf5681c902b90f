/*
 * A plain bean for the driver's profile: three name parts, the car licence number, the phone
 * number and the push device id, plus a toString that lists every field. The tests build, store
 * and read it back whole through the database helper.
 */
package com.alnovan.assistant.Model;

/**
 * The driver's profile, stored as the single row of the user table.
 */
public class User {
    private String surname;
    private String name;
    private String patronimic;
    private String carLicenceNumber;
    private String phoneNumber;
    /**
     * This stays null until push registration has produced an id. The registration page only
     * overwrites it when an id is known, so a later save without one keeps the stored value.
     */
    private String deviceId;

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatronimic() {
        return patronimic;
    }

    public void setPatronimic(String patronimic) {
        this.patronimic = patronimic;
    }

    public String getCarLicenceNumber() {
        return carLicenceNumber;
    }

    public void setCarLicenceNumber(String carLicenceNumber) {
        this.carLicenceNumber = carLicenceNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // Used only for logging and debugging. It includes the phone number and the device id.
        return "User [surname=" + surname + ", name=" + name + ", patronimic=" + patronimic
                + ", carLicenceNumber=" + carLicenceNumber + ", phoneNumber=" + phoneNumber
                + ", deviceId=" + deviceId + "]";
    }
}
