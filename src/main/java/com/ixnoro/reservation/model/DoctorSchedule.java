package com.ixnoro.reservation.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A doctor's free timeslots on one day; each slot has its own schedule id, which is what a booking
 * names.
 */
public class DoctorSchedule {
    private List<Timeslot> timeslots = new ArrayList<>();

    public DoctorSchedule() {

    }

    public List<Timeslot> getTimeslots() {
        return timeslots;
    }

    public static class Timeslot {
        private int scheduleId;
        private String time;

        public int getScheduleId() {
            return scheduleId;
        }

        public String getTime() {
            return time;
        }
    }
}
