package app.api.internal;

/**
 * A suspension carries only an int cause; no result is passed to either callback.
 */
public interface ConnectionCallbacks {

	/**
	 * Called when the connection is established.
	 */
	void onConnected();

	/**
	 * Called when the connection is suspended.
	 *
	 * @param cause the reason code
	 */
	void onConnectionSuspended(int cause);
}
