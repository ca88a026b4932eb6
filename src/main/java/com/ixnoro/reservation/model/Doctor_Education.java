/*
 * Holds one education entry's name, read through getName; no setter is declared here.
 */
package com.ixnoro.reservation.model;

public class Doctor_Education {
    private String name;

    public Doctor_Education() {

    }

    public String getName() {
        return name;
    }
}
