package app.scoped;

import app.provider.Provider;

/** Marker interface for a {@link Provider}. */
public interface ScopedProvider<T> extends Provider<T> {}
