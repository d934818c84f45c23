/*
 * Singleton search engine that turns each search into a HashableRequest key. An identical request
 * reuses its cached DataResponse; otherwise a BridgedParseMwrapper server is started, and its
 * completion or failure fills the cached response and notifies its observers. Running servers are
 * kept per key so that cancelSearch can cancel them and drop the cache entry. Status 0 marks
 * success and 1 marks failure. searchByWhat and searchByCategory also record the search in
 * WearRecents, as type 0 and type 1.
 */
package it.seat.pg.wear.search.model.engines;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.settings.model.Categories;
import it.seat.pg.wear.connectivity.BridgedParseMwrapper;
import it.seat.pg.wear.search.model.HashableRequest;
import it.seat.pg.wear.search.model.WearRecents;
import it.seat.pg.wear.search.vm.DataResponse;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PGListingResponse;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RemoteDAO extends AbstractDAO<HashableRequest> {

	/**
	 * This one listener is shared by every server. The outer methods find the matching response by
	 * rebuilding a HashableRequest from the finished Request.
	 */
	GenericTaskListener<Response> mServerListener = new GenericTaskListener<Response>() {
		@Override
		public void onTaskCompleted( Request request, Response data )
		{
			RemoteDAO.this.onTaskCompleted( request, data );
		}

		@Override
		public void onTaskFailed( Request request )
		{
			RemoteDAO.this.onTaskFailed( request );
		}
	};

	private final Map<HashableRequest, GenericServer> mServerMap;
	private final Handler mHandler;

	RemoteDAO()
	{
		mServerMap = new HashMap<>();
		mHandler = new Handler( Looper.getMainLooper() );
	}

	public static RemoteDAO getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	public DataResponse search( String key )
	{
		return search( new HashableRequest( Request.fromUrl( key ) ) );
	}

	private DataResponse search( final HashableRequest originalRequest )
	{
		DataResponse<PGListingResponse> resp = super.getSearch( originalRequest );
		if( resp != null ) {
			return resp;
		}

		final Request request = originalRequest.toRequest();

		// The key is request.toString(), which cancelSearch parses back with Request.fromUrl to
		// reach the same server and cache entry.
		resp = new DataResponse<>( request.toString() );
		// Caching happens before the server starts, so a repeated identical search made while this
		// one is running gets this same response.
		super.addSearch( originalRequest, resp );

		GenericServer server = serverFactory( PGListingResponse.class );
		// A null from process counts as a failed start. The failure is posted to the main looper
		// so that observers added after this method returns are still notified.
		if( server.process( request ) != null ) {
			server.addListener( mServerListener );
			mServerMap.put( originalRequest, server );
		}
		else {
			resp.setStatus( 1 );
			mHandler.post( new Runnable() {
				@Override
				public void run()
				{
					mServerListener.onTaskFailed( request );
				}
			} );
		}

		return resp;
	}

	private GenericServer serverFactory( Class<? extends Response> responseClass )
	{
		return new BridgedParseMwrapper( responseClass );
	}

	public DataResponse searchByWhat( String what, Location currentLocation )
	{
		HashableRequest request = getRequestByWhat( what, currentLocation );

		// Recorded even when the result comes from the cache.
		WearRecents.onNewSearch( 0, what );

		return search( request );
	}

	public DataResponse searchByCategory( Categories.Category category, Location currentLocation )
	{
		HashableRequest request = getRequestByCategory( category, currentLocation );
		WearRecents.onNewSearch( 1, category.getSearch() );

		return search( request );
	}

	public void cancelSearch( DataResponse resp )
	{
		HashableRequest request = new HashableRequest( Request.fromUrl( resp.getKey() ) );

		// The cache entry is removed as well, so the next identical search starts a new request.
		GenericServer genericServer = mServerMap.remove( request );
		if( genericServer != null ) {
			genericServer.cancel( true );
		}

		super.removeSearch( request );
	}

	void onTaskCompleted( Request completedRequest, Response data )
	{
		// If the entry was evicted (only three are kept) or cancelled, the result is dropped
		// without notifying anyone.
		DataResponse dataResponse = super.getSearch( new HashableRequest( completedRequest ) );
		if( dataResponse != null ) {
			dataResponse.setResponse( data );
			dataResponse.setStatus( 0 );
			dataResponse.notifyObservers();
		}
	}

	void onTaskFailed( Request failedRequest )
	{
		DataResponse dataResponse = super.getSearch( new HashableRequest( failedRequest ) );
		if( dataResponse != null ) {
			dataResponse.setResponse( null );
			dataResponse.setStatus( 1 );
			dataResponse.notifyObservers();
		}
	}

	private static HashableRequest getRequestByWhat( String what, Location currentLocation )
	{
		HashableRequest request = new HashableRequest( "searchpg" );
		request.setParam( "what", what );
		// Locale.US keeps "." as the decimal separator on any device; %f gives six decimals, e.g.
		// 45.4642 becomes "45.464200".
		request.setParam( "lat", String.format( Locale.US, "%f", currentLocation.getLatitude() ) );
		request.setParam( "lon", String.format( Locale.US, "%f", currentLocation.getLongitude() ) );
		// The page size comes from settings; unlimitRequest can strip it from a built Request.
		request.setParam( "pagesize", "" + SettingsManager.settingsManager().getResultNumber() );
		return request;
	}

	private static HashableRequest getRequestByCategory( Categories.Category categoryId, Location currentLocation )
	{
		HashableRequest request = new HashableRequest( "searchpg" );
		request.setParam( "categories", categoryId.getSearch() );
		request.setParam( "descVcc", categoryId.getName() );
		request.setParam( "lat", String.format( Locale.US, "%f", currentLocation.getLatitude() ) );
		request.setParam( "lon", String.format( Locale.US, "%f", currentLocation.getLongitude() ) );
		request.setParam( "pagesize", "" + SettingsManager.settingsManager().getResultNumber() );
		return request;
	}

	public static void unlimitRequest( Request request )
	{
		request.removeParam( "pagesize" );
	}

	public static Request getDetailRequest( FullResult item )
	{
		Request request = new Request( "detailpg" );
		request.setParam( "id", item.getId() );
		return request;
	}

	/**
	 * The holder class creates the instance on the first getInstance call.
	 */
	private static class InstanceHolder {
		static RemoteDAO INSTANCE = new RemoteDAO();
	}
}
