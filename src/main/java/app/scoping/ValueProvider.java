package app.scoping;

import javax.inject.Provider;

/** A Provider that ScopedProvider wraps; adds no members. */
public interface ValueProvider<T> extends Provider<T> {}
