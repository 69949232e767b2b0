/*
 * Pins down ScopedSingletonProvider.of. The wrapped supplier runs once, and its first result, null
 * included, is returned from then on. Wrapping something that is already such a provider returns
 * it unchanged. A get that re-enters itself and ends with a different result must throw
 * IllegalStateException.
 */
package app.scoped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

public class ScopedSingletonProviderTest {

    @Test
    public void keepsFirstResultIncludingNull() {
        AtomicInteger calls = new AtomicInteger();
        Provider<Object> provider = ScopedSingletonProvider.of(() -> {
            calls.incrementAndGet();
            return new Object();
        });
        assertSame(provider.get(), provider.get());
        Provider<Object> nulls = ScopedSingletonProvider.of(() -> {
            calls.incrementAndGet();
            return null;
        });
        assertNull(nulls.get());
        assertNull(nulls.get());
        // Two supplier calls in total, one per provider, even though get was called twice on each.
        assertEquals(2, calls.get());
        assertSame(provider, ScopedSingletonProvider.of(provider));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recursiveCallWithOtherResultThrows() {
        Provider<Object>[] self = new Provider[1];
        AtomicInteger depth = new AtomicInteger();
        self[0] = ScopedSingletonProvider.of(
                () -> depth.incrementAndGet() == 1 ? "outer " + self[0].get() : "inner");
        try {
            self[0].get();
            fail("expected IllegalStateException");
        } catch (IllegalStateException expected) {
        }
    }
}
