/*
 * Plain checks, run under Robolectric for Parcel, on the model and utility code the screens use.
 * An Appointment is written to a Parcel and read back field by field. Server date strings are
 * parsed with and without a time, and a date is written and read back under a non-English locale
 * and a zone east of Greenwich. Country and language lookups are checked from several kinds of
 * input, including the fallback for unknown ones.
 */
package com.ixnoro.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.ixnoro.reservation.model.Appointment;
import com.ixnoro.reservation.model.CodeTables;
import com.ixnoro.reservation.util.DateDeserializer;
import com.ixnoro.reservation.util.DateSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/** The rules the screens rest on: booking parcels, server dates, country and language codes. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void appointmentSurvivesAParcelFieldForField() {
        // The appointment is built from a new, empty Parcel and then filled through setters, so
        // only the fields set here carry known values.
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
        // Rewinding to position 0 makes createFromParcel read from the first written value instead
        // of from after the last one.
        parcel.setDataPosition(0);
        Appointment copy = Appointment.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.getId());
        assertEquals(appointment.getDate(), copy.getDate());
        // The alternate date was never set and must come back null. The patient flag was never set
        // and must stay false while the peer flag is true, which shows the two booleans are not
        // swapped.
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
        // A date in a third format must raise JsonParseException. Reaching the AssertionError
        // means it was parsed.
        try {
            deserializer.deserialize(new JsonPrimitive("2026-01-05"), Date.class, null);
            throw new AssertionError("parsed an unsupported date");
        } catch (JsonParseException expected) {
        }
    }

    @Test
    public void datesKeepTheirDayEastOfGreenwichAndInAnotherLanguage() throws Exception {
        // The defaults are saved and restored in finally so that the changed locale and zone do
        // not leak into other tests.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(new Locale("ms", "MY"));
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
            // This is local midnight in Singapore, which is UTC+8, so in UTC it is 16:00 on 4
            // August. A serializer working in UTC would therefore write 04 Aug.
            Date midnight = new GregorianCalendar(2026, Calendar.AUGUST, 5).getTime();
            JsonElement written = new DateSerializer().serialize(midnight, Date.class, null);
            // The month is still written as Aug under the ms_MY default locale, so the server
            // format does not follow the device language.
            assertEquals("05 Aug 2026", written.getAsString());
            DateDeserializer deserializer = new DateDeserializer();
            assertEquals(midnight, deserializer.deserialize(written, Date.class, null));
            // 2:30 PM must parse as 14:30 local time on the same day.
            assertEquals(new GregorianCalendar(2026, Calendar.AUGUST, 5, 14, 30).getTime(),
                    deserializer.deserialize(new JsonPrimitive("05 Aug 2026 2:30 PM"), Date.class, null));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void countryAndLanguageLookups() {
        // Country.valueOF accepts a two-letter code, a full name, a numeric code and a
        // code-dash-name form.
        assertEquals(CodeTables.Country.Malaysia, CodeTables.Country.valueOF("MY"));
        assertEquals(CodeTables.Country.Malaysia, CodeTables.Country.valueOF("Malaysia"));
        assertEquals(CodeTables.Country.Singapore, CodeTables.Country.valueOF("65"));
        assertEquals(CodeTables.Country.Argentina, CodeTables.Country.valueOF("AR"));
        assertEquals(CodeTables.Country.Argentina, CodeTables.Country.valueOF("AR-Argentina"));
        // Unknown names and null give Country.Others, while an unknown language code gives null,
        // so the two lookups fall back in different ways.
        assertEquals(CodeTables.Country.Others, CodeTables.Country.valueOF("Atlantis"));
        assertEquals(CodeTables.Country.Others, CodeTables.Country.valueOF(null));
        assertEquals(CodeTables.Language.Chinese, CodeTables.Language.valueOF("cn"));
        assertNull(CodeTables.Language.valueOF("xx"));
    }
}
