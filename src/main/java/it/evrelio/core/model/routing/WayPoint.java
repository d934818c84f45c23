package it.evrelio.core.model.routing;

/**
 * A point that the route passes through.
 */
public class WayPoint extends Coord {

    /**
     * A fixed serialVersionUID keeps serialized forms readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 3177815447306003542L;
}
