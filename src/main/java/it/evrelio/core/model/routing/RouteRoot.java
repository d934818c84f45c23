/*
 * Top-level routing response carrying a result code and message, the waypoints, and the
 * alternative route plans. It is read from JSON and carried across Android components either as a
 * Parcelable or through Java serialization. getResult turns the raw code and description into a
 * ResultMessage on its first call and caches it, so later calls return the same object.
 * writeToParcel and the protected Parcel constructor must keep the same field order.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteRoot implements Parcelable, Serializable {

	private static final long serialVersionUID = 5644283138653409209L;
	
	/**
	 * While message is null, the first call builds it from msg_id and msg and stores it. Later
	 * changes to those two fields are not reflected in the returned object.
	 */
	public ResultMessage getResult() {
		if(message == null) {
			message = new ResultMessage();
			message.setCode(messageCode);
			message.setDescription(messageDescription);
		}
		
		return message;
	}
	
	private ResultMessage message;
	
	@Expose @SerializedName("msg")
	private String messageDescription;
	
	@Expose @SerializedName("msg_id")
	private int messageCode;
	
	@Expose @SerializedName("way_points")
	private List<WayPoint> wayPoints;
	
	public List<WayPoint> getWayPoints() {
		return wayPoints;
	}

	public List<RoutePlan> getAlternatives() {
		return alternatives;
	}

	@Expose @SerializedName("alternatives")
	private List<RoutePlan> alternatives;
		
	public RouteRoot(){};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The message is written first and may still be null here if getResult was never called,
		// since writeSerializable accepts null and readSerializable returns it as null.
		dest.writeSerializable(this.message);
		dest.writeString(this.messageDescription);
		dest.writeInt(this.messageCode);
		dest.writeList(this.wayPoints);
		dest.writeList(this.alternatives);
	}

	protected RouteRoot(Parcel in) {
		this.message = (ResultMessage) in.readSerializable();
		this.messageDescription = in.readString();
		this.messageCode = in.readInt();
		this.wayPoints = new ArrayList<WayPoint>();
		// Each list is read with the class loader of its own element class.
		in.readList(this.wayPoints, WayPoint.class.getClassLoader());
		this.alternatives = new ArrayList<RoutePlan>();
		in.readList(this.alternatives, RoutePlan.class.getClassLoader());
	}

	public static final Parcelable.Creator<RouteRoot> CREATOR = new Parcelable.Creator<RouteRoot>() {
		@Override
		public RouteRoot createFromParcel(Parcel source) {
			return new RouteRoot(source);
		}

		@Override
		public RouteRoot[] newArray(int size) {
			return new RouteRoot[size];
		}
	};
}
