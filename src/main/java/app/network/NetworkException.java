package app.network;

/** Runtime exception that carries the original exception and the kind of network error. */
public final class NetworkException extends RuntimeException {
  /**
   * Marker for the kinds of network error.
   */
  public interface ErrorKind {
  }

  public final Exception cause;
  public final ErrorKind kind;
  public final String message;

  public NetworkException(Exception cause, ErrorKind kind, String message) {
    super(message, cause);
    this.cause = cause;
    this.kind = kind;
    this.message = message;
  }

  public static NetworkException wrap(Exception ex, NetworkErrorKind kind, String message) {
    // An existing NetworkException is unwrapped to its cause, so wrapping never nests; the new
    // kind always replaces the old one.
    if (ex instanceof NetworkException) {
      NetworkException networkException = ((NetworkException) ex);
      ex = networkException.cause;
      // The inner message is kept only when no message is given.
      if (message == null) {
        message = networkException.message;
      }
    }
    return new NetworkException(ex, kind, message);
  }
}
