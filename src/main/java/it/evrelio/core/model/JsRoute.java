/*
 * Holds a RouteStep list under rleg, which starts empty so the getter returns a list until null is
 * set.
 */
package it.evrelio.core.model;

import it.evrelio.core.model.routing.RouteStep;

import java.util.ArrayList;

public class JsRoute {
    private ArrayList<RouteStep> rleg = new ArrayList<RouteStep>();

    public ArrayList<RouteStep> getRleg() {
        return rleg;
    }

    public void setRleg(ArrayList<RouteStep> rleg) {
        this.rleg = rleg;
    }

}
