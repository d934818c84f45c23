/*
 * Route plan with two int values, tt and td, and a RouteStep list rleg that starts empty;
 * Alternative extends it.
 */
package it.evrelio.core.model;

import it.evrelio.core.model.routing.RouteStep;

import java.util.ArrayList;

public class Rplan {
    private int tt;
    private int td;
    private ArrayList<RouteStep> rleg = new ArrayList<RouteStep>();

    public int getTt() {
        return tt;
    }

    public void setTt(int tt) {
        this.tt = tt;
    }

    public int getTd() {
        return td;
    }

    public void setTd(int td) {
        this.td = td;
    }

    public ArrayList<RouteStep> getRleg() {
        return rleg;
    }

    public void setRleg(ArrayList<RouteStep> rleg) {
        this.rleg = rleg;
    }
}
