package net.rentarex;

/**
 * Subclasses supply only buildRequest. Because execute is final, every request goes through the
 * same client call.
 */
public abstract class BaseRequest implements RequestExecutor {
    
    /**
     * The api endpoint server responsible to receive the request.
     */
    public String url;

    public ClientProvider client;

    public BaseRequest(ClientProvider client, String url) {
        this.client = client;
        this.url = url;
    }

    /**
     * Builds the request and sends it through the client.
     */
    @Override
    public final HttpResponse execute(RequestCache cache) {
        HttpRequest request = buildRequest(cache);
        // A ClientProvider that is not an HttpClient fails here with ClassCastException.
        return ((HttpClient) client).execute(request);
    }

    /**
     * Build request using a protocol specific to the task at hand.
     * When this function is overridden by extended classes, it switches the request output
     * depending on the request type being made.
     * @return a HTTPRequest object.
     */
    public abstract HttpRequest buildRequest(RequestCache cache);

}
