/*
 * Keeps up to three recent searches in Config under "recents.wearsearch", each stored as the type
 * number and the token joined by "§". onNewSearch writes on an AsyncTask, moving the new entry to
 * the front and trimming anything past the limit. getRecents parses the stored list back into
 * (type, token) pairs, newest first.
 */
package it.seat.pg.wear.search.model;

import android.os.AsyncTask;
import android.util.Pair;

import it.evrelio.core.service.Config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.ListIterator;

/**
 * Utility for storing / fetching recent searches.
 *
 */
public class WearRecents {

	private static final String PREFS_FILE = "recents.wearsearch";
	private static final int LIMIT = 3;

	public static void onNewSearch( int type, String encodedSearch )
	{
		new SaveRecentTask().execute( toPrefEntryString( type, encodedSearch ) );
	}

	private static String toPrefEntryString( int type, String token )
	{
		return type + "§" + token;
	}

	public static ArrayList<Pair<Integer,String>> getRecents()
	{
		ArrayList<String> recents = Config.getInstance().get( PREFS_FILE, new ArrayList<String>() );

		ArrayList<Pair<Integer,String>> res = new ArrayList<>();
		for( String s : recents ) {
			// A split limit of 2 keeps any further "§" inside the token; entries without a
			// separator are skipped.
			String[] pair = s.split( "§", 2 );
			if( pair.length >= 2 ) {
				res.add( new Pair<>( Integer.parseInt( pair[0] ), pair[1] ) );
			}
		}

		return res;
	}

	private static class SaveRecentTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground( String... params )
		{
			ArrayList<String> lastSearches = Config.getInstance().get( PREFS_FILE, new ArrayList<String>() );
			LinkedHashSet<String> lruSet = new LinkedHashSet<>( lastSearches );

			lastSearches.clear();
			for( String newWhatSearchText : params ) {
				// The new entry leaves the old set and goes first. For example, with [A,B,C]
				// stored and B searched, the result is [B] followed by {A,C}, giving [B,A,C].
				lruSet.remove( newWhatSearchText );
				lastSearches.add( newWhatSearchText );
			}
			lastSearches.addAll( lruSet );

			if( lastSearches.size() > LIMIT ) {
				// Removes everything from index 3 on. For example, adding D to [A,B,C] gives
				// [D,A,B,C], and C is dropped.
				ListIterator<String> stringListIterator = lastSearches.listIterator( LIMIT );
				while( stringListIterator.hasNext() ) {
					stringListIterator.next();
					stringListIterator.remove();
				}
			}

			Config.getInstance().set( PREFS_FILE, lastSearches );

			return null;
		}
	}
}
