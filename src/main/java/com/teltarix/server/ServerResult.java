/*
 * Packages a KeyBaseResult together with the request and response that produced it, plus a
 * stopwatch attached afterwards. Instances come only from the static factories: the success path
 * takes its result from the response, while the error paths pass a given result with a null
 * response and possibly a null request.
 */
package com.teltarix.server;

import com.teltarix.util.Stopwatch;
import org.json.simple.JSONObject;

/**
 * Server의 결과를 담는 Data Hub 형태의 Class
 */
public class ServerResult extends KeyBaseResult<JSONObject> {
	private static final long serialVersionUID = -5054750715583937284L;

	private ServerRequest request;
	private ServerResponse response;
	private Stopwatch latencyWatcher;

	private ServerResult(KeyBaseResult<?> serverResult, ServerRequest request, ServerResponse response) {
		super(serverResult);
		this.request = request;
		this.response = response;

		// On failure a "desc" entry joins both string forms; string concatenation turns a null
		// response into the text "null".
		if (!serverResult.isSuccess()) {
			put("desc", request + " : " + response);
		}
	}

	public static ServerResult getServerErrorResult(KeyBaseResult<?> errorResult, ServerRequest request) {
		return new ServerResult(errorResult, request, null);
	}

	public static ServerResult getServerErrorResult(KeyBaseResult<?> errorResult) {
		return new ServerResult(errorResult, null, null);
	}

	/**
	 * The outcome comes from response.getResult(), so response must be non-null here.
	 */
	public static ServerResult getServerResult(ServerRequest request, ServerResponse response) {
		KeyBaseResult<JSONObject> result = response.getResult();
		return new ServerResult(result, request, response);
	}

	public ServerRequest getRequest() {
		return request;
	}

	public ServerResponse getResponse() {
		return response;
	}

	public Stopwatch getLatencyWatcher() {
		return latencyWatcher;
	}

	/**
	 * The stopwatch stays null until set; nothing in this class starts or stops it.
	 */
	public void setLatencyWatcher(Stopwatch latencyWatcher) {
		this.latencyWatcher = latencyWatcher;
	}

	@Override
	public String toString() {
		// Success output shows only the request URI, while failure output adds the full request
		// and the parent's string.
		if (isSuccess()) {
			return "ServerResult [SUCCESS] [request=" + request.getRequestUri() + "]";
		}

		return "ServerResult [request=" + request + " ,toString()=" + super.toString() + "]";
	}

	public class Latency {
	}
}
