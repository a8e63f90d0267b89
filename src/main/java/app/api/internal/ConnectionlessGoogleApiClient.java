/*
 * An f2.ApiClient whose d, c and f overrides each throw UnsupportedOperationException with one
 * shared message, so any caller that reaches those methods through this client fails at once.
 */
package app.api.internal;

public class ConnectionlessGoogleApiClient extends f2.ApiClient {
    /**
     * Built once in the constructor and reused by all three throwing methods.
     */
    public final String unsupportedMessage;

    public ConnectionlessGoogleApiClient() {
        this.unsupportedMessage = "Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.";
    }

    @Override
    public final boolean d() {
        throw new UnsupportedOperationException(this.unsupportedMessage);
    }

    @Override
    public final android.os.Looper c() {
        throw new UnsupportedOperationException(this.unsupportedMessage);
    }

    @Override
    public final void f() {
        throw new UnsupportedOperationException(this.unsupportedMessage);
    }
}
