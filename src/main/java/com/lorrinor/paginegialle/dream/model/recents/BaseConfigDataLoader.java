/*
 * Binds string loading to one Config key: readConfig returns its value, with an empty string as
 * default, and persist writes serializeContent's output under the same key.
 */
package com.lorrinor.paginegialle.dream.model.recents;

import it.evrelio.core.service.Config;

public abstract class BaseConfigDataLoader<RT> implements ConfigDataLoader<RT, String> {

	private final String key;
	
	public BaseConfigDataLoader(final String key) {
		this.key = key;
	}
	
	@Override
	public String readConfig() {
		return Config.getInstance().get(key, "");
	}

	@Override
	public void persist(RT data) {
		Config.getInstance().set(key, serializeContent(data));
	}
	
}
