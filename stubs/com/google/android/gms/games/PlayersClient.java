/*
 * STAND-IN for Play Games' players: the current player is the one the caller set.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        return PlayGames.answer(PlayGames.player);
    }
}
