/*
 * Turns a JSON value into an enum constant for Gson by reflection on the requested type. A static
 * fromString(String) is preferred and valueOf(String) is the fallback, so an enum can supply its
 * own parser. If neither exists, or the call throws (for example valueOf with an unknown name),
 * the result is null instead of a JsonParseException.
 */
package it.evrelio.mobile.core.model.convert;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class EnumDeserializer implements JsonDeserializer<Enum<?>> {
    //////////////////////////
    ////         Methods
    //////////////////////////
    @Override
    public Enum<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Method method = null;
        // The cast assumes Gson passes a plain Class; any other Type fails here with
        // ClassCastException.
        Class<Enum<?>> clazz = (Class<Enum<?>>) typeOfT;

        try {
            method = clazz.getMethod("fromString", String.class);
        } catch (NoSuchMethodException e) {
            try {
                method = clazz.getMethod("valueOf", String.class);
            } catch (NoSuchMethodException e1) {
            }
        }

        if (method != null) {
            try {
                return (Enum) method.invoke(null, json.getAsString());
            } catch (Exception e) {
            }
        }

        return null;
    }
}
