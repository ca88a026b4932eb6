package com.ixnoro.reservation.model;

/**
 * The change-password group of the profile screen; its fields are the views of
 * profile_change_password.
 */
public class ProfileChangePassword {

    public ProfileChangePassword() {

    }
}
