/*
 * Checks MoreGamesController's load path against an SdkServer. A good config must yield three
 * parsed games, with the theme images cached as files. A missing or incomplete config must report
 * an error and leave the controller not ready. Repeated image failures must lead to a fresh config
 * fetch. Sdk.start brings up the default server before each test. Sdk.events holds the callback
 * names the tests wait on, such as "ready", and Sdk.await blocks until a condition holds.
 */
package app.moregames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.briviria.apcp.properties.SdkProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SdkServer server;
    private MoreGamesController controller;

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        controller = MoreGamesController.getInstance();
    }

    @Test
    public void loadParsesConfigAndCachesThemeImages() throws Exception {
        controller.load();
        // load finishes asynchronously, so the test waits for the ready event before reading the
        // manager.
        Sdk.await(() -> Sdk.events.contains("ready"));
        assertTrue(controller.isReady());
        MoreGamesManager manager = controller.getMoreGames();
        assertEquals(3, manager.games.length);
        assertEquals("sky-racer", manager.games[0].gameId);
        assertEquals("skyracer://open", manager.games[0].deepLinkUrl);
        assertEquals("market://details?id=com.example.gemminer", manager.games[1].storeUrl);
        assertEquals(null, manager.games[1].deepLinkUrl);
        assertEquals("https://example.com/word-garden", manager.games[2].alternativeUrl);
        // The close image's URL ends up under the server's base URL, here at images/close.png.
        assertEquals(server.getBaseUrl() + "images/close.png", manager.cache.closeUrl);
        // The content colour is stored as a packed int, so it is compared against Color.rgb.
        assertEquals(Color.rgb(24, 32, 56), manager.cache.contentColor);
        for (String path : new String[] {manager.cache.getClosePath(),
                manager.cache.getHeaderPortraitPath(), manager.cache.getHeaderLandscapePath()})
            assertTrue(path, new File(path).isFile());
    }

    @Test
    public void missingOrIncompleteConfigIsAnError() throws Exception {
        // Pointing the server URL at a path the server does not serve makes the config GET answer
        // 404, and the first event must mention it.
        SdkProperties.setServerUrl(server.getBaseUrl() + "missing/");
        controller.load();
        Sdk.await(Sdk::hasError);
        assertTrue(Sdk.events.toString(), Sdk.events.get(0).contains("404"));
        assertFalse(controller.isReady());

        Sdk.events.clear();
        // This config has a close button but no header images and no games, and the error must
        // name headerImgL.
        Files.write(new File(tmp.getRoot(), "moregame.json").toPath(),
                "{\"theme\": {\"closeBtnUrl\": \"x\"}, \"gameList\": []}".getBytes());
        SdkServer broken = Sdk.serve(tmp.getRoot());
        controller.load();
        Sdk.await(Sdk::hasError);
        // The second server is stopped as soon as the error arrives, so it does not outlive the
        // test.
        broken.stop();
        assertTrue(Sdk.events.toString(), Sdk.events.get(0).contains("headerImgL"));
        assertFalse(controller.isReady());
    }

    @Test
    public void threeFailuresInARowFetchConfigAgain() throws Exception {
        // The default server is replaced by one whose data lacks header_landscape.png, so the
        // config loads but that theme image fails every time.
        server.stop();
        File data = tmp.newFolder("data");
        File image = new File(data, "images/header_landscape.png");
        Files.createDirectories(image.getParentFile().toPath());
        for (String name : new String[] {"moregame.json", "images/close.png", "images/header_portrait.png"})
            Files.copy(new File("stubs/sdkserver/data", name).toPath(), new File(data, name).toPath());
        server = Sdk.serve(data);
        controller.load();
        Sdk.await(Sdk::hasError);
        MoreGamesManager manager = controller.getMoreGames();
        // After the first failure the config stays loaded, because only the image step failed.
        assertTrue(manager.loaded);
        // Failures two and three: loaded stays true after the second and turns false after the
        // third, so the next load must fetch the config again.
        for (int failure = 2; failure <= 3; failure++) {
            Sdk.events.clear();
            controller.load();
            Sdk.await(Sdk::hasError);
            assertEquals(failure < 3, manager.loaded);
        }
        Files.copy(new File("stubs/sdkserver/data/images/header_landscape.png").toPath(), image.toPath());
        controller.load();
        Sdk.await(() -> Sdk.events.contains("ready"));
        // Two config GETs in all, from the first load and the one after loaded was cleared; loads
        // two and three reused the parsed config.
        assertEquals(2, Collections.frequency(server.requests, "GET /v1/moregame"));
        assertTrue(controller.isReady());
    }
}
