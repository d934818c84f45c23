/*
 * Serializable pair of an int code, stored in mId, and a text description; they hold 0 and null
 * until set.
 */
package it.evrelio.core.model.routing;

import java.io.Serializable;

public class ResultMessage implements Serializable  {
    private static final long serialVersionUID = -2319694637608730131L;
    private int mId;
    private String mDescription;

    public int getCode() { return mId; }
    public void setCode(int mId) { this.mId = mId; }
    public String getDescription() { return mDescription; }
    public void setDescription(String mDescription) { this.mDescription = mDescription; }
}
