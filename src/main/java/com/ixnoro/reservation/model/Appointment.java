/*
 * Holds one booking's doctor, place, dates, status, patient details and optional peer details, and
 * lets the whole object travel between Android components as a Parcelable. writeToParcel flattens
 * the fields in a fixed sequence. The Parcel constructor, reached through CREATOR, reads them back
 * in that same sequence, so the two must change together. The nested status enum is parceled as
 * its ordinal and rebuilt through its own CREATOR.
 */
package com.ixnoro.reservation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Appointment implements Parcelable {

    private String doctorImg;
    private int id;
    private String doctorName;
    private int doctorId;
    private String doctorSpecialties;
    private String placeName;
    private int placeId;
    /**
     * Both dates go through writeSerializable, so they come back as java.util.Date objects rather
     * than as millisecond longs.
     */
    private Date date;
    private Date alternateDate;
    private boolean request;
    private AppointmentStatus status;
    private String patientName;
    private String patientEmail;
    private String patientTelNo;
    private String patientCountry;
    private String patientIcNo;
    private boolean patientMale;
    /**
     * When set, the peer fields below describe a second person; writeToParcel stores the peer
     * fields whatever this flag holds.
     */
    private boolean forPeer;
    private String peerName;
    private String peerEmail;
    private String peerTelNo;
    private String peerIcNo;
    private boolean peerMale;
    private String specialRequest;

    public String getDoctorImg() {
        return doctorImg;
    }

    public void setDoctorImg(final String doctorImg) {
        this.doctorImg = doctorImg;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(final String doctorName) {
        this.doctorName = doctorName;
    }

    public int getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(final int doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorSpecialties() {
        return doctorSpecialties;
    }

    public void setDoctorSpecialties(final String doctorSpecialties) {
        this.doctorSpecialties = doctorSpecialties;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(final String placeName) {
        this.placeName = placeName;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(final int placeId) {
        this.placeId = placeId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(final Date date) {
        this.date = date;
    }

    public Date getAlternateDate() {
        return alternateDate;
    }

    public void setAlternateDate(final Date alternateDate) {
        this.alternateDate = alternateDate;
    }

    public boolean isRequest() {
        return request;
    }

    public void setRequest(final boolean request) {
        this.request = request;
    }

    public AppointmentStatus getStatus() {
        return status;
    }

    public void setStatus(final AppointmentStatus status) {
        this.status = status;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(final String patientName) {
        this.patientName = patientName;
    }

    public String getPatientEmail() {
        return patientEmail;
    }

    public void setPatientEmail(final String patientEmail) {
        this.patientEmail = patientEmail;
    }

    public String getPatientTelNo() {
        return patientTelNo;
    }

    public void setPatientTelNo(final String patientTelNo) {
        this.patientTelNo = patientTelNo;
    }

    public String getPatientCountry() {
        return patientCountry;
    }

    public void setPatientCountry(final String patientCountry) {
        this.patientCountry = patientCountry;
    }

    public String getPatientIcNo() {
        return patientIcNo;
    }

    public void setPatientIcNo(final String patientIcNo) {
        this.patientIcNo = patientIcNo;
    }

    public boolean isPatientMale() {
        return patientMale;
    }

    public void setPatientMale(final boolean patientMale) {
        this.patientMale = patientMale;
    }

    public boolean isForPeer() {
        return forPeer;
    }

    public void setForPeer(final boolean forPeer) {
        this.forPeer = forPeer;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(final String peerName) {
        this.peerName = peerName;
    }

    public String getPeerEmail() {
        return peerEmail;
    }

    public void setPeerEmail(final String peerEmail) {
        this.peerEmail = peerEmail;
    }

    public String getPeerTelNo() {
        return peerTelNo;
    }

    public void setPeerTelNo(final String peerTelNo) {
        this.peerTelNo = peerTelNo;
    }

    public String getPeerIcNo() {
        return peerIcNo;
    }

    public void setPeerIcNo(final String peerIcNo) {
        this.peerIcNo = peerIcNo;
    }

    public boolean isPeerMale() {
        return peerMale;
    }

    public void setPeerMale(final boolean peerMale) {
        this.peerMale = peerMale;
    }

    public String getSpecialRequest() {
        return specialRequest;
    }

    public void setSpecialRequest(final String specialRequest) {
        this.specialRequest = specialRequest;
    }

    @Override
    public int describeContents() {
        // Zero, because nothing written to the parcel is a file descriptor that needs special
        // handling.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This write sequence is the parcel format. The constructor reads id, doctor fields,
        // place, both dates, request, status, patient fields, forPeer, peer fields and
        // specialRequest in exactly this order. Reordering or adding a field on one side only
        // shifts every later read onto the wrong data.
        dest.writeInt(this.id);
        dest.writeString(this.doctorName);
        dest.writeInt(this.doctorId);
        dest.writeString(this.doctorImg);
        dest.writeString(this.doctorSpecialties);
        dest.writeString(this.placeName);
        dest.writeInt(this.placeId);
        dest.writeSerializable(this.date);
        dest.writeSerializable(this.alternateDate);
        // Each boolean is stored as one byte, 1 for true and 0 for false; the constructor turns
        // any non-zero byte back into true.
        dest.writeByte(this.request ? (byte) 1 : (byte) 0);
        // Writes the enum's class name followed by its own writeToParcel output, so the reader can
        // find AppointmentStatus.CREATOR.
        dest.writeParcelable(this.status, flags);
        dest.writeString(this.patientName);
        dest.writeString(this.patientEmail);
        dest.writeString(this.patientTelNo);
        dest.writeString(this.patientCountry);
        dest.writeString(this.patientIcNo);
        dest.writeByte(this.patientMale ? (byte) 1 : (byte) 0);
        dest.writeByte(this.forPeer ? (byte) 1 : (byte) 0);
        dest.writeString(this.peerName);
        dest.writeString(this.peerEmail);
        dest.writeString(this.peerTelNo);
        dest.writeString(this.peerIcNo);
        dest.writeByte(this.peerMale ? (byte) 1 : (byte) 0);
        dest.writeString(this.specialRequest);
    }

    /**
     * Status values are parceled by position, so Pending, Confirmed and Cancelled must keep this
     * order for parcels already written to read back correctly.
     */
    public static enum AppointmentStatus implements Parcelable {
        Pending,Confirmed,Cancelled;

        @Override
        public int describeContents() {
            return 0;
        }


        public void writeToParcel(final Parcel dest, final int flags) {
            // Only the ordinal is written; for example Confirmed becomes 1.
            dest.writeInt(this.ordinal());
        }


        public static final Creator<AppointmentStatus> CREATOR = new Creator<AppointmentStatus>() {

            public AppointmentStatus createFromParcel(final Parcel source) {
                // Indexes the constant array with the stored ordinal, so 1 gives Confirmed; an int
                // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
                return AppointmentStatus.values()[source.readInt()];
            }


            public AppointmentStatus[] newArray(final int size) {
                return new AppointmentStatus[size];
            }
        };
    }

    /**
     * Returns the same CREATOR instance that the Android runtime looks up by field name.
     */
    public static Creator<Appointment> getCreator() {
        return CREATOR;
    }

    /**
     * Reads fields in the order writeToParcel wrote them, so the parcel must be positioned at the
     * start of an Appointment's data.
     */
    public Appointment(final Parcel in) {
        this.id = in.readInt();
        this.doctorName = in.readString();
        this.doctorId = in.readInt();
        this.doctorImg = in.readString();
        this.doctorSpecialties = in.readString();
        this.placeName = in.readString();
        this.placeId = in.readInt();
        // The cast relies on the serialized object being the Date that writeToParcel stored at
        // this position.
        this.date = (Date) in.readSerializable();
        this.alternateDate = (Date) in.readSerializable();
        this.request = in.readByte() != 0;
        // The class loader lets readParcelable resolve the nested enum class named in the parcel
        // and call its CREATOR.
        this.status = in.readParcelable(AppointmentStatus.class.getClassLoader());
        this.patientName = in.readString();
        this.patientEmail = in.readString();
        this.patientTelNo = in.readString();
        this.patientCountry = in.readString();
        this.patientIcNo = in.readString();
        this.patientMale = in.readByte() != 0;
        this.forPeer = in.readByte() != 0;
        this.peerName = in.readString();
        this.peerEmail = in.readString();
        this.peerTelNo = in.readString();
        this.peerIcNo = in.readString();
        this.peerMale = in.readByte() != 0;
        this.specialRequest = in.readString();
    }

    /**
     * Android needs this public static final field named CREATOR to rebuild an Appointment from a
     * parcel; it hands the parcel to the constructor above.
     */
    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {

        public Appointment createFromParcel(final Parcel source) {
            return new Appointment(source);
        }

        // Supplies typed arrays when appointments are parceled as arrays; every slot starts null.
        public Appointment[] newArray(final int size) {
            return new Appointment[size];
        }
    };
}
