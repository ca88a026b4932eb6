/*
 * Pairs a header name with a description, both null until set, as one entry of the extras list
 * that DoctorWithDetails holds.
 */
package com.ixnoro.reservation.model;

public class Doctor_Extra {
    private String header_name;
    private String description;

    public Doctor_Extra() {

    }

    public String getHeader_name() {
        return header_name;
    }

    public void setHeader_name(String header_name) {
        this.header_name = header_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
