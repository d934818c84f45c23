package it.evrelio.core.model.routing.enums;

/**
 * Descrive in modo generico la "cosa" da fare in un particolare punto del percorso.
 */
public enum RouteStepState {
	/**
	 * Constants come in IN/CONTINUE/OUT groups for the same kind of road section.
	 */
	CONTROLLED_ACCESS_IN,
	CONTROLLED_ACCESS_CONTINUE,
	CONTROLLED_ACCESS_OUT,
	ROUNDABOUT_IN,
	ROUNDABOUT_OUT,
	FERRY_BOAT_IN,
	FERRY_BOAT_OUT,
	FRONTAGE_IN,
	FRONTAGE_OUT,
	TURN,
	START,
	STOP,
	END;

}
