/*
 * Holds a rectangular map region as minimum and maximum easting and northing floats. It is filled
 * from the JSON keys min_x, max_x, min_y and max_y, and is passed between Android components as a
 * Parcelable. The CoordConvertible pair getX/getY and setX/setY reads and writes only the minimum
 * corner. The maximum corner has its own accessors.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RouteRegion implements Parcelable, CoordConvertible {

	/**
	 * Through CoordConvertible, Y is the minimum northing, so a converter calling setY moves only
	 * the lower edge and leaves maxNorthing untouched.
	 */
	@Override
	public void setY(float lat) {
		this.minNorthing = lat;
		
	}

	@Override
	public void setX(float lon) {
		this.minEasting = lon;
		
	}

	public void setMaxY(float lat) {
		this.maxNorthing = lat;
		
	}

	public void setMaxX(float lon) {
		this.maxEasting = lon;
		
	}

	@Expose @SerializedName("min_x")
	private float minEasting;
	
	@Expose @SerializedName("max_x")
	private float maxEasting;
	
	@Expose @SerializedName("min_y")
	private float minNorthing;
	
	@Expose @SerializedName("max_y")
	private float maxNorthing;

	@Override
	public float getX() {
		return minEasting;
	}

	@Override
	public float getY() {
		return minNorthing;
	}

	public float getMaxX() {
		return maxEasting;
	}

	public float getMaxY() {
		return maxNorthing;
	}


	public RouteRegion(){};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel carries no field names, so this order must match the reading constructor
		// exactly: min easting, max easting, min northing, then max northing.
		dest.writeFloat(this.minEasting);
		dest.writeFloat(this.maxEasting);
		dest.writeFloat(this.minNorthing);
		dest.writeFloat(this.maxNorthing);
	}

	protected RouteRegion(Parcel in) {
		this.minEasting = in.readFloat();
		this.maxEasting = in.readFloat();
		this.minNorthing = in.readFloat();
		this.maxNorthing = in.readFloat();
	}

	public static final Parcelable.Creator<RouteRegion> CREATOR = new Parcelable.Creator<RouteRegion>() {
		@Override
		public RouteRegion createFromParcel(Parcel source) {
			return new RouteRegion(source);
		}

		@Override
		public RouteRegion[] newArray(int size) {
			return new RouteRegion[size];
		}
	};
}
