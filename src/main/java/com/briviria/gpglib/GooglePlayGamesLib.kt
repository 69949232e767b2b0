/*
 * Connects a game to Play Games Services through the GPGLib base: it signs the player in, loads
 * and caches achievements, submits scores and achievement progress, opens the system achievement
 * and leaderboard screens, and reads and writes snapshot saves. Sign-in runs from
 * configureGoogleSignInClient to signInSilently, which checks authentication and either calls
 * onConnected or falls back to the interactive signIn. onConnected creates the achievement,
 * leaderboard and snapshot clients and then loads the current player. The player field acts as the
 * signed-in flag, so methods gated by isSignedIn wait for that load, while methods gated only on a
 * non-null client can run earlier. Results return asynchronously through _listener from Task
 * listeners.
 */
package com.briviria.gpglib

import achievement.AchievementState
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.Player
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.SnapshotsClient.DataOrConflict
import com.google.android.gms.games.achievement.AchievementBuffer
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadata
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class GooglePlayGamesLib : GPGLib() {

    /**
     * The three clients are created in onConnected and nulled in onDisconnected, so a null client
     * means the connection is not yet made or has been dropped.
     */
    private var achievementsClient: AchievementsClient? = null
    private var leaderboardsClient: LeaderboardsClient? = null
    private var snapshotsClient: SnapshotsClient? = null

    /**
     * isSignedIn tests only this field. It is set once the current-player load succeeds and
     * cleared by configureGoogleSignInClient and onDisconnected.
     */
    private var player: Player? = null

    /**
     * Created in configureGoogleSignInClient. signInSilently returns early while it is null, so
     * configuration must come first.
     */
    private var signInClient: GamesSignInClient? = null

    /**
     * Second step of writeData. It replaces the snapshot contents with the UTF-8 bytes of data,
     * commits them, and passes the commit task to onSnapshotCommitted, which makes the final
     * report to the listener.
     */
    private fun onSnapshotOpenedForWrite(data: String, saveFileName: String, dataOrConflict: Task<DataOrConflict<Snapshot>>) {
        if (dataOrConflict.isSuccessful) {
            val snapshot: Snapshot? = dataOrConflict.result?.data
            try {
                val snapshotContents = snapshot?.snapshotContents
                // writeBytes overwrites the whole contents rather than appending, so each save
                // stores only the latest string.
                snapshotContents?.writeBytes(data.toByteArray())
                val metadataChange = SnapshotMetadataChange.Builder().setDescription("").build()
                if (snapshot != null) {
                    // The commit runs asynchronously, so success is reported from its completion
                    // listener and not here.
                    snapshotsClient?.commitAndClose(snapshot, metadataChange)
                        ?.addOnCompleteListener { snapshotMetadataTask ->
                            onSnapshotCommitted(saveFileName, snapshotMetadataTask)
                        }
                }
            } catch (ex: Exception) {
                // An exception thrown while writing or building the metadata change is reported as
                // a failed write, with the message prefixed by the step that failed.
                LogD("writeData openFile Fail: " + ex.localizedMessage)
                _listener.onWriteDataResult(false, "openFile Fail: " + ex.localizedMessage)
            }
        } else {
            if (dataOrConflict.exception != null) {
                LogD("writeData openFile Fail: " + dataOrConflict.exception!!.localizedMessage)
            }
            // When the open fails without an exception, the listener still gets a message, the
            // fixed text "Unknown Error".
            _listener.onWriteDataResult(false, dataOrConflict.exception?.localizedMessage ?: "Unknown Error")
        }
    }

    /**
     * Final step of writeData. A successful commit reports a message built from the file name, for
     * example "slot1" gives "slot1 save success!".
     */
    private fun onSnapshotCommitted(saveFileName: String, snapshotMetadataTask: Task<SnapshotMetadata>) {
        if (snapshotMetadataTask.isSuccessful) {
            _listener.onWriteDataResult(true, "$saveFileName save success!")
        } else {
            _listener.onWriteDataResult(false, snapshotMetadataTask.exception?.localizedMessage ?: "Unknown Error")
        }
    }

    /**
     * Caches each loaded achievement in mAchievementList by id and appends its toResultString to
     * strBuilder, separated by commas. Three achievements give "a,b,c", because a comma follows
     * only indices 0 and 1.
     */
    private fun onAchievementsLoaded(strBuilder: StringBuilder, task: Task<AnnotatedData<AchievementBuffer>>) {
        if (task.isSuccessful) {
            // The flag is set before parsing, so later getAchievements calls use the cache even if
            // the loop below throws partway.
            _isAchievementGet = true
            try {
                val achievements = task.result?.get()
                achievements?.let {
                    for (i in 0 until it.count) {
                        val achievement = it[i]
                        val achievementState = AchievementState(achievement)
                        mAchievementList[it[i].achievementId] = achievementState
                        strBuilder.append(achievementState.toResultString(it[i].achievementId))
                        if (i < it.count - 1) {
                            strBuilder.append(',')
                        }
                    }
                    // Frees the buffer once the loop has read every entry into AchievementState
                    // objects.
                    it.release()
                }
            } catch (ex: Exception) {
                Log.e(TAG, ex.message ?: "Unknown error")
            }
        } else {
            Log.w(TAG, "Load Achievements Fail!")
        }
        // This runs on success, on failure and after a caught exception, so the listener gets one
        // result per load. A failed load yields the empty string that getAchievements passed in.
        _listener.onGetAchievementResult(strBuilder.toString())
    }

    private fun onServerAuthCodeResult(task: Task<String>) {
        // Only a non-empty code is reported as success. A failed task or an empty code is
        // reported as a failure.
        if (task.isSuccessful && !task.result.isNullOrEmpty()) {
            _listener.onRequestAuthCodeResult(true, task.result!!)
        } else {
            _listener.onRequestAuthCodeResult(false, task.exception?.localizedMessage ?: "Unknown Error")
        }
    }

    /**
     * Last step of sign-in, reached from onConnected.
     */
    private fun onCurrentPlayerLoaded(task: Task<Player>) {
        // A failed player load is reported as a failed sign-in.
        if (!task.isSuccessful) {
            _listener.onSignInResult(false, task.exception?.message)
            return
        }
        // Storing the player must come before getAchievements, because getAchievements returns
        // early while isSignedIn is false.
        this.player = task.result
        _listener.onSignInResult(true, "connected")
        this.getAchievements()
    }

    /**
     * Reads the whole snapshot, decodes it as UTF-8 and closes it without committing. If the open
     * succeeds but gives no snapshot, the listener gets success with null data.
     */
    private fun onSnapshotOpenedForRead(dataOrConflict: Task<DataOrConflict<Snapshot>>) {
        if (dataOrConflict.isSuccessful) {
            try {
                val snapshot: Snapshot? = dataOrConflict.result?.data
                val data: String? = snapshot?.let {
                    val snapshotContents = it.snapshotContents
                    val byteArray: ByteArray = snapshotContents.readFully()
                    // discardAndClose releases the snapshot without writing back. It runs after
                    // readFully, so the bytes are already in memory.
                    snapshotsClient?.discardAndClose(it)
                    String(byteArray)
                }
                _listener.onReadDataResult(true, data)
            } catch (ex: Exception) {
                LogD("readData Fail: " + ex.localizedMessage)
                _listener.onReadDataResult(false, "readData Fail: " + ex.localizedMessage)
            }
        } else {
            if (dataOrConflict.exception != null) {
                LogD("File Failed Opened for: " + dataOrConflict.exception!!.localizedMessage)
            }
            _listener.onReadDataResult(false, dataOrConflict.exception?.localizedMessage ?: "Unknown Error")
        }
    }

    private fun handleSignInFailure(ex: Exception) {
        _listener.onSignInResult(false, ex.message)
    }

    private fun handleSignInCancel() {
        _listener.onSignInResult(false, "player cancel.")
    }

    /**
     * Result of the authentication check started in signInSilently. The result is read only from a
     * successful task, and a failed or unauthenticated check falls through to the interactive
     * signIn.
     */
    private fun onAuthenticatedCheck(task: Task<*>) {
        val result = if (task.isSuccessful) task.result as AuthenticationResult? else null
        LogD(if (task.isSuccessful) "successful" else "not-successful")
        LogD(if (result?.isAuthenticated == true) "connected" else "not-connected")

        if (result?.isAuthenticated == true) {
            onConnected()
        } else {
            signIn()
        }
    }

    /**
     * Shows the failure to get the achievements screen as a short toast.
     */
    private fun showAchievementIntentError(exception: Exception) {
        Toast.makeText(_appContext, exception.localizedMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the failure to get the all-leaderboards screen as a short toast.
     */
    private fun showAllLeaderboardsIntentError(exception: Exception) {
        Toast.makeText(_appContext, exception.localizedMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the failure to get a single leaderboard screen as a short toast.
     */
    private fun showLeaderboardIntentError(exception: Exception) {
        Toast.makeText(_appContext, exception.localizedMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * Must run before signInSilently. _appContext must be an Activity, otherwise the cast throws.
     * Server-side access is requested here only when the auth code is on and a web client id is
     * set.
     */
    override fun configureGoogleSignInClient() {
        PlayGamesSdk.initialize(this._appContext)
        signInClient = PlayGames.getGamesSignInClient(this._appContext as Activity)
        if (mIsServerAuthCodeOn && mServerAuthWebClientId != null) {
            signInClient?.requestServerSideAccess(mServerAuthWebClientId!!, this._isOfflineAccessType)
        }
        // Clearing the player makes isSignedIn false until a new sign-in loads one.
        player = null
    }

    /**
     * The first call after connecting loads from the server. Later calls rebuild the string from
     * mAchievementList without a network request.
     */
    override fun getAchievements() {
        if (!this.isSignedIn()) {
            LogI("SignIn Required!")
            return
        }
        achievementsClient ?: run {
            LogI("Achievement Client Required!")
            return
        }

        val strBuilder = StringBuilder()
        if (!_isAchievementGet) {
            // load(true) forces a reload from the server rather than the local cache. The result
            // is passed on with the empty builder.
            achievementsClient?.load(true)?.addOnCompleteListener { task ->
                onAchievementsLoaded(strBuilder, task)
            }
        } else {
            // idx counts the entries written, so commas go between entries and not after the last.
            // Two ids x and y give "x,y".
            var idx = 0
            for (id in mAchievementList.keys) {
                strBuilder.append(mAchievementList[id]?.toResultString(id))
                if (idx < mAchievementList.size - 1) {
                    strBuilder.append(',')
                }
                idx++
            }
            _listener.onGetAchievementResult(strBuilder.toString())
        }
    }

    override fun getPlayerId(): String? {
        return if (this.isSignedIn()) {
            this.player?.playerId
        } else {
            LogI("SignIn Required!")
            null
        }
    }

    override fun getPlayerName(): String? {
        return if (this.isSignedIn()) {
            this.player?.displayName
        } else {
            LogI("SignIn Required!")
            null
        }
    }

    /**
     * Three preconditions are checked in turn, and each reports its own fixed failure string. Only
     * then is a new server-side access request made, and its code goes to onServerAuthCodeResult.
     */
    override fun getServerAuthCode() {
        if (!this.isSignedIn()) {
            LogI("SignIn required!")
            _listener.onRequestAuthCodeResult(false, "SignInRequired")
            return
        }
        if (!mIsServerAuthCodeOn) {
            LogI("AuthCode is not On!")
            _listener.onRequestAuthCodeResult(false, "AuthCodeNotOn!")
            return
        }
        if (mServerAuthWebClientId.isNullOrEmpty()) {
            LogI("Web ID Required!")
            _listener.onRequestAuthCodeResult(false, "WebIdRequired!")
            return
        }
        signInClient?.requestServerSideAccess(this.mServerAuthWebClientId!!, this._isOfflineAccessType)?.addOnCompleteListener { task: Task<String> ->
            onServerAuthCodeResult(
                task
            )
        }
    }

    /**
     * Depends only on the player load. The clients can be non-null while this is still false.
     */
    override fun isSignedIn(): Boolean {
        return this.player != null
    }

    /**
     * Called after a successful silent check or an interactive sign-in. It builds all three
     * clients first, so they exist before the player load completes.
     */
    override fun onConnected() {
        this.achievementsClient = PlayGames.getAchievementsClient(_appContext as Activity)
        this.leaderboardsClient = PlayGames.getLeaderboardsClient(_appContext as Activity)
        this.snapshotsClient = PlayGames.getSnapshotsClient(_appContext as Activity)
        val playersClient = PlayGames.getPlayersClient(_appContext as Activity)
        playersClient.currentPlayer.addOnCompleteListener(OnCompleteListener { task ->
            onCurrentPlayerLoaded(task)
        })
    }

    /**
     * Resetting the flag and clearing the cache makes the next getAchievements call reload from
     * the server.
     */
    override fun onDisconnected() {
        this.player = null
        this.achievementsClient = null
        this.leaderboardsClient = null
        this.snapshotsClient = null
        _isAchievementGet = false
        mAchievementList.clear()
    }

    /**
     * Opens the named snapshot, creating it if missing, with the same open arguments as writeData.
     * The outcome is reported from onSnapshotOpenedForRead.
     */
    override fun readData(saveFileName: String) {
        if (!this.isSignedIn()) {
            LogI("SignIn required!")
            _listener.onReadDataResult(false, "SignInRequired")
            return
        }
        if (!this.mIsCloudSaveOn) {
            LogI("Cloud Save is disabled!")
            _listener.onReadDataResult(false, "CloudSaveDisabled")
            return
        }
        snapshotsClient?.open(saveFileName, true, 3)?.addOnCompleteListener { task: Task<DataOrConflict<Snapshot>> ->
            onSnapshotOpenedForRead(
                task
            )
        }
    }

    /**
     * Gated on the client only, not on the player, so this can run before the player load
     * finishes.
     */
    override fun showAchievement() {
        achievementsClient ?: run {
            LogI("SignIn required!")
            return
        }

        achievementsClient?.let { client ->

            class AchievementIntentCallback : Function1<Intent, Unit> {
                fun startIntent(intent: Intent) {
                    (_appContext as Activity).startActivityForResult(intent, RC_UNUSED)
                }

                // Implementing invoke lets the success listener call the instance like a function.
                // The activity is started with RC_UNUSED as its request code.
                override fun invoke(intent: Intent) {
                    startIntent(intent)
                }
            }

            val intentCallback = AchievementIntentCallback()

            client.achievementsIntent
                ?.addOnSuccessListener { intentCallback(it) }
                ?.addOnFailureListener { showAchievementIntentError(it) }

        }
    }

    /**
     * Shows the screen listing every leaderboard, gated only on the leaderboards client.
     */
    override fun showLeaderboard() {
        leaderboardsClient ?: run {
            LogI("SignIn required!")
            return
        }

        leaderboardsClient?.let { client ->

            class AllLeaderboardsIntentCallback : Function1<Intent, Unit> {
                fun startIntent(intent: Intent) {
                    (_appContext as Activity).startActivityForResult(intent, RC_UNUSED)
                }

                // Starts the returned intent on _appContext, which must be an Activity for the
                // cast to succeed.
                override fun invoke(intent: Intent) {
                    startIntent(intent)
                }
            }

            val intentCallback = AllLeaderboardsIntentCallback()

            client.allLeaderboardsIntent
                ?.addOnSuccessListener { intentCallback(it) }
                ?.addOnFailureListener { showAllLeaderboardsIntentError(it) }

        }
    }

    /**
     * Interactive sign-in. An authenticated result continues to onConnected, an unauthenticated
     * one reports "unknown", and failure or cancellation report through their own handlers.
     */
    override fun signIn() {

        class SignInResultCallback : Function1<AuthenticationResult, Unit> {
            override fun invoke(result: AuthenticationResult) {
                if (result.isAuthenticated) {
                    this@GooglePlayGamesLib.onConnected()
                } else {
                    this@GooglePlayGamesLib._listener.onSignInResult(false, "unknown")
                }
            }
        }

        signInClient?.signIn()
            ?.addOnFailureListener { handleSignInFailure(it) }
            ?.addOnCanceledListener { handleSignInCancel() }
            ?.addOnSuccessListener(SignInResultCallback())
    }

    /**
     * Stores the auto-login flag and asks whether the player is already authenticated.
     * onAuthenticatedCheck then either connects or starts the interactive flow.
     */
    override fun signInSilently(autoLogin: Boolean) {
        signInClient ?: run {
            LogI("Please Configure First Before Sign In! (SignInClient)")
            return
        }
        LogD("signInSilently()")
        this.mIsAutoLogin = autoLogin
        signInClient?.isAuthenticated?.addOnCompleteListener { task: Task<AuthenticationResult> ->
            onAuthenticatedCheck(
                task
            )
        }
    }

    /**
     * An id missing from the cache gets a default AchievementState and is handled as a standard
     * achievement. A call goes to the server only when updateProgress returns true: standard
     * achievements are unlocked, and the others are set to currentSteps().
     */
    override fun submitAchievement(id: String, progress: Float) {
        if (achievementsClient == null) {
            LogI("SignIn required!")
            return
        }

        if (!mAchievementList.containsKey(id)) {
            LogD("Achievement Not loaded, creating the new one and treat it as Standard Achievement: $id")
            mAchievementList[id] = AchievementState()
        }
        mAchievementList[id]?.let {
            if (it.updateProgress(progress)) {
                if (it.isStandard()) {
                    achievementsClient?.unlock(id)
                } else {
                    achievementsClient?.setSteps(id, it.currentSteps())
                }
            }
        }
    }

    /**
     * The score is sent with no completion listener, so the caller gets no result.
     */
    override fun submitScore(id: String, score: Long) {
        leaderboardsClient ?: run {
            LogI("SignIn required!")
            return
        }
        leaderboardsClient?.submitScore(id, score)
    }

    /**
     * Checks sign-in and cloud save in that order and reports a fixed failure string for each. It
     * then opens the snapshot and continues in onSnapshotOpenedForWrite with the data and file
     * name.
     */
    override fun writeData(saveFileName: String, data: String) {
        if (!this.isSignedIn()) {
            LogI("SignIn required!")
            _listener.onWriteDataResult(false, "SignInRequired")
            return
        }
        if (!this.mIsCloudSaveOn) {
            LogI("Cloud Save is disabled!")
            _listener.onWriteDataResult(false, "CloudSaveDisabled")
            return
        }
        snapshotsClient?.open(saveFileName, true, 3)?.addOnCompleteListener { task: Task<DataOrConflict<Snapshot>> ->
            onSnapshotOpenedForWrite(
                data,
                saveFileName,
                task
            )
        }
    }

    /**
     * Shows one leaderboard by id. It is gated on the leaderboards client like the overload with
     * no parameters, and failures are shown as a toast.
     */
    override fun showLeaderboard(leaderboardId: String) {
        leaderboardsClient ?: run {
            LogI("SignIn required!")
            return
        }

        leaderboardsClient?.let { client ->

            class LeaderboardIntentCallback : Function1<Intent, Unit> {
                fun startIntent(intent: Intent) {
                    (_appContext as Activity).startActivityForResult(intent, RC_UNUSED)
                }

                override fun invoke(intent: Intent) {
                    startIntent(intent)
                }
            }

            val intentCallback = LeaderboardIntentCallback()

            client.getLeaderboardIntent(leaderboardId)
                ?.addOnSuccessListener { intentCallback(it) }
                ?.addOnFailureListener { showLeaderboardIntentError(it) }

        }
    }
}
