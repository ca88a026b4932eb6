/*
 * Collects string keys for intent extras passed between screens, date and time patterns, and
 * result codes and extra names built on a package prefix. Most string fields are not final, so
 * they are read at runtime rather than inlined as compile-time constants.
 */
package com.ixnoro.reservation;

/**
 * Defines app-wide constants
 */
public final class Constants {

    public static String KEY_FOR_ENQUIRY = "fromEnquiry";
    public static String KEY_FOR_HOME = "fromHome";
    public static String KEY_APPT_ID = "apptId";
    public static String KEY_APPT_REQUEST = "apptRequest";
    public static String KEY_APPT_DETAILS = "apptDetails";
    /**
     * Gives a two-digit day, abbreviated month name and four-digit year. DATE_TIME_FORMAT is this
     * pattern plus TIME_FORMAT, which is a 12-hour clock without a leading zero followed by an
     * AM/PM marker.
     */
    public static String DDMMMYYYY_DATE_FORMAT = "dd MMM yyyy";
    public static String TIME_FORMAT = "h:mm a";
    public static String DATE_TIME_FORMAT = "dd MMM yyyy h:mm a";
    public static String KEY_COUNTRY = "country";
    public static String KEY_SPECIALTY = "specialty";
    public static String KEY_STATE = "state";
    public static String KEY_HOSPITAL = "hospital";
    public static String KEY_HOSPITAL_ID = "hospitalId";
    public static String KEY_DOCTOR_ID = "selectedDocId";
    public static String KEY_HAS_TIMESLOTS = "hasTimeSlots";
    public static String KEY_DOCTOR_OCCUPATION = "occupation";
    public static String KEY_DOCTOR_DP = "doctorDP";
    public static String KEY_TIMESLOT = "time";
    public static String KEY_ALTERNATE_TIMESLOT = "alternateTime";
    public static String KEY_SCHEDULE_ID = "scheduleId";
    public static String KEY_SELECTED_PREFERRED_DATE = "selectedPreferredDate";
    public static String KEY_DOCTOR = "doctor";
    public static final String PACKAGE_NAME =
            "com.tabadoctor.patient";

    /**
     * Only RECEIVER is built by concatenation. This key and LOCATION_DATA_EXTRA spell out the same
     * prefix literally, so changing PACKAGE_NAME leaves them as they are.
     */
    public static final String RESULT_DATA_KEY =
            "com.tabadoctor.patient.RESULT_DATA_KEY";

    public static final int SUCCESS_RESULT = 0;

    public static final int FAILURE_RESULT = 1;
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    // Defines the key for the location "extra" in an Intent
    public static final String LOCATION_DATA_EXTRA =
            "com.tabadoctor.patient.LOCATION_DATA_EXTRA";

}
