/*
 * A Gson deserializer that turns a JSON string into a Date by trying a fixed list of patterns in
 * order, and throws JsonParseException naming all of them when none fits.
 */
package com.ixnoro.reservation.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixnoro.reservation.Constants;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static com.ixnoro.reservation.util.LogUtils.LOGE;
import static com.ixnoro.reservation.util.LogUtils.makeLogTag;

public class DateDeserializer implements JsonDeserializer<Date> {

    /**
     * Order matters: a string that both patterns accept gets the first pattern's reading.
     */
    private static String[] dateFormats = {
            Constants.DATE_TIME_FORMAT,
            Constants.DDMMMYYYY_DATE_FORMAT,
    };

    private static String TAG = makeLogTag(DateDeserializer.class);

    public DateDeserializer() {
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        String dateStr = json.getAsString();

        // Try each supported format in turn; the first that parses wins. The month and AM/PM
        // names are English whatever the device's language.
        for (String format : dateFormats) {
            try {
                // A new SimpleDateFormat for each attempt, since that class is not thread-safe and
                // no instance is shared between calls.
                return new SimpleDateFormat(format, Locale.ENGLISH).parse(dateStr);
            } catch (Exception e) {
                // Each failed pattern is logged, so a value only the second pattern accepts logs
                // one error even though it parses.
                LOGE(TAG, "" + e);
            }
        }

        throw new JsonParseException("Unparseable date: \"" + dateStr + "\". Supported formats: " + Arrays.toString(dateFormats));
    }
}
