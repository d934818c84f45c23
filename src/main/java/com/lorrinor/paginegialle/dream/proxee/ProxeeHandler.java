package com.lorrinor.paginegialle.dream.proxee;

public class ProxeeHandler {

    /**
     * Restituisce la stringa di azione per Proxee Handler
     */
    public static String getShinyAction(){
        // A fixed action string returned as is.
        return "N0,H0,C0";
    }

}
