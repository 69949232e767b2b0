/*
 * Builds a Repository from a Context and a DataStore, drawing each from its provider on every get
 * call. The static provide method does the construction, so it can also be called without a
 * factory instance.
 */
package injection;

import android.content.Context;

import app.scoped.ScopedProvider;
import provider.Provider;

public final class DataStoreFactory implements ScopedProvider<Repository> {

    private final Provider<Context> contextProvider;

    private final Provider<DataStore> cacheProvider;

    public DataStoreFactory(Provider<Context> contextProvider, Provider<DataStore> cacheProvider) {
        this.contextProvider = contextProvider;
        this.cacheProvider = cacheProvider;
    }

    public static DataStoreFactory create(Provider<Context> contextProvider,
                                          Provider<DataStore> cacheProvider) {

        return new DataStoreFactory(contextProvider, cacheProvider);
    }

    public static Repository provide(Context context, Object cache) {
        // The cache argument is cast, so a value that is not a DataStore fails here with
        // ClassCastException.
        return new Repository(context, (DataStore) cache);
    }

    @Override public Repository get() {
        return provide(contextProvider.get(), cacheProvider.get());
    }
}
