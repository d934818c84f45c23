package it.evrelio.core.model;

import it.evrelio.core.service.Functions;
import it.evrelio.mobile.core.service.Utils;

/**
 * Result of an SSO login call; success depends on both the auth result and the absence of an SSO
 * error code.
 */
public class SsoJsonResponse {
	
	 private String accessToken;
	 private String auth_result;
	 private String message;
	 private String SSOE;
	 
	public SsoJsonResponse() {
		super();
	}
	 	
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getAuthResult() {
		return auth_result;
	}
	public void setAuthResult(String authResult) {
		this.auth_result = authResult;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	 
	public String getSSOE() {
		return SSOE;
	}


	public void setSSOE(String sSOE) {
		SSOE = sSOE;
	}

	/**
	 * Has OK result
	 * @return if a login operation done a valid result
	 */
	public boolean isOk() {
		// Only an exact, case-sensitive "OK" counts, and any non-empty SSOE turns the result into
		// a failure even when auth_result is "OK".
		return Utils.isNotEmpty(auth_result) &&
				auth_result.equals("OK") && 
				Utils.isEmpty(SSOE);
	}

	/**
	 * Return if login operation has done a valid result and has an access token
	 * @return if has a valid access token
	 */
	public boolean hasAccessToken() {
		// An access token alone is not enough; the login must also pass isOk().
		return Utils.isNotEmpty(accessToken) && isOk();
	}

	/**
	 * Return the id of the SSO error
	 * @return the SSO error id translated to application data
	 */
	public int getSSOEId() {
		// Maps the raw SSOE value to an application error id; the mapping lives in Functions.
		return Functions.handleSsoErrors(SSOE);
	}
}
