/*
 * Runs a delegate's loadContent on the AsyncTask background thread and reports the load back to
 * the same delegate on the UI thread: notifyStart before the work, then notifyLoaded with the
 * result and notifyStop, or only notifyStop if the task is cancelled.
 */
package com.lorrinor.paginegialle.dream.model.recents;

import android.os.AsyncTask;

/**
 * Permette di estrarre dalla configurazione il risultato di una precedente ricerca
 *
 */
class AsyncLoader<T> extends AsyncTask<Void, Integer, T> {
	
	private final AsyncLoaderDelegate<T> delegate;
	
	public AsyncLoader(AsyncLoaderDelegate<T> delegate) {
		this.delegate = delegate;
	}

	@Override
	protected T doInBackground(Void... params) {
		return delegate.loadContent();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		delegate.notifyStart();
	}
	
	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		delegate.notifyLoaded(result);
		delegate.notifyStop();
	};
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		delegate.notifyStop();
	}
	
	static interface AsyncLoaderDelegate<T> {

		void notifyStop();

		void notifyLoaded(T result);

		void notifyStart();
	
		T loadContent();

	}

}
