/*
 * Drives the SDK's properties classes under Robolectric: the consent dialog's buttons, link and
 * back key, the stored-consent shortcut, orientation detection from the activity's requested
 * orientation, and the install referrer read from a file. setUp registers the application, a fresh
 * activity and a listener that records each consent result, as a game would. ClientProperties is
 * used through static calls and keeps its state between steps, so tests reset the consent flag or
 * the orientation fields themselves before checking them again.
 */
package com.briviria.apcp.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.briviria.apcp.IAPCPromoListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PropertiesTest {

    private Application app;
    private Activity activity;
    /**
     * Holds each isConsent value passed to onConsentDialogResult, in call order, and tests compare
     * it to a whole list.
     */
    private final List<Boolean> consentResults = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClientProperties.setApplicationContext(app);
        ClientProperties.setActivity(activity);
        ClientProperties.setListener(new IAPCPromoListener() {
            public void onMoreGamesCachedReady() {}
            public void onMoreGamesCachedError(String error) {}
            public void onMoreGamesClosed() {}
            public void onConsentDialogResult(boolean isConsent) {
                consentResults.add(isConsent);
            }
        });
    }

    /**
     * The main looper is idled because the dialog is shown from a posted task. The result is null
     * when no dialog was shown, as when consent is already stored.
     */
    private AlertDialog showDialog() {
        SdkProperties.showConsentDialog("https://example.com/privacy");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void consentDialogAcceptLinkAndBack() {
        AlertDialog dialog = showDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your privacy", shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(com.briviria.apcp.R.string.Content), shadowOf(dialog).getMessage().toString());
        assertEquals("Privacy policy", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Accept", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // The privacy-policy button opens the URL as an ACTION_VIEW intent, but the dialog stays
        // up and consent stays unset.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/privacy", opened.getDataString());
        assertTrue(dialog.isShowing());
        assertFalse(ClientProperties.isConsentGiven());

        // Only Accept closes the dialog, stores consent and reports true to the listener.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ClientProperties.isConsentGiven());
        assertEquals(List.of(true), consentResults);

        // Clearing the stored flag makes the next request show the dialog again. Pressing back is
        // expected to count as consent as well, adding a second true.
        ClientProperties.setConsent(false);
        AlertDialog second = showDialog();
        second.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertTrue(ClientProperties.isConsentGiven());
        assertEquals(List.of(true, true), consentResults);
    }

    @Test
    public void storedConsentAnswersAtOnceWithoutDialog() {
        ClientProperties.setConsent(true);
        // With consent already stored, no dialog appears, but the listener still receives true at
        // once.
        assertSame(null, showDialog());
        assertEquals(List.of(true), consentResults);
    }

    /**
     * Clears the explicit orientation, and the private _screenOrientationDone flag by reflection,
     * so that setActivity reads the requested orientation again instead of keeping the earlier
     * result.
     */
    private void detect(int requested, boolean portrait, boolean landscape) throws Exception {
        ClientProperties.setPossibleOrientation(false, false);
        Field done = ClientProperties.class.getDeclaredField("_screenOrientationDone");
        done.setAccessible(true);
        done.set(null, false);
        activity.setRequestedOrientation(requested);
        ClientProperties.setActivity(activity);
        assertEquals(portrait, ClientProperties.isSupportPortrait());
        assertEquals(landscape, ClientProperties.isSupportLandscape());
    }

    @Test
    public void orientationDetectedUnlessSetExplicitly() throws Exception {
        detect(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false, true);
        detect(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true, false);
        // Sensor and unspecified orientations both allow portrait and landscape.
        detect(ActivityInfo.SCREEN_ORIENTATION_SENSOR, true, true);
        detect(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, true, true);

        // The done flag is not reset here, and the explicit portrait-only choice is expected to
        // survive the landscape request that follows.
        ClientProperties.setPossibleOrientation(true, false);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ClientProperties.setActivity(activity);
        assertTrue(ClientProperties.isSupportPortrait());
        assertFalse(ClientProperties.isSupportLandscape());
    }

    @Test
    public void installReferrerReadFromFilesFolder() throws Exception {
        // With no apcpInstallData file in the app's files folder the referrer is an empty string.
        // Once the file exists, its text is returned unchanged.
        assertEquals("", ClientProperties.getInstallReferrer());
        Files.write(new File(app.getFilesDir(), "apcpInstallData").toPath(), "utm_source=test".getBytes());
        assertEquals("utm_source=test", ClientProperties.getInstallReferrer());
    }
}
