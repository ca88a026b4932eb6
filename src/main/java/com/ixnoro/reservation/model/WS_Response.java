/*
 * Holds a single message string, read through getMessage and never set in this class.
 */
package com.ixnoro.reservation.model;

public class WS_Response {
    private String message;

    public WS_Response() {

    }

    public String getMessage() {
        return message;
    }
}
