/*
 * Three location kinds: current position with compass, current position, and free.
 */
package it.evrelio.core.model.routing.enums;

public enum LocType {
	LOC_TYPE_CURRENT_POSITION_COMPASS,
	LOC_TYPE_CURRENT_POSITION,
	LOC_TYPE_FREE;
}
