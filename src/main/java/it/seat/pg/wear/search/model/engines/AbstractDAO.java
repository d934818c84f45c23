/*
 * Base for search engines that caches at most three DataResponse objects by key in an LruCache,
 * evicting the least recently used. Subclasses add, look up and remove entries through these
 * helpers.
 */
package it.seat.pg.wear.search.model.engines;

import android.util.LruCache;

import it.seat.pg.wear.search.model.DAOEngine;
import it.seat.pg.wear.search.vm.DataResponse;

abstract class AbstractDAO<K> implements DAOEngine {

	LruCache<K, DataResponse> mSearches;

	AbstractDAO()
	{
		mSearches = new LruCache<>( 3 );
	}

	public void removeSearch( K item )
	{
		mSearches.remove( item );
	}

	protected void addSearch( K key, DataResponse value )
	{
		mSearches.put( key, value );
	}

	protected DataResponse getSearch( K key )
	{
		return mSearches.get( key );
	}
}
