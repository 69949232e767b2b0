/*
 * STAND-IN for Play Games' sign-in: signIn() always authenticates.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGames.answer(new AuthenticationResult(PlayGames.authenticated));
    }

    public Task<AuthenticationResult> signIn() {
        // Always succeeds, even offline, unlike Play Games, where the player can cancel sign-in.
        PlayGames.authenticated = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return PlayGames.answer("authcode-" + serverClientId);
    }
}
