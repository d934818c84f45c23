/*
 * Carries one estimate as plain fields that are read through getters only. Unlike most models
 * here, none of its fields has a Simple XML annotation, and no method in the class sets them.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An estimate request of a user, or a business's reply to one.
 */
public class Estimate implements Serializable {

	private static final long serialVersionUID = -2193850414402741938L;

	private String qid;
	private String rqid;
	private String randomId;
	private String title;
	private String text;
	private String status;
	private String creationTime;
	/**
	 * The three flags are Boolean objects and return null when unset. A condition such as if
	 * (e.getActive()) would then throw NullPointerException on unboxing.
	 */
	private Boolean active;
	private Boolean hasAttachment;
	private Boolean isMultiple;
	/**
	 * The three lists hold plain strings and may be null rather than empty.
	 */
	private ArrayList<String> attachments;
	private ArrayList<String> options;
	private ArrayList<String> responseList;
	/**
	 * opec holds a full FullResult, while opecQid holds a separate string id. Either may be null.
	 */
	private FullResult opec;
	private String opecQid;
	private String userId;
	private String userQid;

	public String getQid() {
		return qid;
	}

	public String getRqid() {
		return rqid;
	}

	public String getRandomId() {
		return randomId;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getStatus() {
		return status;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public Boolean getActive() {
		return active;
	}

	public Boolean getHasAttachment() {
		return hasAttachment;
	}

	public Boolean getIsMultiple() {
		return isMultiple;
	}

	public ArrayList<String> getAttachments() {
		return attachments;
	}

	public ArrayList<String> getOptions() {
		return options;
	}

	public ArrayList<String> getResponseList() {
		return responseList;
	}

	public FullResult getOpec() {
		return opec;
	}

	public String getOpecQid() {
		return opecQid;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserQid() {
		return userQid;
	}
}
