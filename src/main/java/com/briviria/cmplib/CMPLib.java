/*
 * Drives a consent flow for one activity. initConsent asks the consent manager for fresh status,
 * then shows the SDK form, reports consent directly, or falls back to a stored flag and a custom
 * dialog. The flag is a boolean in a private SharedPreferences file; saveConsent writes it and
 * showConsentDialogIfNeeded reads it. The constructor must run first, since it sets the activity,
 * callback, manager and preferences that every other method uses. Results leave only through the
 * callback's onConsentDone, which is skipped whenever the callback is null.
 */
package com.briviria.cmplib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import consent.ConsentDebugConfig;
import consent.ConsentError;
import consent.ConsentManager;
import consent.ConsentRequest;
import consent.ConsentSdk;

public class CMPLib {
    private final String logTag = "CMPLib";

    // Shared Preferences
    private final String prefsName = "APCP_Pref";
    private final String consentKey = "konsent";
    private boolean consentGiven = false;

    // Google Consent Tool
    private ConsentManager consentManager;
    private ConsentRequest.Builder formBuilder;

    /**
     * Gates logDebug, logInfo and logWarning; the constructor's own log line is written
     * regardless.
     */
    private boolean debugEnabled = false;

    // Shared Preference Class
    private SharedPreferences prefs;
    // Main Activity Class
    protected Activity activity;
    // CMP Callback
    protected ICMPCallback callback;

    private void logDebug(String str) {
        if (debugEnabled) Log.d(logTag, str);
    }

    private void logInfo(String str) {
        if (debugEnabled) Log.i(logTag, str);
    }

    final void logWarning(String str) {
        if (debugEnabled) Log.w(logTag, str);
    }

    /**
     * A form error is only logged; the callback still gets true only if the status is 3 after the
     * form closes.
     */
    private void onFormDismissed(ConsentError formError) {
        if (formError != null) {
            logWarning(String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }

        if (callback != null)
            callback.onConsentDone(consentManager.getConsentStatus() == 3);
    }

    private void onConsentInfoUpdated(String moreinformation) {
        logInfo("requestConsentInfoUpdate Success: " + consentManager.getConsentStatus());
        // Status 2 shows the SDK form, falling back to the stored flag if showing throws; 3
        // reports consent without reading preferences; any other value goes straight to the
        // fallback.
        switch (consentManager.getConsentStatus()) {
            case 2:
                try {
                    ConsentSdk.showForm(activity, formError -> onFormDismissed(formError));
                } catch (Exception e) {
                    logWarning("Show Google Consent Error: " + e.getMessage());
                    showConsentDialogIfNeeded(moreinformation);
                }
                break;
            case 3:
                if (callback != null)
                    callback.onConsentDone(true);
                break;
            default:
                showConsentDialogIfNeeded(moreinformation);
                break;
        }
    }

    private void onConsentInfoError(String moreinformation, ConsentError consentError) {
        logWarning(String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
        showConsentDialogIfNeeded(moreinformation);
    }

    /**
     * Starts the viewer from the application context, which requires FLAG_ACTIVITY_NEW_TASK; any
     * exception, such as no app handling the URL, is logged and yields false.
     */
    final boolean openLink(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(i);
            return true;
        } catch (Exception e) {
            logWarning("Open Link Error: " + e.getMessage());
        }
        return false;
    }

    // Initialize shared preference
    private void initPrefs() {
        // The file name is the package name with the suffix appended directly, with no separator.
        if (prefs == null)
            prefs = activity.getApplicationContext().getSharedPreferences(activity.getPackageName() + prefsName, Context.MODE_PRIVATE);
    }

    // Save consent value to shared preference
    final void saveConsent(Boolean value) {
        consentGiven = value;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(consentKey, value);
        editor.commit();
    }

    // Initialize class
    public CMPLib(Activity pActivity, ICMPCallback pCallback, boolean pDebugEnabled) {
        Log.i(logTag, "CMP Library Initialize");
        activity = pActivity;
        callback = pCallback;
        debugEnabled = pDebugEnabled;

        consentManager = ConsentSdk.getManager(activity);
        formBuilder = new ConsentRequest.Builder();
        initPrefs();
    }

    // Uses the stored consent, or asks the user with a dialog
    private void showConsentDialogIfNeeded(String moreinformation) {
        // An absent key reads as false, so on first use the dialog is shown.
        consentGiven = prefs.getBoolean(consentKey, false);
        if (consentGiven) {
            if (callback != null)
                callback.onConsentDone(true);
        } else
            activity.runOnUiThread(new ConsentDialogTask(this, moreinformation));
    }

    public void initConsent(String moreInformationLink) {
        logInfo("CMPLib initConsent: " + moreInformationLink);
        // Returns at once; the outcome arrives later through one of the two lambdas.
        consentManager.requestConsentInfoUpdate(
                activity, formBuilder.getRequestParameters(),
                () -> onConsentInfoUpdated(moreInformationLink),
                error -> onConsentInfoError(moreInformationLink, error));
    }

    /**
     * Clears both the stored flag and the manager's state, so the next initConsent asks again.
     */
    public void resetConsent() {
        logInfo("resetConsent");
        saveConsent(false);
        consentManager.reset();
    }

    public void setTestGoogle(String deviceId) {
        logDebug("Set Testing for Google PopUp");
        // Stored in the form builder, so it only affects requests made by later initConsent calls.
        ConsentDebugConfig params = new ConsentDebugConfig.Builder(activity)
                .setDebugGeography(1)
                .setTestDeviceId(deviceId)
                .build();
        formBuilder.show(params);
    }
}
