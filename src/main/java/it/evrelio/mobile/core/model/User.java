/*
 * Holds a user's id, access token, email, names, image, username and password as optional XML
 * elements, read through getters only. No field is transient, so Java serialization of a User
 * writes every field, the token and password included. Any getter may return null when its element
 * is absent.
 */
package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class User implements Serializable {

	private static final long serialVersionUID = -4470716180936399707L;

	@Element(required = false)
	private String id;
	@Element(required = false)
	private String accessToken;
	@Element(required = false)
	private String email;
	@Element(required = false)
	private String firstname;
	@Element(required = false)
	private String lastname;
	@Element(required = false)
	private String image;
	@Element(required = false)
	private String username;
	@Element(required = false)
	private String password;

	public String getId() {
		return id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getImage() {
		return image;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
