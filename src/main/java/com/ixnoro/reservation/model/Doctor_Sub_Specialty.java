/*
 * Holds a sub-specialty's name, read through getName; nothing in this class sets it.
 */
package com.ixnoro.reservation.model;

public class Doctor_Sub_Specialty {
    private String name;

    public Doctor_Sub_Specialty() {

    }

    public String getName() {
        return name;
    }
}
