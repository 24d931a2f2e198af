/*
 * Lazily creates one shared RequestManager, and with it one RequestBuilder, on the first
 * getRequestBuilder call; later calls return that same builder.
 */
package com.bridetra.unrayo.request;

public class RequestManager {

	private static RequestManager sManager = null;
	private RequestBuilder builder = null;
	private RequestExtras extras = null;

	private RequestManager() {
		builder = new RequestBuilder();
		extras = new RequestExtras();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	private static synchronized RequestManager getInstance() {
		if (sManager == null) {
			sManager = new RequestManager();
		}
		return sManager;
	}

	private RequestBuilder getBuilder() {
		return builder;
	}

	public static RequestBuilder getRequestBuilder() {

		return getInstance().getBuilder();
	}
}
