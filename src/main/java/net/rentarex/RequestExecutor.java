/*
 * Contract for turning a RequestCache into an HttpResponse.
 */
package net.rentarex;

public interface RequestExecutor {
    HttpResponse execute(RequestCache cache);
}
