/*
 * Process-wide entry point that owns one MoreGamesManager and forwards load, readiness and
 * game-open requests to it. launch starts MoreGamesActivity once, guarded by a flag that stays set
 * until resetLaunching, which the manager's onClosed calls.
 */
package app.moregames;

import android.content.Intent;

import com.briviria.apcp.MoreGames.MoreGamesActivity;

import com.briviria.apcp.properties.ClientProperties;

public class MoreGamesController
{
    private int selectedIndex;
    protected static MoreGamesController instance = null;
    private boolean launching = false;

    public static MoreGamesController getInstance()
    {
        if (instance == null)
            instance = new MoreGamesController();
        return instance;
    }
    private MoreGamesManager moreGames = new MoreGamesManager();
    public void load()
    {
        this.moreGames.load();
    }

    public int getSelectedIndex()
    {
        return this.selectedIndex;
    }

    public MoreGamesManager getMoreGames()
    {
        return this.moreGames;
    }

    public boolean isReady()
    {
        return this.moreGames.isReady();
    }

    /**
     * Indices at or past the game count are ignored; the check reads games directly, so the list
     * must already be loaded.
     */
    public void openGame(int index)
    {
        if (this.moreGames == null)
            return;
        if (this.moreGames.games.length <= index)
            return;
        this.moreGames.openGame(index);
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public void resetLaunching()
    {
        this.launching = false;
    }

    /**
     * Tracks the screen as shown before starting the activity; NEW_TASK is needed because the
     * start goes through the application context.
     */
    public void launch()
    {
        if (this.launching)
            return;
        this.launching = true;
        Intent i = new Intent(ClientProperties.getApplicationContext(), MoreGamesActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        this.moreGames.showMoreGames();
        ClientProperties.getApplicationContext().startActivity(i);
    }
}
