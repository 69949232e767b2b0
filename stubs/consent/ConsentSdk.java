/*
 * STAND-IN for the consent service's SDK, which no registry here serves: only the members that
 * com.briviria.cmplib.CMPLib calls. One manager for the process; its state lives in memory.
 */
package consent;

import android.app.Activity;

public class ConsentSdk {
    private static final ConsentManager manager = new ConsentManager();

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(ConsentError formError);
    }

    public static ConsentManager getManager(Activity activity) {
        return manager;
    }

    /** The user completes the form at once: the status becomes obtained (3), with no error. */
    public static void showForm(Activity activity, OnConsentFormDismissedListener listener) {
        manager.status = ConsentManager.OBTAINED;
        listener.onConsentFormDismissed(null);
    }
}
