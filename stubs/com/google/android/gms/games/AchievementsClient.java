/*
 * STAND-IN for Play Games' achievements, kept in PlayGames.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class AchievementsClient {

    /**
     * forceReload is ignored here, unlike Play Games, where true makes the client fetch from the
     * server instead of its cache.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(PlayGames.achievements.values()))));
    }

    public void unlock(String id) {
        Achievement achievement = PlayGames.achievements.get(id);
        if (achievement != null)
            achievement.state = Achievement.STATE_UNLOCKED;
    }

    public void setSteps(String id, int numSteps) {
        Achievement achievement = PlayGames.achievements.get(id);
        if (achievement != null && numSteps > achievement.currentSteps) {
            achievement.currentSteps = Math.min(numSteps, achievement.totalSteps);
            if (achievement.currentSteps == achievement.totalSteps)
                achievement.state = Achievement.STATE_UNLOCKED;
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
