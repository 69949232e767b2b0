package achievement;

import com.google.android.gms.games.achievement.Achievement;

/**
 * An achievement's progress as GooglePlayGamesLib tracks it: standard (locked or unlocked) or
 * incremental (steps of a total).
 */
public class AchievementState {
    private boolean standard = true;
    private boolean unlocked = false;
    private int currentSteps = 0;
    private int totalSteps = 0;

    /** A standard, locked achievement. */
    public AchievementState() {
    }

    public AchievementState(Achievement achievement) {
        standard = achievement.getType() == Achievement.TYPE_STANDARD;
        unlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
        if (!standard) {
            currentSteps = achievement.getCurrentSteps();
            totalSteps = achievement.getTotalSteps();
        }
    }

    /**
     * percent is 0 to 100. True only when there is something new to send: a standard achievement
     * reaching 100 while locked, or an incremental one whose steps grow.
     */
    public boolean updateProgress(float percent) {
        if (standard) {
            if (percent < 100 || unlocked)
                return false;
            unlocked = true;
            return true;
        }
        int steps = (int) (totalSteps * Math.min(percent, 100f) / 100f);
        if (steps <= currentSteps)
            return false;
        currentSteps = steps;
        return true;
    }

    public boolean isStandard() {
        return standard;
    }

    public int currentSteps() {
        return currentSteps;
    }

    /** "id:percent", the progress as a whole percent. */
    public String toResultString(String id) {
        int percent;
        if (standard)
            percent = unlocked ? 100 : 0;
        else
            percent = totalSteps > 0 ? currentSteps * 100 / totalSteps : 0;
        return id + ":" + percent;
    }
}
