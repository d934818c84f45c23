/*
 * Reads an XML node's text into an enum constant by reflection, and writes a constant as its
 * toString text. The class that is searched is returnType, which is resolved once when the class
 * loads.
 */
package it.evrelio.mobile.core.model.convert;

import java.lang.reflect.Method;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class EnumConverter implements Converter<Enum<?>> {

    /**
     * Holds the return type reported for this class's own read(InputNode) method. If that lookup
     * fails, the exception is swallowed and the field stays null.
     */
    private static Class<Enum<?>> returnType = null;

    static {
        try {
            //noinspection unchecked
            returnType = (Class<Enum<?>>) EnumConverter.class.getMethod("read", InputNode.class).getReturnType();
        } catch (Exception e) {
        }
    }

    @Override
    public Enum<?> read(InputNode node) throws Exception {
        // Tries a static fromString(String) first and valueOf(String) as the fallback. A missing
        // method or an invocation that throws ends in null rather than an exception.
        Method method = null;

        try {
            method = returnType.getMethod("fromString", String.class);
        } catch (NoSuchMethodException e) {
            try {
                method = returnType.getMethod("valueOf", String.class);
            } catch (NoSuchMethodException e1) {
            }
        }

        if (method != null) {
            try {
                return (Enum) method.invoke(null, node.getValue());
            } catch (Exception e) {
            }
        }

        return null;
    }

    @Override
    public void write(OutputNode node, Enum<?> value) throws Exception {
        // A null value throws NullPointerException here.
        node.setValue(value.toString());
    }
}
