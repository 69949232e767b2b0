/*
 * Runs the SDK's whole flow in one Robolectric test. It starts an SdkServer on the data folder,
 * seeds PlayGames with a player and an achievement, and builds GameActivity with the server's base
 * URL. A polling loop then acts as the user. Each pass drains the main looper and clicks the
 * neutral button of any showing alert dialog. When a MoreGamesActivity start has been recorded, it
 * builds that activity and clicks its close button. The loop ends once the panel is closed or
 * after 30 seconds; the game activity is then torn down and the server stopped.
 */
package com.briviria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.briviria.apcp.MoreGames.MoreGamesActivity;
import com.briviria.apcp.R;
import com.google.android.gms.games.PlayGames;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import sdkserver.SdkServer;

/**
 * Starts the example: the stand-in server from stubs/ with its data, then GameActivity under
 * Robolectric, accepting the consent dialog and closing the more-games panel as a person would.
 * Run with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer(new File("stubs/sdkserver/data")).start(0);
        // PlayGames is reset before the activity exists, so the later sign-in sees this player and
        // the first_win achievement that GameActivity submits.
        PlayGames.reset("player-1", "Example Player");
        PlayGames.addAchievement("first_win", 0, 0);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("serverUrl", server.getBaseUrl());
        // setup() runs create, start and resume, so onCreate's consent request and more-games load
        // begin here.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, start).setup();

        // The 30-second cap keeps the test from hanging if the panel never opens; in that case the
        // loop just exits without failing.
        long deadline = System.currentTimeMillis() + 30000;
        boolean panelClosed = false;
        while (!panelClosed && System.currentTimeMillis() < deadline) {
            // Runs whatever has been posted to the main looper so far, so work finished elsewhere
            // reaches the activity before the checks below.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[person] accepts the consent dialog");
                // The dialog is clicked only while it is still showing, so one already dismissed
                // but still returned as the latest is left alone.
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            }
            // Robolectric records startActivity calls instead of launching them, so the panel has
            // to be built by hand from the recorded intent.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(MoreGamesActivity.class.getName())) {
                ActivityController<MoreGamesActivity> panel = Robolectric.buildActivity(MoreGamesActivity.class, started).setup();
                System.out.println("[person] sees the more-games panel and closes it");
                panel.get().findViewById(R.id.close_button).performClick();
                // A second of looper time lets delayed main-thread work from the click run before
                // the panel is destroyed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                panel.pause().stop().destroy();
                panelClosed = true;
            }
            // The short sleep gives background threads time to progress between passes.
            Thread.sleep(20);
        }
        // One last idle runs callbacks queued by closing the panel before the game is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        game.pause().stop().destroy();
        // The pause lets requests still in flight finish before the server stops.
        Thread.sleep(500);
        server.stop();
    }
}
