package com.briviria.apcp;

/**
 * The SDK's callbacks, handed in by the game through ClientProperties.setListener.
 */
public interface IAPCPromoListener {
    void onMoreGamesCachedReady();

    void onMoreGamesCachedError(String error);

    void onMoreGamesClosed();

    void onConsentDialogResult(boolean isConsent);
}
