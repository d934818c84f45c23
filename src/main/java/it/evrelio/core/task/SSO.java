/*
 * Server client bound to the single sign-on service key for the configured mobile environment.
 */
package it.evrelio.core.task;

import it.evrelio.core.service.Config;

public class SSO extends Server {

	public SSO() {
		super("http.sso." + Config.getInstance().get("it.evrelio.mobileenvironment"));
	}
}
