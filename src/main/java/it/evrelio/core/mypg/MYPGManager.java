/*
 * Manages the signed-in user's favourites against a remote service as a process-wide singleton
 * that reports outcomes to registered listeners. Each operation sets the shared mode, builds a
 * Request carrying the access token, and sends it through getServer, which cancels any request
 * still running. onTaskCompleted dispatches on the request action. Adding takes two steps: reload
 * the list, then send the add only if the item is absent. The loaded list and the pending item
 * persist between these callbacks.
 */
package it.evrelio.core.mypg;

import android.content.Context;

import it.evrelio.core.login.UserManager;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.core.utils.Utils;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.Review;
import it.evrelio.mobile.core.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MYPGManager implements GenericTaskListener<Response> {
	
	
	public interface MYPGListener {
		public void onMYPGError(Mode mode);
		public void onMYPGSuccess(Mode mode);
		
	}
	
	public enum Mode {
		GET_FAVORITES,
		ADD_FAVORITE, 
		REMOVE_FAVORITE
	}
	
	
	private static MYPGManager instance;

	public static MYPGManager getInstance() {
		if (instance == null) {
			instance = new MYPGManager();
		}
		return instance;
	}
	
	private MYPGManager() {}
	
	private List<FullResult> favourites;
	
	/**
	 * Passed to listeners on every notification; set by the operation that was last started.
	 */
	private Mode mode = null;
	
	public List<FullResult> getFavourites() {
		return favourites;
	}
	
	private final Set<MYPGListener> listeners = Utils.hashSet();
	
	private GenericServer<Response> server;

	private FullResult fullResult;
	
	
	public void addListener(MYPGListener l) {
		listeners.add(l);
	}
	
	public void removeListener(MYPGListener l) {
		listeners.remove(l);
	}
	
	/**
	 * The item leaves the local list before the server answers, so getFavourites shows it gone
	 * even if the removal later fails.
	 */
	public void removeFavourite(Context c, FullResult result) {
		mode = Mode.REMOVE_FAVORITE;
		Request request = new Request("mypg/favourites/remove");
		request.setParam("accesstoken", UserManager.getInstance().getAccessToken());
		request.setParam("id", result.getId());
		if (favourites != null) {
			favourites.remove(result);
		}
		getServer(c).process(request);
	}
	
	/**
	 * With overwiteMode false the current mode is left as is, which lets addToFavourites keep
	 * ADD_FAVORITE through the reload.
	 */
	public void loadFavorites(Context c, boolean overwiteMode) {
		if(overwiteMode){
			mode = Mode.GET_FAVORITES;
		}
		Request request = new Request("mypg/favourites/get");
		request.setParam("accesstoken", UserManager.getInstance().getAccessToken());
		getServer(c).process(request);
	}
	
	public void loadFavorites(Context c) {
		loadFavorites(c, true);
	}
	
	/**
	 * The detail stays in fullResult until the add response arrives; the reload's callback decides
	 * whether the add is sent at all.
	 */
	public void addToFavourites(Context c, FullResult detail) {
		fullResult = detail;
		mode = Mode.ADD_FAVORITE;
		this.loadFavorites(c, false);
		
	}

	@Override
	public void onTaskCompleted(Request request, Response data) {
		if("mypg/favourites/remove".equals(request.getAction())){
			if(data.isOk()){
				notifySuccess();
			}
			else{
				notifyError();
			}
		}
		if("mypg/favourites/add".equals(request.getAction())){
			if(data.isOk()){
				notifySuccess();
			}
			else{
				notifyError();
			}
			// The pending item is cleared after any add response, success or error.
			fullResult = null;
		}
		else if ("mypg/favourites/get".equals(request.getAction())){
			if(data.isOk()) {
				// A successful load with no results becomes an empty list, so favourites is
				// non-null after every successful load.
				this.favourites = data.getResults() == null ? new ArrayList<FullResult>() : data.getResults();
				if(mode == Mode.ADD_FAVORITE){
					// checkIfFavorite returns true when the item is absent, so an item already in
					// the list is reported as an error instead of being added twice.
					if(this.checkIfFavorite(fullResult)){
						this.addToFavouritesRequest(fullResult);
					}
					else{
						notifyError();
					}
					
				}
				else{
					notifySuccess();
				}

			} else{
				// After a failed load favourites is null until a load succeeds.
				this.favourites = null;
				notifyError();
			}
		}
		
	}

	@Override
	public void onTaskFailed(Request request) {
		notifyError();
	}
	
	private void notifyError() {
		for (MYPGListener l : listeners) {
			l.onMYPGError(mode);
		}
	}
	
	private void notifySuccess() {
		for (MYPGListener l : listeners) {
			l.onMYPGSuccess(mode);
		}
	}

	/**
	 * Each call replaces the server: the previous one is cancelled and this manager stops
	 * listening to it, so only the latest operation reports back.
	 */
	private GenericServer<Response> getServer(Context c) {
		if (this.server != null) {
			this.server.cancel(true);
			this.server.removeListener(this);
		}
		this.server = new GenericServer<Response>(c, Mwrapper.getService(), Response.class, false);
		this.server.addListener(this);
		
		return this.server;
	}
	
	
	private void addToFavouritesRequest(FullResult detail) {
		Request request = this.createAddToFavorites(detail);
		if (request != null) {
			this.getServer(null).process(request);
		} else {
			notifyError();
		}
	}
	
	
	private Request createAddToFavorites(FullResult detail) {
		Request request = null;
		if (detail != null && detail.getUrlDetail() != null) {
			String id = detail.getUrlDetail().toString();

			// The host prefix is removed before the scheme. For example, a URL that reduces to
			// roma/abc becomes /roma/abc, unless the detail is an insertionist, whose id is sent
			// as stripped.
			id = id.replace("www.paginegialle.it/", "");
			id = id.replace("http://", "");
			
			request = new Request("mypg/favourites/add");
			request.setParam("accesstoken", UserManager.getInstance().getAccessToken());
			if (!detail.isInsertionist() && !id.startsWith("/")) {
				 id = "/" + id;
			}
			request.setParam("id", id);
		}

		return request;
	}
	
	/**
	 * Returns true when the given result is not yet among the loaded favourites.
	 */
	private boolean checkIfFavorite(FullResult favorite){
		boolean result = true;
		if(favorite !=null && favorite.getUrlDetail() != null && it.evrelio.mobile.core.service.Utils.isNotEmpty(this.favourites)){
			for(FullResult favourite : this.favourites){
				// Matching is by suffix: the candidate URL must end with a stored favourite's URL,
				// so a stored relative path matches the full URL of the same page.
				if(favorite.getUrlDetail().endsWith(favourite.getUrlDetail())){
					result = false;
					break;
				}
			}
		}
	    
	    return result;
	}
	
    /**
     * Only builds the thumbs-up request, with the token, review oid (null if absent), review id
     * and user id; the caller must send it.
     */
    public Request getThumbsUpRequest(Review review) {
        Request request = new Request("mypg/thumbup");
        User user = UserManager.getInstance().getUser();
        request.setParam("accesstoken", UserManager.getInstance().getAccessToken());
        request.setParam("oid", review.getOid() != null ? review.getOid().toString() : null);
        request.setParam("cid", review.getId());
        request.setParam("uuid", user.getId());
        return request;
    }
}
