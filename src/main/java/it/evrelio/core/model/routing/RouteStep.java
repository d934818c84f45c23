/*
 * Describes one maneuver point of a route as parsed from JSON. It carries a position, time and
 * distance, a RouteStepState, and integer direction, road-class, crossing and turn codes. It also
 * holds street and city text, public transport data and a roundabout exit. Several flags arrive as
 * integers and are exposed as booleans that are true for any nonzero value. Position is shared
 * with coordinate conversion through getX/getY and setX/setY, which map to longitude and latitude
 * respectively.
 */
package it.evrelio.core.model.routing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.evrelio.core.model.routing.enums.RouteStepState;

import java.io.Serializable;

public class RouteStep implements CoordConvertible, Serializable {
	
	private static final long serialVersionUID = 3229258008957011006L;
	
	@Expose @SerializedName("id")
	private int id;
	
	@Expose @SerializedName("pt")
	private int time;
	
	@Expose @SerializedName("pdes")
	private int distance;
	
	@Expose @SerializedName("state")
	private RouteStepState state;
	
	@Expose @SerializedName("dir")
	private int directions;
	
	@Expose @SerializedName("fc")
	private int functionalClass;
	
	@Expose @SerializedName("sp")
	private int specialFlags;
	
	@Expose @SerializedName("cross")
	private int crossingCode = 0;
	
	@Expose @SerializedName("turn")
	private int turnCode = 0;
	
	@Expose @SerializedName("y")
	private float lat;
	
	@Expose @SerializedName("x")
	private float lon;
	
	@Expose @SerializedName("loc")
	private String city;
	
	@Expose @SerializedName("dest_st")
	private String destinationStreet = "";
	
	/**
	 * Through traffic defaults to allowed (1), while ecopass and street level default to 0. A step
	 * built through the no-argument constructor whose JSON omits these keys therefore reads as
	 * permitted, with no ecopass and no street level.
	 */
	@Expose @SerializedName("through")
	private int isThroughTrafficAllowed = 1;
	
	@Expose @SerializedName("ecop")
	private int isEcopassRequired = 0;
	
	@Expose @SerializedName("stlev")
	private int isStreetLevelPresent = 0;
	
	@Expose @SerializedName("dsc")
	private String street = "";
	
	@Expose @SerializedName("pt_type")
	private String publicTrasport = "";
	
	@Expose @SerializedName("pt_stops")
	private int publicStop = 0;
	
	@Expose @SerializedName("rb_exit")
	private int roundExit;
	
	public int getId() 	{
		return id;
	}
	
	public int getTime() {
		return time;
	}


	public int getDistance() {
		return distance;
	}


	public RouteStepState getState() {
		return state;
	}

	public int getDirection() {
		return directions;
	}

	public int getFunctionalClass() {
		return functionalClass;
	}

	public int getRestrictions() {
		return specialFlags;
	}

	public int getCrossingCode() {
		return crossingCode;
	}
	
	public int getTurnCode() {
		return turnCode;
	}
	
	@Override
	public float getX() {
		return lon;
	}

	@Override
	public float getY() {
		return lat;
	}

	public String getCity() {
		return city;
	}

	public String getToAddress() {
		return destinationStreet;
	}

	public boolean isThroughTrafficAllowed() {
		return isThroughTrafficAllowed!=0;
	}

	public boolean isEcopass() {
		return isEcopassRequired!=0;
	}

	public boolean isStreetLevel() {
		return isStreetLevelPresent!=0;
	}

	public String getAddress() {
		return street;
	}
	
	public int getRoundExit() {
		return roundExit;
	}

	/**
	 * Returns the raw direction code as a decimal string, for example dir 12 gives "12". No
	 * translation into text happens here.
	 */
	public CharSequence getDescription() {
		return Integer.toString(this.directions, 10);
	}
	
	public String getPublicTrasport() {
		return this.publicTrasport;
	}

	public int getPublicStop() {
		return publicStop;
	}
	
	public RouteStep(){}
	
	@Override
	public void setY(float y) {
		this.lat = y;	
	}


	@Override
	public void setX(float x) {
		this.lon = x;
	}
}
