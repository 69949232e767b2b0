/*
 * Exercises MoreGamesActivity as MoreGamesController launches it, with the config and images
 * loaded from an SdkServer before each test. launch calls controller.launch, takes the recorded
 * start intent and builds the activity from it, so each test sees the panel as the SDK starts it.
 * The tests cover the header, the close button and grid cells, and closing by button or back with
 * the reload that follows. They also cover orientation changes, taps that open links and send
 * tracking events, and theme images deleted after caching.
 */
package com.briviria.apcp.MoreGames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.briviria.apcp.R;
import com.briviria.apcp.properties.ClientProperties;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.moregames.MoreGamesController;
import sdkserver.SdkServer;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreGamesActivityTest {

    private SdkServer server;
    private Application app;
    private MoreGamesController controller;

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
        app = RuntimeEnvironment.getApplication();
        controller = MoreGamesController.getInstance();
        controller.load();
        // Each test starts only after the ready event, with the config and images already cached.
        Sdk.await(() -> Sdk.events.contains("ready"));
    }

    private ActivityController<MoreGamesActivity> launch() {
        controller.launch();
        // getNextStartedActivity removes the recorded intent it returns, so each launch consumes
        // its own.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreGamesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MoreGamesActivity.class, intent).setup();
    }

    private static int bannerWidth(MoreGamesActivity activity) {
        ImageView banner = activity.findViewById(R.id.banner_view);
        // The header bitmap's width shows which header image is in use: 720 in portrait and 1280
        // in landscape in these tests.
        return ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth();
    }

    private static View cell(MoreGamesActivity activity, int index) {
        GridView grid = activity.findViewById(R.id.more_games_grid);
        // The cell view comes from the adapter rather than from the grid's children, so any index
        // can be checked whatever has been laid out.
        return grid.getAdapter().getView(index, null, grid);
    }

    @Test
    public void launchShowsHeaderCloseButtonAndOneCellPerGame() throws Exception {
        MoreGamesActivity activity = launch().get();
        // Opening the panel sends exactly one tracking post, the moreGamesShown event.
        Sdk.await(() -> server.tracked.size() == 1);
        assertTrue(server.tracked.get(0).contains("moreGamesShown"));
        assertFalse(activity.isFinishing());
        assertEquals(720, bannerWidth(activity));
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        // The close button's width is 64 scaled by screen width over 720: 64 on a 720-pixel-wide
        // screen, 96 on a 1080-pixel one.
        assertEquals((int) (64 * (screenWidth / 720f)), activity.findViewById(R.id.close_button).getLayoutParams().width);
        GridView grid = activity.findViewById(R.id.more_games_grid);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View cell = cell(activity, i);
            // The test waits for each cell's title to be hidden, then expects the progress view
            // gone and a banner drawable in place.
            Sdk.await(() -> cell.findViewById(R.id.title).getVisibility() == View.GONE);
            assertEquals(View.GONE, cell.findViewById(R.id.progress).getVisibility());
            assertNotNull(((ImageView) cell.findViewById(R.id.banner)).getDrawable());
        }
        // A second launch while the panel is open records no new start.
        controller.launch();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void closeWith(boolean back) throws Exception {
        ActivityController<MoreGamesActivity> panel = launch();
        if (back)
            panel.get().onBackPressed();
        else
            panel.get().findViewById(R.id.close_button).performClick();
        // A second of looper time lets delayed close work run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(panel.get().isFinishing());
        panel.pause().stop().destroy();
        // The closed event is expected once the activity has been destroyed.
        assertTrue(Sdk.events.contains("closed"));
    }

    @Test
    public void closeButtonAndBackFinishAndHandBack() throws Exception {
        closeWith(false);
        // After a close the controller loads again and becomes ready.
        Sdk.await(() -> Sdk.events.contains("ready"));
        assertTrue(controller.isReady());
        Sdk.events.clear();
        // Until this flag is turned off, the reload after a close reuses the config. With it off,
        // the reload after the second close fetches the config again, making two config GETs in
        // all.
        ClientProperties.setMoreGameCachedOnStartOnly(false);
        closeWith(true);
        Sdk.await(() -> Sdk.events.contains("ready"));
        assertEquals(2, Collections.frequency(server.requests, "GET /v1/moregame"));
        // With auto-caching off, a close leaves the manager neither loaded nor loading.
        ClientProperties.setAutoCacheMoreGame(false);
        closeWith(false);
        assertFalse(controller.getMoreGames().loaded);
        assertFalse(controller.getMoreGames().loading);
    }

    @Test
    public void orientationPicksColumnsAndHeader() {
        ActivityController<MoreGamesActivity> panel = launch();
        GridView grid = panel.get().findViewById(R.id.more_games_grid);
        assertEquals(1, grid.getNumColumns());
        assertEquals(720, bannerWidth(panel.get()));
        // The grid found before the change is checked again afterwards, so the activity must apply
        // the new configuration in place: two columns and the landscape header.
        RuntimeEnvironment.setQualifiers("+land");
        panel.configurationChange(app.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getNumColumns());
        assertEquals(1280, bannerWidth(panel.get()));
        RuntimeEnvironment.setQualifiers("+port");
        panel.configurationChange(app.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getNumColumns());
        assertEquals(720, bannerWidth(panel.get()));
    }

    private static void touch(View cell) {
        long now = SystemClock.uptimeMillis();
        // Raw down and up events at the same point go through the cell's touch handling, as a
        // finger tap would.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void touchingACellOpensItsLinkAndTracksDeepAndStoreLinks() throws Exception {
        MoreGamesActivity activity = launch().get();
        List<String> opened = new ArrayList<>();
        // Cells are tapped out of order. word-garden opens its alternative URL, sky-racer its deep
        // link, and gem-miner, which has no deep link, its store URL.
        for (int index : new int[] {2, 0, 1}) {
            touch(cell(activity, index));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        assertEquals(List.of("https://example.com/word-garden", "skyracer://open",
                "market://details?id=com.example.gemminer"), opened);
        // Three tracking posts: the shown event plus the sky-racer and gem-miner taps; the
        // word-garden tap adds none.
        Sdk.await(() -> server.tracked.size() == 3);
        assertEquals("sky-racer", new JSONObject(server.tracked.get(1)).getString("openedGameId"));
        assertEquals("gem-miner", new JSONObject(server.tracked.get(2)).getString("openedGameId"));
    }

    @Test
    public void deletedThemeImageFinishesWithoutCrash() throws Exception {
        // Deleting a cached theme image before launch makes the panel finish at once and still
        // report closed.
        assertTrue(new File(controller.getMoreGames().cache.getHeaderPortraitPath()).delete());
        ActivityController<MoreGamesActivity> panel = launch();
        assertTrue(panel.get().isFinishing());
        panel.pause().stop().destroy();
        assertTrue(Sdk.events.contains("closed"));
    }

    @Test
    public void deletedLandscapeHeaderFinishesOnRotationWithoutCrash() {
        // Only the landscape header is missing, so the panel opens normally in portrait and the
        // rotation is what finishes it.
        assertTrue(new File(controller.getMoreGames().cache.getHeaderLandscapePath()).delete());
        ActivityController<MoreGamesActivity> panel = launch();
        assertFalse(panel.get().isFinishing());
        RuntimeEnvironment.setQualifiers("+land");
        panel.configurationChange(app.getResources().getConfiguration());
        assertTrue(panel.get().isFinishing());
    }
}
