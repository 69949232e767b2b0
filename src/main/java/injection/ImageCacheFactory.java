/*
 * Builds a DataStore from a Context and two Preferences stores, one used as the key-value store
 * and one as the image store. get pulls a fresh value from each of the three providers on every
 * call and hands them to the static provide method, which only calls the DataStore constructor.
 * create is a static shortcut for the constructor, and provide can be used directly when the
 * values are already at hand.
 */
package injection;

import android.content.Context;

import app.scoped.ScopedProvider;
import provider.Provider;
import storage.Preferences;

public final class ImageCacheFactory implements ScopedProvider<DataStore> {

    private final Provider<Context> contextProvider;

    /**
     * Both store providers have the same type, so only constructor argument order decides which
     * one is the key-value store.
     */
    private final Provider<Preferences> keyValueProvider;

    private final Provider<Preferences> imageProvider;

    public ImageCacheFactory(Provider<Context> contextProvider,
                             Provider<Preferences> keyValueProvider,
                             Provider<Preferences> imageProvider) {
        this.contextProvider = contextProvider;
        this.keyValueProvider = keyValueProvider;
        this.imageProvider = imageProvider;
    }

    public static ImageCacheFactory create(Provider<Context> contextProvider,
                                           Provider<Preferences> keyValueProvider,
                                           Provider<Preferences> imageProvider) {

        return new ImageCacheFactory(contextProvider, keyValueProvider, imageProvider);
    }

    public static DataStore provide(Context context, Preferences keyValueStore,
                                    Preferences imageStore) {

        return new DataStore(context, keyValueStore, imageStore);
    }

    @Override public DataStore get() {
        // The argument order matches provide's parameters: key-value store first, then image
        // store.
        return provide(contextProvider.get(), keyValueProvider.get(), imageProvider.get());
    }
}
