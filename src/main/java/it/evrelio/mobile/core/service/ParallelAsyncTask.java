package it.evrelio.mobile.core.service;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs beside the others, on the thread pool, rather than one after another.
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> process(Params... params) {
		// A plain execute() runs tasks one at a time; this executor lets them overlap.
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}
}
