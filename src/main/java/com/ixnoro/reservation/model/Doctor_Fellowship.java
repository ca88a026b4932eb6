/*
 * Holds one fellowship's name, read through getName; no setter is declared here.
 */
package com.ixnoro.reservation.model;

public class Doctor_Fellowship {
    private String name;

    public Doctor_Fellowship() {

    }

    public String getName() {
        return name;
    }
}
