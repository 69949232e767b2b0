package app.scoped;

import javax.inject.Provider;

/** Marker interface for a {@link Provider}. */
public interface ScopedProvider<T> extends Provider<T> {}
