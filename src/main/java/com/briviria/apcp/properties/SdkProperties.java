/*
 * Builds the server endpoint URLs the SDK calls and shows the consent dialog. The base is the
 * release server plus a version segment until setTestServer or setServerUrl replaces it. Each
 * endpoint getter appends a slash and its path to whatever base is current, so calls made after a
 * switch use the new server. showConsentDialog reads and records consent through ClientProperties
 * and reports the result to the listener held there. The SDK's fixed version code and name are
 * also returned here.
 */
package com.briviria.apcp.properties;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.briviria.apcp.R;
import logging.Logger;
import util.FileUtils;

public class SdkProperties {

    private static final String SERVER_URL_DEBUG = "https://staging.apcp.example:8889/";
    private static final String SERVER_URL_RELEASE = "https://api.apcp.example/";

    private static final String URL_APPEND_SERVER_VERSION = "v1";
    private static final String URL_APPEND_MOREGAME = "moregame";
    private static final String URL_APPEND_INTERSTITIAL = "interstitial";
    private static final String URL_APPEND_ANALYTICS = "tracking";
    private static final String URL_APPEND_UPDATE_PUSH_TOKEN = "notification/update-token";
    private static final String URL_APPEND_INIT = "init";
    private static final String URL_APPEND_SESSION_END = "session_end";

    /**
     * Read and written only by callers through the accessors; nothing else in this class changes
     * it.
     */
    private static boolean      _initialized = false;
    private static boolean      _testServer = false;

    /**
     * Base with no trailing slash, ending in the version segment; every endpoint getter adds the
     * slash itself.
     */
    private static String _url  = SERVER_URL_RELEASE + URL_APPEND_SERVER_VERSION;

    public static boolean isInitialized() {
        return _initialized;
    }

    public static void setInitialized(boolean initialized) {
        _initialized = initialized;
    }

    /**
     * Rebuilds the base from the chosen server each time, so switching back and forth never stacks
     * version segments.
     */
    public static void setTestServer(Boolean isTestServer) {

        Logger.debug("is Test Server: " + isTestServer);
        _testServer = isTestServer;

        if (_testServer) {
            _url = SERVER_URL_DEBUG;
        } else {
            _url = SERVER_URL_RELEASE;
        }
        _url = _url + URL_APPEND_SERVER_VERSION;
    }

    /**
     * Points the SDK at another server, such as a local one: the base (ending in "/"), then the
     * version segment, as setTestServer builds it.
     */
    public static void setServerUrl(String baseUrl) {
        Logger.debug("Server Url: " + baseUrl);
        // Unlike setTestServer, this leaves _testServer unchanged, so isTestServer reports only
        // the last setTestServer value.
        _url = baseUrl + URL_APPEND_SERVER_VERSION;
    }

    public static boolean isTestServer() {
        return _testServer;
    }

    public static String getDefaultUrl() {
        return _url;
    }

    public static String getInitUrl() {
        // Example: a base ending in v1 yields that base followed by /init.
        return _url + "/" + URL_APPEND_INIT;
    }

    public static String getMoreGamesUrl() {
        return _url + "/" + URL_APPEND_MOREGAME;
    }

    public static String getInterstitialUrl() {
        return _url + "/" + URL_APPEND_INTERSTITIAL;
    }

    public static String getAnalyticsUrl() {
        return _url + "/" + URL_APPEND_ANALYTICS;
    }

    public static String getUpdateTokenUrl() {
        return _url + "/" + URL_APPEND_UPDATE_PUSH_TOKEN;
    }

    public static String getSessionEndUrl() {
        return _url + "/" + URL_APPEND_SESSION_END;
    }

    public static void showConsentDialog(final String _privacyPolicyUrl) {
        // If consent is already stored, the listener hears true at once and no dialog is shown.
        if (ClientProperties.isConsentGiven()) {
            if (ClientProperties.getListener() != null) {
                ClientProperties.getListener().onConsentDialogResult(true);
            }
            return;
        }

        // The dialog is built and shown on the UI thread, and getActivity must not return null at
        // this point.
        ClientProperties.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(ClientProperties.getActivity());
                // The buttons get null listeners here and are wired in onShow instead. The
                // builder's own handling dismisses the dialog on any click, while listeners set on
                // the Button let the privacy button open the page with the dialog still up.
                builder.setMessage(R.string.Content)
                        .setTitle(R.string.Important)
                        .setPositiveButton(R.string.PrivacyPolicy, null)
                        .setNeutralButton(R.string.Accept, null)
                        .setCancelable(false);

                AlertDialog alertDialog = builder.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        //Stack the dialog buttons vertically, aligned left
                        try{
                            // Buttons exist only once the dialog is shown, which is why this runs
                            // in onShow. Any failure in this layout change is ignored, and the
                            // dialog still works.
                            LinearLayout parent = (LinearLayout) ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEUTRAL).getParent();
                            if(parent != null){
                                parent.setOrientation(LinearLayout.VERTICAL);
                                parent.setGravity(Gravity.LEFT);
                            }
                        }catch (Exception ex){}

                        final AlertDialog alert = ((AlertDialog) dialog);
                        Button acceptButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
                        acceptButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Accept stores consent, tells the listener and then closes the
                                // dialog itself, because the button's default click handling was
                                // replaced.
                                ClientProperties.setConsent(true);
                                if (ClientProperties.getListener() != null) {
                                    ClientProperties.getListener().onConsentDialogResult(true);
                                }
                                alert.dismiss();
                            }
                        });

                        Button privacyPolicyButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FileUtils.openUrl(_privacyPolicyUrl);
                            }
                        });
                    }
                });
                // The builder made the dialog non-cancelable; this lets the back key cancel it
                // again, while taps outside still do not.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling with the back key is handled like Accept: consent is stored
                        // as true and reported as true.
                        ClientProperties.setConsent(true);
                        if (ClientProperties.getListener() != null) {
                            ClientProperties.getListener().onConsentDialogResult(true);
                        }
                    }
                });
                alertDialog.show();

            }
        });
    }

    public static int getVersionCode() {
        return 10605;
    }

    public static String getVersionName() {
        return "1.6.5";
    }

}
