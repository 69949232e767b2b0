/*
 * Holds process-wide SDK state in static fields, read back through plain getters with no
 * synchronization: the current Activity (weakly held), the application context, the client
 * listener, identifiers, cache switches, special locations and session timing. The first
 * setActivity call also works out which screen orientations are supported from the Activity's
 * requested orientation, unless setPossibleOrientation has already fixed them. Consent is the only
 * value kept across launches, in private SharedPreferences, so it needs setApplicationContext to
 * have run first. The install referrer is read from a file in the app's files directory and reads
 * as empty while no context is set.
 */
package com.briviria.apcp.properties;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.briviria.apcp.IAPCPromoListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import util.FileUtils;

public class ClientProperties {

    /**
     * Key for the consent flag inside the preferences file whose name is the package name plus
     * PREF_NAME.
     */
    public static final String CONSENT_VAR = "konsent";
    public static final String PREF_NAME = "APCP_Pref";
    public static final String TEST_SERVER = "apcpTEstServer";
    public static final String SESSION_TOKEN = "apcpSessionT";

    /**
     * Weak, so this static field does not keep a finished Activity alive; getActivity returns null
     * once the Activity has been collected.
     */
    private static WeakReference<Activity> _activity;
    private static Context _applicationContext;
    private static IAPCPromoListener _listener;

    private static String _gameId       = "";
    private static String _customId     = "";
    private static String _customLang   = "";
    private static String _sessionToken = "";
    private static String _deepLinkData = "";

    /**
     * Set once orientation support has been decided, by either setActivity or
     * setPossibleOrientation, after which later setActivity calls leave both flags as they are.
     */
    private static Boolean _screenOrientationDone   = false;
    private static Boolean _isSupportPortrait       = false;
    private static Boolean _isSupportLandscape      = false;
    private static Boolean _isAutoCacheInterstitial = true;
    private static Boolean _isAutoCacheMoreGame     = true;
    private static Boolean _isMoreGameCachedOnStartOnly = true;

    private static List<String> _specialLocations = new ArrayList<>();

    /**
     * Wall-clock milliseconds of the last setSessionEndTimer call, and 0 until then. The default
     * timeout of 300000 ms is five minutes.
     */
    private static long _endTimer = 0;
    private static long _timeoutMilis = 300000L;

    /**
     * Needs setActivity to have been called first, because _activity starts unset.
     */
    public static Activity getActivity() {
        return _activity.get();
    }

    public static void setActivity(Activity activity) {
        _activity = new WeakReference<>(activity);
        //For orientation handling
        if (!_screenOrientationDone) {
            // For example, SCREEN_ORIENTATION_SENSOR_LANDSCAPE sets only landscape support and
            // SCREEN_ORIENTATION_SENSOR sets both. A value that matches no case leaves both flags
            // false, and the step is still marked done.
            final int orientation = activity.getRequestedOrientation();
            Logger.debug("Orientation: " + orientation);
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                    _isSupportLandscape = true;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                    _isSupportPortrait = true;
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_USER:
                case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
                case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                    _isSupportPortrait = true;
                    _isSupportLandscape = true;
                    break;
            }
            _screenOrientationDone = true;
        }
    }

    /**
     * Overrides the detection in setActivity. Calling this before the first setActivity stops that
     * method from changing the flags.
     */
    public static void setPossibleOrientation(boolean supportPortrait, boolean supportLandscape) {
        _isSupportPortrait = supportPortrait;
        _isSupportLandscape = supportLandscape;
        _screenOrientationDone = true;
    }

    public static Boolean isSupportPortrait() {
        return _isSupportPortrait;
    }

    public static Boolean isSupportLandscape() {
        return _isSupportLandscape;
    }

    public static Context getApplicationContext() {
        return _applicationContext;
    }

    public static void setApplicationContext(Context context) {
        _applicationContext = context;
    }

    public static IAPCPromoListener getListener() {
        return _listener;
    }

    public static void setListener(IAPCPromoListener listener) {
        _listener = listener;
    }

    public static String getGameId() {
        return _gameId;
    }

    public static void setGameId(String gameId) {
        _gameId = gameId;
    }

    public static String getCustomId() {
        return _customId;
    }

    public static void setCustomId(String customId) {
        _customId = customId;
    }

    public static String getCustomLang() {
        return _customLang;
    }

    public static void setCustomLang(String customLang) {
        _customLang = customLang;
    }

    public static void setMoreGameCachedOnStartOnly(boolean isOn) {
        _isMoreGameCachedOnStartOnly = isOn;
    }

    public static boolean isMoreGameCachedOnStartOnly() {
        return _isMoreGameCachedOnStartOnly;
    }

    public static void setSessionToken(String token) {
        _sessionToken = token;
    }

    public static String getSessionToken() {
        return _sessionToken;
    }

    public static void setAutoCacheInterstitial(boolean setOn) {
        _isAutoCacheInterstitial = setOn;
    }

    public static boolean isAutoCacheInterstitial() {
        return _isAutoCacheInterstitial;
    }

    public static void setAutoCacheMoreGame(boolean setOn) {
        _isAutoCacheMoreGame = setOn;
    }

    public static boolean isAutoCacheMoreGame() {
        return _isAutoCacheMoreGame;
    }

    public static void setDeepLinkData(String deepLinkData) {
        _deepLinkData = deepLinkData;
    }

    public static String getDeepLinkData() {
        return _deepLinkData;
    }

    public static String getInstallReferrer() {
        if (_applicationContext == null)
            return "";

        // Reads apcpInstallData under the app's files directory. A null result from the reader
        // becomes an empty string, so this method never returns null.
        String referrer = FileUtils.readText(new File(_applicationContext.getFilesDir() + "/apcpInstallData"));
        if (referrer == null) {
            referrer = "";
        }
        return referrer;
    }

    /**
     * Returns the versionName of this app's own package, or null if the package manager cannot
     * find it. Needs the application context to be set.
     */
    public static String getAppVersion() {
        String packageName = getApplicationContext().getPackageName();
        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException("Error getting package info", e);
        }
        return null;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * isSpecialLocationContains.
     */
    public static void setSpecialLocations(List<String> locations) {
        _specialLocations = locations;
        Logger.debug("special Location Length: " + _specialLocations.size());
    }

    public static Boolean isSpecialLocationContains(String location) {
        return _specialLocations.contains(location);
    }

    public static Boolean isConsentGiven() {
        // For a package a.b the file is a.bAPCP_Pref. A flag that was never stored reads as false.
        final SharedPreferences prefs = _applicationContext.getSharedPreferences(_applicationContext.getPackageName() + PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(CONSENT_VAR, false);
    }

    public static void setConsent(Boolean isConsent) {
        final SharedPreferences prefs = _applicationContext.getSharedPreferences(_applicationContext.getPackageName() + PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(CONSENT_VAR, isConsent);
        // commit writes synchronously, so an isConsentGiven call that follows sees the new value.
        editor.commit();
    }

    public static void setSessionEndTimer() {
        _endTimer = System.currentTimeMillis();
    }

    public static long getSessionEndTimer() {
        return _endTimer;
    }

    public static void setTimeoutMinutes(long minutes) {
        Logger.debug("setTimeoutMinutes: " + minutes);
        // Example: 5 minutes gives 5 * 60 * 1000 = 300000 ms, the same as the default.
        _timeoutMilis = minutes * 60 * 1000;
    }

    public static long getTimeoutMilis() {
        return _timeoutMilis;
    }
}
