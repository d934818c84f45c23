/*
 * Carries three optional text values, a number, a spammer category and an update value, each read
 * from and written to its own XML child element by the Simple framework. A missing element leaves
 * its field null, and no value is parsed or checked here.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class TopSpammerResult implements Serializable {

    private static final long serialVersionUID = 5230574974097458430L;
    //////////////////////////
    ////          Fields
    //////////////////////////
    @Element(required = false)
    private String number;
    @Element(required = false)
    private String categorySpammer;
    /**
     * Kept as raw text; no date conversion is applied to this element.
     */
    @Element(required = false)
    private String updated;

    //////////////////////////
    ////   Getters & Setters
    //////////////////////////
    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        number = value;
    }

    public String getCategorySpammer() {
        return categorySpammer;
    }

    public void setCategorySpammer(String value) {
        categorySpammer = value;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String value) {
        updated = value;
    }
}
