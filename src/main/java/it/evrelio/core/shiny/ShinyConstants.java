/*
 * Picks the PAG value for a detail hit: DETAIL_C, DETAIL_F, or empty for null.
 */
package it.evrelio.core.shiny;

import it.evrelio.mobile.core.model.FullResult;

public class ShinyConstants {

    public static String pagForResult(FullResult r) {
    	return (r == null) ? "" : ((r.isInsertionist()) ? "DETAIL_C" : "DETAIL_F");
    }

}
