package it.evrelio.core.model;

import java.util.ArrayList;

public class JsRoute {
    private ArrayList<Step> rleg = new ArrayList<Step>();

    public ArrayList<Step> getRleg() {
        return rleg;
    }

    public void setRleg(ArrayList<Step> rleg) {
        this.rleg = rleg;
    }

}
