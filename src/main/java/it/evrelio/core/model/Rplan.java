package it.evrelio.core.model;

import java.util.ArrayList;

public class Rplan {
    private int tt;
    private int td;
    private ArrayList<Step> rleg = new ArrayList<Step>();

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

    public ArrayList<Step> getRleg() {
        return rleg;
    }

    public void setRleg(ArrayList<Step> rleg) {
        this.rleg = rleg;
    }
}
