package com.ixnoro.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.ixnoro.reservation.model.Appointment;
import com.ixnoro.reservation.model.CodeTables;
import com.ixnoro.reservation.util.DateDeserializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The rules the screens rest on: booking parcels, server dates, country and language codes. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void appointmentSurvivesAParcelFieldForField() {
        Appointment appointment = new Appointment(Parcel.obtain());
        appointment.setId(7);
        appointment.setDate(new Date(1767225600000L));
        appointment.setRequest(true);
        appointment.setStatus(Appointment.AppointmentStatus.Cancelled);
        appointment.setPatientIcNo("900101-14-5678");
        appointment.setPeerMale(true);
        appointment.setSpecialRequest("Morning");
        Parcel parcel = Parcel.obtain();
        appointment.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Appointment copy = Appointment.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.getId());
        assertEquals(appointment.getDate(), copy.getDate());
        assertNull(copy.getAlternateDate());
        assertTrue(copy.isRequest());
        assertEquals(Appointment.AppointmentStatus.Cancelled, copy.getStatus());
        assertEquals("900101-14-5678", copy.getPatientIcNo());
        assertFalse(copy.isPatientMale());
        assertTrue(copy.isPeerMale());
        assertEquals("Morning", copy.getSpecialRequest());
    }

    @Test
    public void serverDatesParseWithOrWithoutTheTime() throws Exception {
        DateDeserializer deserializer = new DateDeserializer();
        assertEquals(new SimpleDateFormat(Constants.DATE_TIME_FORMAT).parse("05 Jan 2026 2:30 PM"),
                deserializer.deserialize(new JsonPrimitive("05 Jan 2026 2:30 PM"), Date.class, null));
        assertEquals(new SimpleDateFormat(Constants.DDMMMYYYY_DATE_FORMAT).parse("05 Jan 2026"),
                deserializer.deserialize(new JsonPrimitive("05 Jan 2026"), Date.class, null));
        try {
            deserializer.deserialize(new JsonPrimitive("2026-01-05"), Date.class, null);
            throw new AssertionError("parsed an unsupported date");
        } catch (JsonParseException expected) {
        }
    }

    @Test
    public void countryAndLanguageLookups() {
        assertEquals(CodeTables.Country.Malaysia, CodeTables.Country.valueOF("MY"));
        assertEquals(CodeTables.Country.Malaysia, CodeTables.Country.valueOF("Malaysia"));
        assertEquals(CodeTables.Country.Singapore, CodeTables.Country.valueOF("65"));
        assertEquals(CodeTables.Country.Others, CodeTables.Country.valueOF("Atlantis"));
        assertEquals(CodeTables.Country.Others, CodeTables.Country.valueOF(null));
        assertEquals(CodeTables.Language.Chinese, CodeTables.Language.valueOF("cn"));
        assertNull(CodeTables.Language.valueOF("xx"));
    }
}
