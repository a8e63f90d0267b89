package app.support;

/** A change run on the tracing scope. */
public interface TracingScopeCallback {
  void b(TracingScope scope);
}
