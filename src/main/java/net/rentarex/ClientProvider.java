package net.rentarex;

/**
 * What a request is sent through. HttpClient is the implementation that BaseRequest uses.
 */
public interface ClientProvider {
}
