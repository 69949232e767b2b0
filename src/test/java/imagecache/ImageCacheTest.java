/*
 * Exercises ImageCache against a local HTTP server: a cached image is returned at once, including
 * after the singleton is rebuilt. A new URL for the same id replaces the stored file, and each
 * failure kind is reported through the callback. The request helper blocks until the callback for
 * an id has arrived. The result and path maps are concurrent because the callback can run on
 * download threads.
 */
package imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private SdkServer server;
    private final Map<String, CacheResult> results = new ConcurrentHashMap<>();
    private final Map<String, String> paths = new ConcurrentHashMap<>();
    /**
     * Keys go through String.valueOf, so a null id is stored under the text "null".
     */
    private final CacheCallback callback = (id, result, path) -> {
        paths.put(String.valueOf(id), String.valueOf(path));
        results.put(String.valueOf(id), result);
    };

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
    }

    /**
     * A request that starts a download returns null at once and the result comes later. The old
     * entry is removed first so that Sdk.await waits for a fresh one.
     */
    private CacheResult request(String id, String url, String target) throws Exception {
        results.remove(String.valueOf(id));
        assertNull(ImageCache.getInstance().requestImage(id, url, target, callback));
        Sdk.await(() -> results.containsKey(String.valueOf(id)));
        return results.get(String.valueOf(id));
    }

    @Test
    public void cachedImageIsServedWithoutDownloadAlsoAfterReload() throws Exception {
        String url = server.getBaseUrl() + "images/close.png";
        assertEquals(CacheResult.SUCCESS, request("close", url, "close.png"));
        String path = paths.get("close");
        // The server's request count before the repeat calls. It must not grow, which shows both
        // answers came from the cache.
        int requests = server.requests.size();
        assertEquals(path, ImageCache.getInstance().requestImage("close", url, "close.png", callback));
        // Clearing the singleton makes a new instance answer, so the cached entry must be found
        // again without a download.
        ImageCache.instance = null;
        assertEquals(path, ImageCache.getInstance().requestImage("close", url, "close.png", callback));
        assertEquals(requests, server.requests.size());
        assertTrue(new File(path).isFile());
    }

    @Test
    public void changedUrlDeletesOldFileAndDownloadsAgain() throws Exception {
        assertEquals(CacheResult.SUCCESS, request("header", server.getBaseUrl() + "images/header_portrait.png", "p.png"));
        File old = new File(paths.get("header"));
        assertEquals(CacheResult.SUCCESS, request("header", server.getBaseUrl() + "images/header_landscape.png", "l.png"));
        assertFalse(old.exists());
        assertTrue(new File(paths.get("header")).isFile());
    }

    @Test
    public void failuresAreReported() throws Exception {
        // A null id fails before any download, so its result is checked without waiting.
        ImageCache.getInstance().requestImage(null, "x", "x.png", callback);
        assertEquals(CacheResult.MALFORM_IMAGEID, results.get("null"));
        assertEquals(CacheResult.MALFORMED_URL, request("bad", "not a url", "bad.png"));
        assertEquals(CacheResult.FILE_NOT_FOUND, request("gone", server.getBaseUrl() + "images/none.png", "gone.png"));
        // The target names a subfolder that does not exist, so storing the downloaded file fails.
        assertEquals(CacheResult.FILE_IO_ERROR, request("io", server.getBaseUrl() + "images/close.png", "no/such/dir.png"));
        // Binding and then closing a socket yields a loopback port with no listener, so the
        // connection is refused and reported as NO_INTERNET.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(CacheResult.NO_INTERNET, request("down", "http://127.0.0.1:" + closedPort + "/close.png", "down.png"));
    }
}
