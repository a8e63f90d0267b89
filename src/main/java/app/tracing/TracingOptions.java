package app.tracing;

/** Settings of the tracing hub; gives the logger its messages go to. */
public final class TracingOptions {

  private final TracingLogger logger = new TracingLogger();

  public TracingLogger getLogger() {
    return logger;
  }
}
