/*
 * Produces the JSON object that DateDeserializer reads back, where only the "time" member matters
 * for the round trip.
 */
package it.evrelio.mobile.core.model.convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

/**
 * Converts a Date into a Json object holding its calendar fields.
 *
 */
public class DateSerializer implements JsonSerializer<Date> {
    //////////////////////////
    ////         Methods
    //////////////////////////
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // The calendar uses the default time zone and locale, so every field except "time" depends
        // on the device settings.
        Calendar cal = Calendar.getInstance();
        cal.setTime(src);
        JsonObject date = new JsonObject();

        date.addProperty("date", cal.get(Calendar.DATE));
        // DAY_OF_WEEK counts from Sunday as 1.
        date.addProperty("day", cal.get(Calendar.DAY_OF_WEEK));
        // Calendar.HOUR is the 12-hour value from 0 to 11, so 15:00 gives 3.
        date.addProperty("hours", cal.get(Calendar.HOUR));
        date.addProperty("minutes", cal.get(Calendar.MINUTE));
        // MONTH is zero-based, so January is 0.
        date.addProperty("month", cal.get(Calendar.MONTH));
        date.addProperty("seconds", cal.get(Calendar.SECOND));
        date.addProperty("time", cal.getTimeInMillis());
        // ZONE_OFFSET is the raw offset in milliseconds without daylight saving, so UTC+1 gives
        // 3600000.
        date.addProperty("timezoneOffset", cal.get(Calendar.ZONE_OFFSET));
        date.addProperty("year", cal.get(Calendar.YEAR));

        return date;
    }
}
