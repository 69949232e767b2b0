/*
 * STAND-IN for Play Games' loaded achievements: copies, so that later changes don't show.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> achievements = new ArrayList<>();

    public AchievementBuffer(List<Achievement> loaded) {
        for (Achievement a : loaded)
            achievements.add(new Achievement(a.getAchievementId(), a.getType(), a.getState(), a.getCurrentSteps(), a.getTotalSteps()));
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int index) {
        return achievements.get(index);
    }

    /**
     * Copies stay readable after release, unlike Play Games' buffer-backed entries.
     */
    public void release() {
        achievements.clear();
    }
}
