/*
 * Route plan that also holds a nested list of Rplan entries and inherits tt and td from Rplan.
 */
package it.evrelio.core.model;

import java.util.ArrayList;

public class Alternative extends Rplan {

    private ArrayList<Rplan> rplan = new ArrayList<Rplan>();

    public ArrayList<Rplan> getRplan() {
        return rplan;
    }

    public void setRplan(ArrayList<Rplan> rplan) {
        this.rplan = rplan;
    }

    @Override
    public String toString() {
        // Prints tt, td and the nested list under the label "RouteUp".
        return "RouteUp [tt=" + getTt() + ", td=" + getTd() + ", rplan=" +rplan +"]";
    }


}
