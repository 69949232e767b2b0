/*
 * Handles the Accept button of the fallback consent dialog: stores consent as given, reports true
 * to the callback when one is set, then dismisses the dialog.
 */
package com.briviria.cmplib;

import android.view.View;

class AcceptClickListener implements View.OnClickListener {
    final ConsentDialogShowListener showListener;
    final android.content.DialogInterface dialog;

    AcceptClickListener(ConsentDialogShowListener consentDialogShowListener, android.content.DialogInterface dialog) {
        showListener = consentDialogShowListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        showListener.task.cmpLib.saveConsent(true);
        if (showListener.task.cmpLib.callback != null)
            showListener.task.cmpLib.callback.onConsentDone(true);
        dialog.dismiss();
    }
}
