/*
 * Holds a user's id, email address, first and last names and patient profile; setters can replace
 * every field except the id.
 */
package com.ixnoro.reservation.model;

public class User {
    private int user_id;
    private String email_address;
    private String first_name;
    private String last_name;
    /**
     * Starts as an empty Patient_Profile, so getPatient_profile returns non-null unless
     * setPatient_profile is given null.
     */
    private Patient_Profile patient_profile = new Patient_Profile();

    public User() {

    }

    /**
     * No setter exists for the id, so it keeps whatever value the object was built with.
     */
    public int getUser_id() {
        return user_id;
    }

    public String getEmail_address() {
        return email_address;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public Patient_Profile getPatient_profile() {
        return patient_profile;
    }

    public void setPatient_profile(Patient_Profile patient_profile) {
        this.patient_profile = patient_profile;
    }
}
