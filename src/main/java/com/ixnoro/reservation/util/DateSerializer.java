package com.ixnoro.reservation.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.apache.http.impl.cookie.DateUtils;

public class DateSerializer implements JsonSerializer<Date> {

    private static String dateFormats = "dd MMM yyyy";

    public DateSerializer() {
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        String dateStr = DateUtils.formatDate(src, dateFormats);

        return new JsonPrimitive(dateStr);
    }
}
