/*
 * Holds a specialty's name and occupation text, each exposed only through a getter.
 */
package com.ixnoro.reservation.model;

public class Specialty {
    private String name;
    private String occupation;

    public Specialty() {

    }

    public String getName() {
        return name;
    }

    public String getOccupation() {
        return occupation;
    }
}
