/*
 * Holds a recommendation's paragraph and creation date, and gives the date as text in
 * Constants.DDMMMYYYY_DATE_FORMAT.
 */
package com.ixnoro.reservation.model;

import com.ixnoro.reservation.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Doctor_Recommendation {
    private Date createdDate;
    private String paragraph;

    public Doctor_Recommendation() {

    }

    public String getCreatedDateString() {
        // A new formatter is made on each call; a null createdDate makes format throw.
        return new SimpleDateFormat(Constants.DDMMMYYYY_DATE_FORMAT).format(createdDate);
    }

    public String getParagraph() {
        return paragraph;
    }
}
