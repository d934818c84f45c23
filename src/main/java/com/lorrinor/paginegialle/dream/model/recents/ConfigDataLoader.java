/*
 * Reads raw content CT, converts between it and data RT, and stores data.
 */
package com.lorrinor.paginegialle.dream.model.recents;

public interface ConfigDataLoader<RT, CT> {
	CT readConfig();
	RT parseContent(CT content);
	CT serializeContent(RT data);
	void persist(RT data);
}
