/*
 * Pairs a list of Doctor objects with an int seed; the list starts empty rather than null.
 */
package com.ixnoro.reservation.model;

import java.util.ArrayList;
import java.util.List;

public class DoctorsResult {
    private List<Doctor> doctors = new ArrayList<>();
    private int seed;

    public DoctorsResult() {

    }

    public List<Doctor> getDoctors() {
        return doctors;
    }

    public int getSeed() {
        return seed;
    }
}
