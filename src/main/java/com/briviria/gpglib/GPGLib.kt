/*
 * Declares the contract for a Play Games wrapper and holds the state a subclass shares with the
 * game. That state is the context and listener, option flags the game sets directly, and a map of
 * achievement progress. The abstract methods are the calls the game makes. Results go back through
 * the IGPGListener in _listener, as GameActivity's callbacks show.
 */
package com.briviria.gpglib

import achievement.AchievementState
import android.content.Context
import android.util.Log

/**
 * The base of the Play Games wrapper. The game sets the context (its Activity), the listener and
 * the options before configureGoogleSignInClient.
 */
abstract class GPGLib {
    /**
     * Both are lateinit: reading either one before the game assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var _appContext: Context
    lateinit var _listener: IGPGListener

    @JvmField var mIsServerAuthCodeOn = false
    @JvmField var mServerAuthWebClientId: String? = null
    @JvmField var _isOfflineAccessType = false
    @JvmField var mIsCloudSaveOn = false
    @JvmField var mIsAutoLogin = false

    protected var _isAchievementGet = false
    /** Loaded and submitted achievements by id, in insertion order. */
    protected val mAchievementList = LinkedHashMap<String, AchievementState>()

    companion object {
        const val TAG = "GPGLib"
        const val RC_UNUSED = 5001
    }

    protected fun LogD(message: String) {
        Log.d(TAG, message)
    }

    protected fun LogI(message: String) {
        Log.i(TAG, message)
    }

    abstract fun configureGoogleSignInClient()
    abstract fun signIn()
    abstract fun signInSilently(autoLogin: Boolean)
    abstract fun isSignedIn(): Boolean
    abstract fun onConnected()
    abstract fun onDisconnected()
    abstract fun getPlayerId(): String?
    abstract fun getPlayerName(): String?
    abstract fun getServerAuthCode()
    abstract fun getAchievements()
    abstract fun submitAchievement(id: String, progress: Float)
    abstract fun showAchievement()
    abstract fun submitScore(id: String, score: Long)
    abstract fun showLeaderboard()
    abstract fun showLeaderboard(leaderboardId: String)
    abstract fun readData(saveFileName: String)
    abstract fun writeData(saveFileName: String, data: String)
}
