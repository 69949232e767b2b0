package com.briviria.gpglib;

/**
 * Receives GooglePlayGamesLib's results, handed in by the game through its _listener.
 */
public interface IGPGListener {
    void onSignInResult(Boolean isSuccess, String message);

    void onGetAchievementResult(String achievements);

    void onRequestAuthCodeResult(Boolean isSuccess, String authCode);

    void onReadDataResult(Boolean isSuccess, String data);

    void onWriteDataResult(Boolean isSuccess, String message);
}
