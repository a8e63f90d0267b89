/*
 * Lists the error kinds that NetworkException.wrap accepts; each constant implements
 * NetworkException.ErrorKind.
 */
package app.network;

/**
 * Network error kinds.
 */
public enum NetworkErrorKind implements NetworkException.ErrorKind {
  GENERIC,
  NO_CONNECTION,
  UNKNOWN_HOST,
  SSL_PEER_UNVERIFIED,
  SSL_HANDSHAKE,
  TIMESTAMP_CORRECTION_RETRIES_EXHAUSTED,
  UNSUPPORTED_ENCODING_EXCEPTION,
  AUTH_TOKEN_NOT_PROVIDED,
  INVALID_AUTH_TOKEN;
}
