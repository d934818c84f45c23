/*
 * Serializable bean with five optional string fields that Simple XML maps to XML elements of the
 * same names.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Getcod implements Serializable {

	private static final long serialVersionUID = -3979091928533158520L;

	/**
	 * With required=false, an absent element leaves the field null when reading, and a null field
	 * is left out when writing.
	 */
	@Element(required=false)
	private String user;
	@Element(required=false)
	private String pos;
	@Element(required=false)
	private String pgr;
	@Element(required=false)
	private String ukey;
	@Element(required=false)
	private String idquery;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getPgr() {
		return pgr;
	}

	public void setPgr(String pgr) {
		this.pgr = pgr;
	}

	public String getUkey() {
		return ukey;
	}

	public void setUkey(String ukey) {
		this.ukey = ukey;
	}

	public String getIdquery() {
		return idquery;
	}

	public void setIdquery(String idquery) {
		this.idquery = idquery;
	}

}
