/*
 * Holds one name, read through getName; the class declares no setter.
 */
package com.ixnoro.reservation.model;

public class Lookup_Place {
    private String name;

    public Lookup_Place() {

    }

    public String getName() {
        return name;
    }
}
