/*
 * A Gson serializer that writes every Date as a JSON string in the DDMMMYYYY pattern, the second
 * of the patterns DateDeserializer accepts, building a fresh formatter for each call.
 */
package com.ixnoro.reservation.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ixnoro.reservation.Constants;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateSerializer implements JsonSerializer<Date> {

    /**
     * If this changes, DateDeserializer must list the new pattern too, or it cannot read these
     * dates back.
     */
    private static String dateFormat = Constants.DDMMMYYYY_DATE_FORMAT;

    public DateSerializer() {
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // In the device's zone and in English, as DateDeserializer reads it back.
        String dateStr = new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(src);

        return new JsonPrimitive(dateStr);
    }
}
