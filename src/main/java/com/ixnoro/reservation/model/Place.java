/*
 * Holds a place's id and name, both read-only through getters in this class.
 */
package com.ixnoro.reservation.model;

public class Place {
    private int placeId;
    private String name;

    public Place() {

    }

    public int getPlaceId() {
        return placeId;
    }

    public String getName() {
        return name;
    }
}
