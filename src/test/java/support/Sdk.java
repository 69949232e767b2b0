package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.briviria.apcp.IAPCPromoListener;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.moregames.MoreGamesController;
import imagecache.ImageCache;
import sdkserver.SdkServer;

/** Starts the stand-in server and sets the SDK up for a test, as a game would. */
public final class Sdk {
    /** The listener's callbacks: "ready", "error: ...", "closed", "consent: ...". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static SdkServer start() throws Exception {
        for (Class<?> singleton : new Class<?>[] {MoreGamesController.class, ImageCache.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        events.clear();
        SdkServer server = serve(new File("stubs/sdkserver/data"));
        ClientProperties.setApplicationContext(RuntimeEnvironment.getApplication());
        ClientProperties.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ClientProperties.setGameId("test-game");
        ClientProperties.setMoreGameCachedOnStartOnly(true);
        ClientProperties.setAutoCacheMoreGame(true);
        ClientProperties.setListener(new IAPCPromoListener() {
            public void onMoreGamesCachedReady() { events.add("ready"); }
            public void onMoreGamesCachedError(String error) { events.add("error: " + error); }
            public void onMoreGamesClosed() { events.add("closed"); }
            public void onConsentDialogResult(boolean isConsent) { events.add("consent: " + isConsent); }
        });
        return server;
    }

    /**
     * A server on a free loopback port that the SDK points at. It serves until the tests end, so
     * that tracking posts still in the queue reach it.
     */
    public static SdkServer serve(File data) throws IOException {
        SdkServer server = new SdkServer(data).start(0);
        SdkProperties.setServerUrl(server.getBaseUrl());
        return server;
    }

    /** Runs the main looper, at least once, until the condition holds; then lets downloads finish. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                fail("timed out; events: " + events);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("ImageDownloader"))
                thread.join(5000);
    }

    public static boolean hasError() {
        return events.stream().anyMatch(e -> e.startsWith("error"));
    }
}
