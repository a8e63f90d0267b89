package app.scoping;

import javax.inject.Provider;

/** Provider that caches the first instance returned by its delegate. */
public final class ScopedProvider<T> implements Provider<T> {
  /**
   * Sentinel distinct from every factory result, so a factory that returns null still counts as
   * initialized and is not called again.
   */
  public static final Object UNINITIALIZED = new Object();

  @SuppressWarnings("unchecked")
  public static Provider ofProvider(ValueProvider delegate) {
    // The cast lets the instanceof check compile against the final class; a delegate that is
    // already a ScopedProvider is returned as is rather than wrapped twice.
    if ((Object) delegate instanceof ScopedProvider) {
      return delegate;
    }
    return new ScopedProvider<>(delegate);
  }

  /**
   * Throws if a recursive invocation returned a different instance than the one already stored.
   */
  public static void checkRecursion(Object instance1, Object instance2) {
    // UNINITIALIZED means no re-entrant call stored a value, so there is nothing to compare
    // against.
    if (instance1 != UNINITIALIZED && instance1 != instance2) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning "
          + "different results: " + instance1 + " & " + instance2 + ". This is likely due to a "
          + "circular dependency.");
    }
  }

  public volatile Object instance = UNINITIALIZED;
  public volatile Provider<T> factory;

  public ScopedProvider(ValueProvider factory) {
    this.factory = factory;
  }

  /**
   * Runs the {@link Provider} once and returns the cached instance afterwards.
   *
   * @return The cached instance.
   */
  @Override
  public final T get() {
    // Double-checked locking: one volatile read on the fast path, and the lock is taken only while
    // uninitialized.
    Object theInstance = instance;
    if (theInstance == UNINITIALIZED) {
      synchronized (this) {
        theInstance = instance;
        if (theInstance == UNINITIALIZED) {
          theInstance = factory.get();
          // The lock is re-entrant, so factory.get() may call get() again on the same thread and
          // store an instance first. A differing result is rejected here.
          checkRecursion(instance, theInstance);
          // Published before factory is cleared; any caller that sees the instance never reads
          // factory.
          instance = theInstance;
          /*
           * Null out the factory so that referenced objects do not leak; it is no longer needed
           * once instance is set.
           */
          factory = null;
        }
      }
    }
    @SuppressWarnings("unchecked") T typedThe = (T) theInstance;
    return typedThe;
  }
}
