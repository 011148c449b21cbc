package com.calbedor.idm.http;

/**
 * Outcome of one HTTP exchange made by {@link PureClient}: the status and body, or the error that
 * stopped it.
 */
public class Response {

	private String url;

	private int statusCode;

	private String responseBody;

	private Throwable error;

	/**
	 * A response the server gave.
	 */
	public Response(String url, int statusCode, String responseBody) {
		this.url = url;
		this.statusCode = statusCode;
		this.responseBody = responseBody;
	}

	/**
	 * An exchange that failed before a response was read.
	 */
	public Response(String url, Throwable error) {
		this.url = url;
		this.error = error;
	}

	/**
	 * True when the exchange failed or the status is not 2xx.
	 */
	public boolean isFail() {
		return error != null || statusCode < 200 || statusCode >= 300;
	}

	public Throwable getError() {
		return error;
	}

	public String getUrl() {
		return url;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseBody() {
		return responseBody;
	}

	/**
	 * The trimmed body; "" when there is none.
	 */
	public String getResponseBodyAsTrimStr() {
		return responseBody == null ? "" : responseBody.trim();
	}

	@Override
	public String toString() {
		return "Response[url=" + url + ", status=" + statusCode + ", error=" + error + ", body="
				+ (responseBody == null ? null : responseBody.length() > 200 ? responseBody.substring(0, 200) + "..." : responseBody) + "]";
	}
}
