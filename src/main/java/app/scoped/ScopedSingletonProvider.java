package app.scoped;

import java.util.Objects;

import javax.inject.Provider;

/** Wraps a {@link Provider} and caches the first instance it returns. */
public final class ScopedSingletonProvider<T> implements Provider<T> {

  /**
   * Sentinel that no delegate result can equal, so a null result is cached like any other value.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Object instance = UNINITIALIZED;

  private volatile Provider<T> delegate;

  private ScopedSingletonProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
    Objects.requireNonNull(delegate);
    // Wrapping an existing ScopedSingletonProvider again would only add a second cache layer, so
    // it is returned as is.
    if (delegate instanceof ScopedSingletonProvider<?>) {
        return delegate;
    }
    return new ScopedSingletonProvider<>(delegate);
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public T get() {
    // The volatile read lets calls after the first return without taking the lock.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          // The delegate may call get() again on this thread. Java locks are reentrant, so that
          // call stores its own result first.
          result = delegate.get();
          // Re-reads instance so a value stored by such a nested call is compared with this
          // result.
          instance = checkResult(instance, result);
          // The delegate is no longer needed once the instance is cached.
          delegate = null;
        }
      }
    }

    return (T) result;
  }

  /** Throws if a recursive call already stored a different result. */
  public static Object checkResult(Object oldResult, Object newResult) {
    if (oldResult != UNINITIALIZED && oldResult != newResult) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + oldResult
              + " & "
              + newResult
              + ". This is likely due to a circular dependency.");
    }
    return newResult;
  }
}
