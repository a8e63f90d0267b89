package app.support;

/** A change run on the tracing scope. */
public interface p1_2 {
  void b(TracingScope scope);
}
