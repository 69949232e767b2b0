/*
 * Tests GooglePlayGamesLib against a PlayGames service the test controls: sign-in with player and
 * achievement loading, offline failure, the rules for submitting achievements, scores and the
 * screens they open, cloud save, and server auth codes. setUp resets the service to player p1 with
 * achievement a at 0 of 0 steps and b at 5 of 10. It then sets the activity and a listener that
 * turns each callback into a text event, and configures the sign-in client. Results arrive on the
 * main looper, so tests idle it before reading events.
 */
package com.briviria.gpglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesLibTest {

    private Activity activity;
    private GooglePlayGamesLib lib;
    /**
     * Listener callbacks written as text, such as "signIn true connected"; tests compare the whole
     * ordered list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayGames.reset("p1", "Player One");
        PlayGames.addAchievement("a", 0, 0);
        PlayGames.addAchievement("b", 5, 10);
        lib = new GooglePlayGamesLib();
        lib._appContext = activity;
        lib._listener = new IGPGListener() {
            public void onSignInResult(Boolean ok, String message) { events.add("signIn " + ok + " " + message); }
            public void onGetAchievementResult(String text) { events.add("achievements " + text); }
            public void onRequestAuthCodeResult(Boolean ok, String code) { events.add("authCode " + ok + " " + code); }
            public void onReadDataResult(Boolean ok, String data) { events.add("read " + ok + " " + data); }
            public void onWriteDataResult(Boolean ok, String message) { events.add("write " + ok + " " + message); }
        };
        lib.configureGoogleSignInClient();
    }

    /**
     * Signs in through the non-interactive path, runs the queued results, then drops their events
     * so a test sees only the events of its own steps.
     */
    private void signIn() {
        lib.signInSilently(false);
        idle();
        events.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInRunsInteractiveSignInAndLoadsPlayerAndAchievements() {
        lib.signInSilently(true);
        idle();
        // b is reported as 50 because 5 of 10 steps is 50 percent. a, with no steps and not
        // unlocked, reports 0.
        assertEquals(List.of("signIn true connected", "achievements a:0,b:50"), events);
        assertEquals("p1", lib.getPlayerId());
        assertEquals("Player One", lib.getPlayerName());
    }

    @Test
    public void failedSilentCheckFallsBackToSignInAndFailedPlayerLoadIsReported() {
        // Offline makes sign-in fail with the service's message "offline", and no achievement
        // event follows.
        PlayGames.setOffline(true);
        lib.signInSilently(true);
        idle();
        assertEquals(List.of("signIn false offline"), events);
        assertFalse(lib.isSignedIn());
    }

    @Test
    public void achievementsAreSubmittedOnlyWhenNewAndServedFromCache() {
        // Before sign-in, submissions and queries have no effect: a stays revealed, no player id
        // is known and no event fires.
        lib.submitAchievement("a", 100f);
        lib.getAchievements();
        idle();
        assertEquals(Achievement.STATE_REVEALED, PlayGames.getAchievement("a").getState());
        assertNull(lib.getPlayerId());
        assertTrue(events.isEmpty());

        signIn();
        // For an achievement without steps, only 100 unlocks it; 99 leaves it revealed.
        lib.submitAchievement("a", 99f);
        assertEquals(Achievement.STATE_REVEALED, PlayGames.getAchievement("a").getState());
        lib.submitAchievement("a", 100f);
        assertEquals(Achievement.STATE_UNLOCKED, PlayGames.getAchievement("a").getState());
        // b has 10 steps, so 80 percent maps to 8 steps. The later 30 percent, which would be 3
        // steps, leaves the count at 8.
        lib.submitAchievement("b", 80f);
        lib.submitAchievement("b", 30f);
        assertEquals(8, PlayGames.getAchievement("b").getCurrentSteps());
        // c is added to the service after sign-in but is absent from the result, and a and b show
        // the submitted values. So getAchievements answers from the lib's own cache.
        PlayGames.addAchievement("c", 0, 0);
        lib.getAchievements();
        idle();
        assertEquals(List.of("achievements a:100,b:80"), events);
    }

    @Test
    public void scoresReachServiceAndScreensStartIntents() {
        signIn();
        lib.submitScore("lb", 10L);
        // The lower score 5 does not replace 10 at the service.
        lib.submitScore("lb", 5L);
        assertEquals(Long.valueOf(10L), PlayGames.getScore("lb"));
        ShadowActivity shadow = shadowOf(activity);
        lib.showAchievement();
        idle();
        // Each show call starts the matching Play Games intent for a result. The single-board call
        // adds a leaderboardId extra and uses RC_UNUSED as its request code.
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadow.getNextStartedActivityForResult().intent.getAction());
        lib.showLeaderboard();
        idle();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadow.getNextStartedActivityForResult().intent.getAction());
        lib.showLeaderboard("lb");
        idle();
        ShadowActivity.IntentForResult one = shadow.getNextStartedActivityForResult();
        assertEquals("lb", one.intent.getStringExtra("leaderboardId"));
        assertEquals(GPGLib.RC_UNUSED, one.requestCode);
    }

    @Test
    public void cloudSaveRoundTripsAndIsRefusedWhenOffOrSignedOut() {
        // Any event from this signed-out write is cleared by signIn. The list below therefore
        // starts with the refusals made while signed in with cloud save off.
        lib.writeData("slot", "x");
        signIn();
        lib.writeData("slot", "x");
        lib.readData("slot");
        // Once cloud save is on, the text, including a non-ASCII character, must come back
        // unchanged from the read.
        lib.mIsCloudSaveOn = true;
        lib.writeData("slot", "level 3 ü");
        idle();
        lib.readData("slot");
        idle();
        assertEquals(List.of("write false CloudSaveDisabled", "read false CloudSaveDisabled",
                "write true slot save success!", "read true level 3 ü"), events);
    }

    @Test
    public void serverAuthCodeOnlyWhenOnAndFailureIsReported() {
        signIn();
        // With auth codes off, the request fails at once with AuthCodeNotOn!. Once on, the code
        // comes back for web client web-1. Offline, the request reports the service's message.
        lib.getServerAuthCode();
        lib.mIsServerAuthCodeOn = true;
        lib.mServerAuthWebClientId = "web-1";
        lib.getServerAuthCode();
        idle();
        PlayGames.setOffline(true);
        lib.getServerAuthCode();
        idle();
        assertEquals(List.of("authCode false AuthCodeNotOn!", "authCode true authcode-web-1", "authCode false offline"), events);
    }
}
