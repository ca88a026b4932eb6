/*
 * Carries one specialty's name, occupation, id and two Ind variants, and implements Android's
 * Parcelable so it can travel in a Bundle or Intent. writeToParcel and the Parcel constructor form
 * a pair: they must write and read the same five fields, in the same order and with the same
 * types.
 */
package com.ixnoro.reservation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialtyWS implements Parcelable {
    private String name;
    private String occupation;
    private int specialty_id;
    private String occupation_ind;
    private String name_ind;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public int getSpecialty_id() {
        return specialty_id;
    }

    public void setSpecialty_id(int specialty_id) {
        this.specialty_id = specialty_id;
    }

    public String getOccupation_ind() {
        return occupation_ind;
    }

    public void setOccupation_ind(String occupation_ind) {
        this.occupation_ind = occupation_ind;
    }

    public String getName_ind() {
        return name_ind;
    }

    public void setName_ind(String name_ind) {
        this.name_ind = name_ind;
    }

    public static Creator<SpecialtyWS> getCreator() {
        return CREATOR;
    }

    /**
     * Android finds this public static field by the name CREATOR when rebuilding instances;
     * renaming or removing it breaks unparcelling.
     */
    public static final Creator<SpecialtyWS> CREATOR = new Creator<SpecialtyWS>() {
        @Override
        public SpecialtyWS createFromParcel(Parcel source) {
            return new SpecialtyWS(source);
        }

        @Override
        public SpecialtyWS[] newArray(int size) {
            return new SpecialtyWS[size];
        }
    };

    /**
     * The only constructor; its reading order mirrors writeToParcel exactly, so adding a field in
     * one place but not the other shifts every later read.
     */
    public SpecialtyWS(Parcel in){
        this.name = in.readString();
        this.occupation = in.readString();
        this.specialty_id = in.readInt();
        this.occupation_ind = in.readString();
        this.name_ind = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.occupation);
        dest.writeInt(this.specialty_id);
        dest.writeString(this.occupation_ind);
        dest.writeString(this.name_ind);
    }
}
