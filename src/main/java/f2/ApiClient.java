package f2;

import android.os.Looper;

/**
 * Client of play-services APIs (GoogleApiClient), with the members the app's API internals call:
 * c gives the looper its results are delivered on, d whether it is connected, f drops a finished
 * result transform from the client.
 */
public abstract class ApiClient {

    public abstract Looper c();

    public abstract boolean d();

    public abstract void f();
}
