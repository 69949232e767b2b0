/*
 * Plays the game's side of the SDK. onCreate fills ClientProperties and SdkProperties, attaches
 * the life-cycle fragment, asks for the consent dialog and starts loading more games. The
 * callbacks then chain the later steps: the first ready callback launches the panel, and closing
 * it starts CMPLib's consent flow, whose result signs in to Play Games. A successful sign-in
 * submits an achievement and writes a save slot, and the write result triggers reading that slot
 * back. Besides the playGames wrapper, panelLaunched is the only state the callbacks share.
 */
package com.briviria.example;

import android.app.Activity;
import android.os.Bundle;

import com.briviria.apcp.IAPCPromoListener;
import com.briviria.apcp.lifecycle.APCPLifeCycleFragment;
import com.briviria.apcp.lifecycle.IActivityLifeCycleListener;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.cmplib.CMPLib;
import com.briviria.gpglib.GooglePlayGamesLib;
import com.briviria.gpglib.IGPGListener;

import app.moregames.MoreGamesController;

/**
 * A game's host Activity: it hands the SDK what it needs and prints every callback it gets. The
 * server's base URL comes in the intent's "serverUrl" extra.
 */
public class GameActivity extends Activity implements IAPCPromoListener, IGPGListener {

    /**
     * Its context, listener and cloud-save option are set only in signInToPlayGames, just before
     * sign-in.
     */
    private final GooglePlayGamesLib playGames = new GooglePlayGamesLib();
    /**
     * Limits the panel to one launch even though the ready callback can arrive again, as it does
     * after the reload that follows closing the panel.
     */
    private boolean panelLaunched = false;

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The properties are set before the SDK calls further down; the server URL comes from the
        // intent extra, so a missing extra leaves it null.
        ClientProperties.setActivity(this);
        ClientProperties.setApplicationContext(getApplicationContext());
        ClientProperties.setGameId("example-game");
        ClientProperties.setListener(this);
        SdkProperties.setServerUrl(getIntent().getStringExtra("serverUrl"));

        // injectIfNeededIn comes first so that get(this) has a fragment to return; the listener
        // only prints each life-cycle step.
        APCPLifeCycleFragment.injectIfNeededIn(this);
        APCPLifeCycleFragment.get(this).setListener(new IActivityLifeCycleListener() {
            public void onStart() { print("life cycle: start"); }
            public void onResume() { print("life cycle: resume"); }
            public void onPause() { print("life cycle: pause"); }
            public void onStop() { print("life cycle: stop"); }
            public void onDestroy() { print("life cycle: destroy"); }
        });

        SdkProperties.showConsentDialog("https://example.com/privacy");
        MoreGamesController.getInstance().load();
    }

    // IAPCPromoListener
    public void onConsentDialogResult(boolean isConsent) {
        print("SDK consent dialog: " + isConsent);
    }

    public void onMoreGamesCachedReady() {
        print("more games ready");
        if (!panelLaunched) {
            panelLaunched = true;
            MoreGamesController.getInstance().launch();
        }
    }

    public void onMoreGamesCachedError(String error) {
        print("more games error: " + error);
    }

    public void onMoreGamesClosed() {
        print("more games closed");
        // CMPLib gets this activity, a callback that continues to sign-in, and false; initConsent
        // starts its flow with the more-information link.
        new CMPLib(this, isConsent -> {
            print("CMPLib consent done: " + isConsent);
            signInToPlayGames();
        }, false).initConsent("https://example.com/more-information");
    }

    private void signInToPlayGames() {
        // The lateinit fields would throw if read before these assignments, so they and the
        // cloud-save flag are set ahead of configureGoogleSignInClient.
        playGames._appContext = this;
        playGames._listener = this;
        playGames.mIsCloudSaveOn = true;
        playGames.configureGoogleSignInClient();
        // true is passed as autoLogin; the outcome comes back through onSignInResult.
        playGames.signInSilently(true);
    }

    // IGPGListener
    public void onSignInResult(Boolean isSuccess, String message) {
        print("Play Games sign-in: " + isSuccess + " " + message + ", player " + playGames.getPlayerName());
        if (isSuccess) {
            // 100f is a percent on the 0 to 100 scale that AchievementState.updateProgress takes,
            // so this asks for full completion.
            playGames.submitAchievement("first_win", 100f);
            // The write's result arrives in onWriteDataResult, which reads slot1 back, so each
            // successful sign-in is followed by a save round trip.
            playGames.writeData("slot1", "level=3");
        }
    }

    public void onGetAchievementResult(String achievements) {
        print("Play Games achievements: " + achievements);
    }

    public void onRequestAuthCodeResult(Boolean isSuccess, String authCode) {
        print("Play Games auth code: " + isSuccess + " " + authCode);
    }

    public void onWriteDataResult(Boolean isSuccess, String message) {
        print("Play Games write: " + isSuccess + " " + message);
        // The read happens whether or not the write succeeded.
        playGames.readData("slot1");
    }

    public void onReadDataResult(Boolean isSuccess, String data) {
        print("Play Games read: " + isSuccess + " " + data);
    }
}
