package com.briviria.cmplib;

/**
 * Receives the consent result, handed in by the game through the CMPLib constructor.
 */
public interface ICMPCallback {
    void onConsentDone(boolean isConsent);
}
