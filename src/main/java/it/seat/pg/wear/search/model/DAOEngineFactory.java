/*
 * Returns the single RemoteDAO instance as the search engine.
 */
package it.seat.pg.wear.search.model;

import it.seat.pg.wear.search.model.engines.RemoteDAO;

public class DAOEngineFactory {
	public static DAOEngine getEngine()
	{
		return RemoteDAO.getInstance();
	}
}
