/*
 * Exercises CMPLib's consent flow: its own dialog, the consent manager's form when a test device
 * is set, the stored flag answering at once, and the fallbacks after a failed consent update. Each
 * test starts after resetConsent, so neither the stored flag nor the manager's status carries over
 * from earlier runs. Answers arrive through the callback given to the constructor and are
 * collected in results.
 */
package com.briviria.cmplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.briviria.apcp.properties.ClientProperties;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import consent.ConsentError;
import consent.ConsentSdk;

@RunWith(RobolectricTestRunner.class)
public class CMPLibTest {

    /**
     * The link passed to initConsent, which the dialog's policy button must open exactly.
     */
    private static final String LINK = "https://example.com/more";
    private Activity activity;
    private final List<Boolean> results = new ArrayList<>();
    private CMPLib cmp;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClientProperties.setApplicationContext(activity.getApplicationContext());
        cmp = new CMPLib(activity, results::add, true);
        cmp.resetConsent();
    }

    /**
     * Clears the last recorded dialog first, so a null result means this call showed none, rather
     * than some dialog left from an earlier call.
     */
    private AlertDialog initConsent() {
        ShadowAlertDialog.reset();
        cmp.initConsent(LINK);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ownDialogAcceptLinkAndBack() {
        AlertDialog dialog = initConsent();
        assertEquals("Your privacy", shadowOf(dialog).getTitle().toString());
        assertEquals("Accept", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Following the policy link must neither close the dialog nor report a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent link = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(LINK, link.getDataString());
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ClientProperties.isConsentGiven());
        assertEquals(List.of(true), results);

        cmp.resetConsent();
        AlertDialog second = initConsent();
        // After a reset, pressing back still ends in consent, which adds a second true.
        second.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ClientProperties.isConsentGiven());
        assertEquals(List.of(true, true), results);
    }

    @Test
    public void testGeographyShowsServiceForm() {
        // With a test device set, no dialog appears. The manager's status becomes 3 and the
        // callback receives true.
        cmp.setTestGoogle("device-1");
        assertNull(initConsent());
        assertEquals(3, ConsentSdk.getManager(activity).getConsentStatus());
        assertEquals(List.of(true), results);
    }

    @Test
    public void storedConsentAnswersAtOnceUntilReset() {
        ClientProperties.setConsent(true);
        assertNull(initConsent());
        assertEquals(List.of(true), results);
        // This call sets the manager's status, so the reset below is shown to clear both the
        // status to 0 and the stored flag to false.
        cmp.setTestGoogle("device-1");
        initConsent();
        cmp.resetConsent();
        assertFalse(ClientProperties.isConsentGiven());
        assertEquals(0, ConsentSdk.getManager(activity).getConsentStatus());
        // A fresh instance built with false, after the reset, shows the dialog.
        cmp = new CMPLib(activity, results::add, false);
        AlertDialog dialog = initConsent();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void failedUpdateFallsBackToStoredFlagOrDialog() {
        // When the update fails and no flag is stored, the status stays 0 and CMPLib falls back to
        // its dialog.
        ConsentSdk.getManager(activity).failNextUpdate(new ConsentError(2, "offline"));
        AlertDialog dialog = initConsent();
        assertTrue(dialog.isShowing());
        assertEquals(0, ConsentSdk.getManager(activity).getConsentStatus());

        ClientProperties.setConsent(true);
        ConsentSdk.getManager(activity).failNextUpdate(new ConsentError(2, "offline"));
        // When the flag is stored, the same failure answers true without a dialog. The looper is
        // not idled before the checks, so this answer is expected without any queued task running.
        ShadowAlertDialog.reset();
        cmp.initConsent(LINK);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(true), results);
    }
}
