/*
 * STAND-IN for Play Games' initialisation: there is nothing to set up.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
