package com.evrilix.spaceflight.net;

/**
 * Receives the outcome of one AsyncHttpClient request on the main thread: onSuccess with the body
 * of a 2xx reply, or onFailure with the error and the reply body (or the error's message when
 * there is no body), then onFinish in both cases.
 */
public class AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	public void onFinish() {
	}
}
