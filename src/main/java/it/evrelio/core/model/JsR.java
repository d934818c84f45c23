/*
 * Holds two Rplan lists, rplan and alternatives; both start empty, so the getters return null only
 * if null was set. toString shows only alternatives.
 */
package it.evrelio.core.model;

import java.util.ArrayList;

public class JsR {
    private ArrayList<Rplan> rplan = new ArrayList<Rplan>();
    private ArrayList<Rplan> alternatives = new ArrayList<Rplan>();

    public ArrayList<Rplan> getRplan() {
        return rplan;
    }

    public void setRplan(ArrayList<Rplan> rplan) {
        this.rplan = rplan;
    }

    public ArrayList<Rplan> getAlternatives() {
        return alternatives;
    }

    public void setAlternatives(ArrayList<Rplan> alternatives) {
        this.alternatives = alternatives;
    }

    @Override
    public String toString() {
        return "JsR [alternatives=" + alternatives + "]";
    }


}
