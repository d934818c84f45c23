/*
 * Acts as the AsyncLoader delegate: load starts a task whose background step reads the raw content
 * through the ConfigDataLoader and parses it. The task's start, loaded and stop calls are
 * forwarded to the listener only when one is set. store writes synchronously on the calling
 * thread.
 */
package com.lorrinor.paginegialle.dream.model.recents;

public class LoadRecentContent<T, TC> implements AsyncLoader.AsyncLoaderDelegate<T> {
	
	private LoadRecentContentListener<T> listener;
	
	private final ConfigDataLoader<T, TC> loader;
	
	public LoadRecentContentListener<T> getListener() {
		return listener;
	}

	public void setListener(LoadRecentContentListener<T> listener) {
		this.listener = listener;
	}

	public LoadRecentContent(ConfigDataLoader<T, TC> loader) {
		this.loader = loader;
	}

	public void load() {
		// A new task is made on each call, since an AsyncTask instance can be executed only once.
		new AsyncLoader<T>(this).execute();
	}
	
	public void store(T data) {
		loader.persist(data);
	}
	
	/**
	 * Notifica l'evento di inizio caricamento
	 */
	@Override
	public void notifyStart() {
		if (listener != null) listener.onLoadingStart();
	}
	
	/**
	 * Notifica l'evento di conclusione del caricamento
	 * @param result
	 */
	@Override
	public void notifyLoaded(T result) {
		if (listener != null) {
			listener.onContentLoaded(result);
			// After a successful load, onLoadingStop runs here and again through notifyStop, so
			// listeners receive it twice.
			listener.onLoadingStop();
		}
	}
	
	@Override
	public void notifyStop() {
		if (listener != null) listener.onLoadingStop();
	}
	
	@Override
	public T loadContent() {
		TC content = loader.readConfig();
		return loader.parseContent(content);
	}
	
	public static interface LoadRecentContentListener<T> {
		
		void onLoadingStop();

		void onContentLoaded(T result);

		void onLoadingStart();
	}
	
}
