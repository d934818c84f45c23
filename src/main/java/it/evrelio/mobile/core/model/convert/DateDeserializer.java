/*
 * Rebuilds a Date for Gson from a JSON object by reading only its "time" member as epoch
 * milliseconds. The calendar members that DateSerializer also writes are ignored on the way back.
 */
package it.evrelio.mobile.core.model.convert;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date> {
    //////////////////////////
    ////         Methods
    //////////////////////////
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A non-object element makes getAsJsonObject throw IllegalStateException. A missing "time"
        // member gives null and then a NullPointerException.
        JsonObject date = json.getAsJsonObject();
        return new Date(date.get("time").getAsLong());
    }
}
