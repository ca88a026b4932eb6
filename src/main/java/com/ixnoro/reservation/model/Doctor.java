/*
 * Holds one doctor's summary: name, id, image name, lists of places and specialties, the timeslot
 * and videoSession flags and three int counts, each reached through a plain getter and setter with
 * no checks. The list setters keep the reference they are given, so later changes the caller makes
 * to that list show through getPlaces and getSpecialties.
 */
package com.ixnoro.reservation.model;

import java.util.List;

public class Doctor {
    private String fullName;
    /**
     * Null until setPlaces is called; the no-argument constructor leaves every field at its Java
     * default, so specialties, fullName and imgName start null too.
     */
    private List<Place> places;
    private List<Specialty> specialties;
    private int doctorId;
    private String imgName;
    private boolean timeslot;
    private boolean videoSession;
    private int noOfYears;
    private int noOfRecommendations;
    private int noOfReviews;

    /**
     * A Boolean rather than a boolean, so null can mean the favourite state was never set, apart
     * from an explicit false; callers that unbox it must check for null first.
     */
    private Boolean favourite = null;

    public Doctor() {

    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public List<Place> getPlaces() {
        return places;
    }

    public void setPlaces(List<Place> places) {
        this.places = places;
    }

    public List<Specialty> getSpecialties() {
        return specialties;
    }

    public void setSpecialties(List<Specialty> specialties) {
        this.specialties = specialties;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(int doctorId) {
        this.doctorId = doctorId;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public boolean isTimeslot() {
        return timeslot;
    }

    public void setTimeslot(boolean timeslot) {
        this.timeslot = timeslot;
    }

    public boolean isVideoSession() {
        return videoSession;
    }

    public void setVideoSession(boolean videoSession) {
        this.videoSession = videoSession;
    }

    public int getNoOfYears() {
        return noOfYears;
    }

    public void setNoOfYears(int noOfYears) {
        this.noOfYears = noOfYears;
    }

    public int getNoOfRecommendations() {
        return noOfRecommendations;
    }

    public void setNoOfRecommendations(int noOfRecommendations) {
        this.noOfRecommendations = noOfRecommendations;
    }

    public int getNoOfReviews() {
        return noOfReviews;
    }

    public void setNoOfReviews(int noOfReviews) {
        this.noOfReviews = noOfReviews;
    }

    public Boolean getFavourite() {
        return favourite;
    }

    public void setFavourite(Boolean favourite) {
        this.favourite = favourite;
    }
}
