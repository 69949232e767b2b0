/*
 * STAND-IN for the consent service's manager: statuses 0 unknown, 1 not required, 2 required,
 * 3 obtained. An update asks no server: a request with debug geography 1 makes consent required
 * until it is obtained; else it is not required.
 */
package consent;

import android.app.Activity;

public class ConsentManager {
    static final int UNKNOWN = 0;
    static final int NOT_REQUIRED = 1;
    static final int REQUIRED = 2;
    static final int OBTAINED = 3;

    int status = UNKNOWN;
    private ConsentError nextError;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(ConsentError error);
    }

    public int getConsentStatus() {
        return status;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequest request,
            OnConsentInfoUpdateSuccessListener onUpdated, OnConsentInfoUpdateFailureListener onError) {
        if (nextError != null) {
            ConsentError error = nextError;
            nextError = null;
            onError.onConsentInfoUpdateFailure(error);
            return;
        }
        if (status != OBTAINED) {
            ConsentDebugConfig debug = request.getDebugConfig();
            status = debug != null && debug.getDebugGeography() == 1 ? REQUIRED : NOT_REQUIRED;
        }
        onUpdated.onConsentInfoUpdateSuccess();
    }

    public void reset() {
        status = UNKNOWN;
    }

    /** For tests: the next update fails with this error. */
    public void failNextUpdate(ConsentError error) {
        nextError = error;
    }
}
