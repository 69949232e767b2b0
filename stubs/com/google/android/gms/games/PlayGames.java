/*
 * STAND-IN for Play Games (a sign-in service, not rebuilt): only what GooglePlayGamesLib calls.
 * Its state lives in memory for the process: not authenticated until signIn(); the player and the
 * achievements are what the caller sets here; scores and saved games are kept as submitted.
 * While offline, the requests that go to the server fail: the silent check, the player load and
 * the server auth code.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlayGames {
    static boolean authenticated;
    static boolean offline;
    static Player player;
    static final Map<String, Achievement> achievements = new LinkedHashMap<>();
    static final Map<String, Long> scores = new HashMap<>();
    static final Map<String, byte[]> snapshots = new HashMap<>();

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    /** The caller's own setup: signed out, with this player and no achievements, scores or saves. */
    public static void reset(String playerId, String displayName) {
        authenticated = false;
        offline = false;
        player = new Player(playerId, displayName);
        achievements.clear();
        scores.clear();
        snapshots.clear();
    }

    /** The caller's own setup: totalSteps 0 makes a standard achievement, else an incremental one. */
    public static void addAchievement(String id, int currentSteps, int totalSteps) {
        achievements.put(id, new Achievement(id, totalSteps == 0 ? Achievement.TYPE_STANDARD : Achievement.TYPE_INCREMENTAL,
                Achievement.STATE_REVEALED, currentSteps, totalSteps));
    }

    /** The caller's own setup: a lost connection while true. */
    public static void setOffline(boolean offline) {
        PlayGames.offline = offline;
    }

    /** A server request's answer: the result, or a failure while offline. */
    static <T> Task<T> answer(T result) {
        return offline ? Tasks.forException(new IOException("offline")) : Tasks.forResult(result);
    }

    public static Achievement getAchievement(String id) {
        return achievements.get(id);
    }

    public static Long getScore(String leaderboardId) {
        return scores.get(leaderboardId);
    }
}
