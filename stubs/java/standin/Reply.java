package standin;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Part of the stand-in for the app's backend servers: one answer (status, type, bytes). */
public final class Reply {
	public final int status;
	public final String contentType;
	public final byte[] body;
	/** Further response headers (Content-Range, ...). */
	public final Map<String, String> headers = new LinkedHashMap<>();

	Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** 200 with the value as JSON. */
	public static Reply json(Object value) {
		return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
	}

	/** 200 with plain text (the sign-on service's encrypted answers). */
	public static Reply text(String text) {
		return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Adds a response header; returns this reply. */
	public Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	/** An HTTP error with a short message. */
	public static Reply status(int status, String message) {
		return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
	}
}
