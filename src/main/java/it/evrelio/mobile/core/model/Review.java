/*
 * Holds one review read from XML: its identity, texts, author data, rating counts, and the
 * reviewed listing's name, category and location. Only vote and thumbsup have setters, so they are
 * the only values that change after reading.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * A user's review of a listing; its status is PENDING, APPROVED or REJECTED.
 */
public class Review implements Serializable {

	private static final long serialVersionUID = 2797401958427066218L;

	@Element(required = false)
	private String id;
	/**
	 * oid is a Long object, while id is a string, and either may be null.
	 */
	@Element(required = false)
	private Long oid;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String text;
	@Element(required = false)
	private String answer;
	@Element(required = false)
	private String username;
	@Element(required = false)
	private String image;
	@Element(required = false)
	private String experienceLevel;
	@Element(required = false)
	private String status;
	/**
	 * vote is an Integer and stays null when absent, so no vote differs from 0. thumbsup is a
	 * primitive int and reads as 0 when missing. setVote takes an int, so it can't reset a vote to
	 * null.
	 */
	@Element(required = false)
	private Integer vote;
	@Element(required = false)
	private int thumbsup;
	@Element(required = false)
	private java.util.Date date;
	@Element(required = false)
	private String opecName;
	@Element(required = false)
	private String opecCategory;
	/**
	 * The listing's location is a full Place object, while its name and category are plain
	 * strings.
	 */
	@Element(required = false)
	private Place opecLocation;

	public String getId() {
		return id;
	}

	public Long getOid() {
		return oid;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getAnswer() {
		return answer;
	}

	public String getUsername() {
		return username;
	}

	public String getImage() {
		return image;
	}

	public String getExperienceLevel() {
		return experienceLevel;
	}

	public String getStatus() {
		return status;
	}

	public Integer getVote() {
		return vote;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}

	public int getThumbsup() {
		return thumbsup;
	}

	public void setThumbsup(int thumbsup) {
		this.thumbsup = thumbsup;
	}

	public java.util.Date getDate() {
		return date;
	}

	public String getOpecName() {
		return opecName;
	}

	public String getOpecCategory() {
		return opecCategory;
	}

	public Place getOpecLocation() {
		return opecLocation;
	}
}
