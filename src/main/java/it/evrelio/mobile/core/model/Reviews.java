/*
 * Holds a set of reviews together with their count, mean vote and an access level, mapped to XML
 * through Simple XML annotations, with count and mean written both as attributes and as child
 * elements. setTotal and setAverage write both forms, and recalculate rebuilds both from the
 * comment list.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * access can be: read-write, read-only and none
 */
public class Reviews implements Serializable {

	private static final long serialVersionUID = -1191227875962623646L;

	/**
	 * Every new instance starts at rw unless the XML or setAccess sets another value.
	 */
	public enum Access {
		rw,
		ro,
		none
	}



	@ElementList(entry="comment", inline=true, required=false)
	private ArrayList<Review> comments;
	@Attribute(required=false)
	private int total;
	@Attribute(required=false)
	private Float average;
	@Attribute(required=false)
	private Access access = Access.rw;



	// legacy element form of total and average
	@Element(name="total", required=false)
	private Integer legacyTotal;
	@Element(name="average", required=false)
	private Float legacyAverage;
	public Integer getLegacyTotal() {
		return legacyTotal;
	}
	/**
	 * Sets only the element form; getTotal keeps returning the attribute value.
	 */
	public void setLegacyTotal(Integer legacyTotal) {
		this.legacyTotal = legacyTotal;
	}
	public Float getLegacyAverage() {
		return legacyAverage;
	}
	public void setLegacyAverage(Float legacyAverage) {
		this.legacyAverage = legacyAverage;
	}




	public Reviews() {
		this(0, 0);
	}

	public Reviews(int total, float average) {
		setTotal(total);
		setAverage(average);
	}

	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
		// keep the legacy element in sync
		this.legacyTotal = total;
	}
	public Float getAverage() {
		return average;
	}
	public void setAverage(Float average) {
		this.average = average;
		// keep the legacy element in sync
		this.legacyAverage = average;
	}
	public Access getAccess() {
		return access;
	}
	public void setAccess(Access access) {
		this.access = access;
	}

	/**
	 * Derives total and average from the comments. Votes 4, 5 and 5 give total 3 and average 14/3,
	 * about 4.67; the 1f factor forces float division, which in integers would truncate to 4. A
	 * null or empty list gives 0 and 0. Each review needs a non-null vote, since intValue is
	 * called on it.
	 */
	public Reviews recalculate() {
		int total = 0;
		float average = 0;
		if(this.comments != null && !this.comments.isEmpty()) {
			total = this.comments.size();
			int sum = 0;
			for(Review review : this.comments)
				sum += review.getVote().intValue();

			average = 1f * sum / total;
		}
		this.setTotal(total);
		this.setAverage(average);
		return this;
	}

	public ArrayList<Review> getComments() {
		return comments;
	}
	public void setComments(ArrayList<Review> reviews) {
		this.comments = reviews;
	}
	public void addComment(Review review) {
		if(this.comments == null)
			this.comments = new ArrayList<Review>();
		this.comments.add(review);
	}
}
