/*
 * Holds a part of the day, an optional continued flag and a list of Time entries, mapped to and
 * from XML by the Simple framework. The span and continued values are optional attributes, and
 * continued is read and written through FlagConverter. The times are an optional inline element
 * list that stays null until setTimes or addTime gives it a value, so callers of getTimes must
 * allow for null.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.model.convert.FlagConverter;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.convert.Convert;

public class Times implements Serializable {

    private static final long serialVersionUID = -9212260660102400900L;
    //////////////////////////
    ////          Fields
    //////////////////////////
    @Attribute(required = false)
    private Span span;
    @Attribute(required = false)
    @Convert(FlagConverter.class)
    private Boolean continued;
    @ElementList(required = false, inline = true)
    private ArrayList<Time> times;

    //////////////////////////
    ////   Getters & Setters
    //////////////////////////
    public Span getSpan() {
        return span;
    }

    public void setSpan(Span value) {
        span = value;
    }

    public Boolean getContinued() {
        return continued;
    }

    public void setContinued(Boolean value) {
        continued = value;
    }

    public ArrayList<Time> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<Time> value) {
        times = value;
    }

    /**
     * Creates the list on first use, so adding works on an object whose XML had no time elements.
     */
    public void addTime(Time value) {
        if (times == null) {
            times = new ArrayList<Time>();
        }
        times.add(value);
    }

    public enum Span {
        morning, afternoon, evening
    }
}
